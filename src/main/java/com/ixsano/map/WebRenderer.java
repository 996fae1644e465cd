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
     * Corners of a 0.02-wide square in triangle-strip order: (-,-), (-,+), (+,-), (+,+).
     */
    private float vertices[] = {
        -0.01F, -0.01F, 0.0F, -0.01F, 0.01F, 0.0F, 0.01F, -0.01F, 0.0F, 0.01F, 0.01F, 0.0F
    };
    /**
     * V is flipped, so the bottom vertices sample v = 1.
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
    private float Xrotation;
    private float Zrotation;
    float camDistance;
    float tX;
    float tY;
    float tZ;

    public WebRenderer()
    {
        gridWidth = 1;
        gridHeight = 1;
        scale = 10F;
        linePaint = new Paint();
        clearPaint = new Paint();
        Xrotation = 0.0F;
        Zrotation = 0.0F;
        camDistance = 9F;
        tX = 0.0F;
        tY = 0.0F;
        tZ = 0.0F;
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
        // Lines are white at alpha 210; clearPaint is fully transparent.
        linePaint.setARGB(210, 255, 255, 255);
        clearPaint.setARGB(0, 0, 0, 0);
    }

    /**
     * Rotates about -Z by Xrotation, translates by tY and -tZ in that rotated frame, then tilts
     * about X by Zrotation, so the order matters. Push and pop keep this from the caller.
     */
    public void draw(GL10 gl10)
    {
        gl10.glPushMatrix();
        gl10.glRotatef(Xrotation, 0.0F, 0.0F, -1F);
        gl10.glTranslatef(0.0F, tY, -tZ);
        gl10.glRotatef(Zrotation, 1.0F, 0.0F, 0.0F);
        // 3553 is GL_TEXTURE_2D, 32884 GL_VERTEX_ARRAY and 32888 GL_TEXTURE_COORD_ARRAY.
        gl10.glBindTexture(3553, textureIds[0]);
        gl10.glEnableClientState(32884);
        gl10.glEnableClientState(32888);
        // 2304 is GL_CW, so clockwise winding faces front.
        gl10.glFrontFace(2304);
        gl10.glVertexPointer(3, 5126, 0, vertexBuffer);
        gl10.glTexCoordPointer(2, 5126, 0, texCoordBuffer);
        // Mode 5 is GL_TRIANGLE_STRIP; 12 floats divided by 3 give 4 vertices.
        gl10.glDrawArrays(5, 0, vertices.length / 3);
        gl10.glDisableClientState(32884);
        gl10.glDisableClientState(32888);
        gl10.glPopMatrix();
    }
}
