/*
 * Draws one textured square, 0.02 units across, with OpenGL ES 1, placed by a bearing, an offset
 * and a tilt. The constructor copies the fixed vertex and texture coordinate arrays into direct,
 * native-order buffers once. draw binds the texture named by textureIds[0], enables the vertex and
 * texture arrays, draws a four-vertex strip and then disables the arrays again.
 */
package com.ixsano.map;

import android.graphics.Paint;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class WebRenderer
{

    private final String tag = "DrawWeb";
    private FloatBuffer vertexBuffer;
    private FloatBuffer texCoordBuffer;
    /**
     * Corners at ±0.01 in x and y with z = 0, ordered bottom-left, top-left, bottom-right,
     * top-right, so a triangle strip covers the square with two triangles.
     */
    private float vertices[] = {
        -0.01F, -0.01F, 0.0F, -0.01F, 0.01F, 0.0F, 0.01F, -0.01F, 0.0F, 0.01F, 0.01F, 0.0F
    };
    /**
     * Each pair matches the vertex in the same position; bottom corners take v = 1 and top corners
     * v = 0, so v runs opposite to y.
     */
    private float texCoords[] = {
        0.0F, 1.0F, 0.0F, 0.0F, 1.0F, 1.0F, 1.0F, 0.0F
    };
    private int textureIds[] = new int[1];
    int gridWidth;
    int gridHeight;
    private float scale;
    Paint linePaint;
    Paint clearPaint;
    private float bearing;
    private float tiltAngle;
    float camDistance;
    float offsetX;
    float offsetY;
    float offsetZ;

    public WebRenderer()
    {
        gridWidth = 1;
        gridHeight = 1;
        scale = 10F;
        linePaint = new Paint();
        clearPaint = new Paint();
        bearing = 0.0F;
        tiltAngle = 0.0F;
        camDistance = 9F;
        offsetX = 0.0F;
        offsetY = 0.0F;
        offsetZ = 0.0F;
        ByteBuffer bytebuffer = ByteBuffer.allocateDirect(4 * vertices.length);
        bytebuffer.order(ByteOrder.nativeOrder());
        vertexBuffer = bytebuffer.asFloatBuffer();
        vertexBuffer.put(vertices);
        ((Buffer) vertexBuffer).position(0);
        ByteBuffer bytebuffer1 = ByteBuffer.allocateDirect(4 * texCoords.length);
        bytebuffer1.order(ByteOrder.nativeOrder());
        texCoordBuffer = bytebuffer1.asFloatBuffer();
        texCoordBuffer.put(texCoords);
        ((Buffer) texCoordBuffer).position(0);
        // linePaint is white at alpha 210 of 255; clearPaint is fully transparent.
        linePaint.setARGB(210, 255, 255, 255);
        clearPaint.setARGB(0, 0, 0, 0);
    }

    /**
     * Rotates about -Z by bearing, translates by offsetY and -offsetZ in that rotated frame, then tilts
     * about X by tiltAngle, so the order matters. Push and pop keep this from the caller.
     */
    public void draw(GL10 gl10)
    {
        gl10.glPushMatrix();
        gl10.glRotatef(bearing, 0.0F, 0.0F, -1F);
        gl10.glTranslatef(0.0F, offsetY, -offsetZ);
        gl10.glRotatef(tiltAngle, 1.0F, 0.0F, 0.0F);
        gl10.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[0]);
        gl10.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl10.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        // Clockwise winding faces front.
        gl10.glFrontFace(GL10.GL_CW);
        gl10.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
        gl10.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer);
        // 12 floats divided by 3 give 4 vertices.
        gl10.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, vertices.length / 3);
        // Disabling both arrays afterwards means a later draw that enables only vertex arrays
        // won't also pull texture coordinates from this buffer.
        gl10.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        gl10.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl10.glPopMatrix();
    }
}
