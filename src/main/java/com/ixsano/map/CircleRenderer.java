/*
 * Builds and draws an OpenGL ES 1 wireframe of concentric rings and curved spokes. The constructor
 * computes every vertex once, then copies each array into a direct, native-order buffer. draw only
 * binds those buffers and issues line-loop calls, so no geometry is rebuilt per frame. The rings
 * lie parallel to the x/y plane at z = 0, -10, -20 and so on. The spoke arc starts at y = 100 in
 * the y/z plane and curves back toward -z, and draw repeats it at four right angles.
 */
package com.ixsano.map;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class CircleRenderer
{

    private final String name = "Circles";
    private short ringIndices[];
    private float spokeColors[];
    private float spokeVertices[];
    private short spokeIndices[];
    private ShortBuffer spokeIndexBuffer;
    private FloatBuffer spokeVertexBuffer;
    private FloatBuffer spokeColorBuffer;
    private FloatBuffer ringBuffers[];
    private float ringVertices[][];
    private ShortBuffer ringIndexBuffer;
    private float color[] = {
        1.0F, 1.0F, 1.0F, 1.0F
    };
    private float radius;


    public CircleRenderer()
    {
        radius = 10.0F;
        ringBuffers = new FloatBuffer[9];
        ringIndices = new short[360];
        // Each row holds 360 points of 3 coordinates, 1080 floats; only the first nine rows are
        // filled and buffered.
        ringVertices = new float[21][1080];
        // Nine concentric rings, each smaller and further back than the previous one
        for(int i = 0; i < 360; i++)
        {
            // 0.017453292 turns degrees into radians, so i walks the circle one degree per point.
            float x = (float)Math.cos((float)i * 0.017453292F);
            float z = (float)Math.sin((float)i * 0.017453292F);
            for(int j = 0; j < 9; j++)
            {
                // Ring j has radius (9 - j) * 10, so j = 0 gives 90 and j = 8 gives 10; its z is
                // -10 * j.
                ringVertices[j][i * 3] = (float)(9 - j) * x * radius;
                ringVertices[j][i * 3 + 1] = (float)(9 - j) * z * radius;
                ringVertices[j][i * 3 + 2] = radius * (float)(-j);
            }

            // One 0..359 index list serves every ring, since each ring has exactly 360 points.
            ringIndices[i] = (short)i;
        }

        // Spoke arc from 0 to 83 degrees in the y/z plane
        ArrayList arraylist = new ArrayList();
        ArrayList arraylist1 = new ArrayList();
        ArrayList arraylist2 = new ArrayList();
        int k = 0;
        float f = 0.0F;
        do
        {
            arraylist.add(Float.valueOf(0.0F));
            arraylist1.add(Float.valueOf((float)Math.cos((float)k * 0.017453292F) * 10F * radius));
            arraylist2.add(Float.valueOf(f));
            // z is updated after the add, so each point uses the previous degree: points 0 and 1
            // both get z = 0, and the last point, k = 83, gets -100 * sin(82°), about -99.
            f = (float)Math.sin((float)k * 0.017453292F) * -10F * radius;
        } while(++k <= 83);

        spokeVertices = new float[3 * arraylist2.size()];
        spokeColors = new float[4 * arraylist2.size()];
        spokeIndices = new short[arraylist2.size()];
        for(int l = 0; l < arraylist2.size(); l++)
        {
            spokeVertices[l * 3] = ((Float)arraylist.get(l)).floatValue();
            spokeVertices[l * 3 + 1] = ((Float)arraylist1.get(l)).floatValue();
            spokeVertices[l * 3 + 2] = ((Float)arraylist2.get(l)).floatValue();
            spokeColors[l * 4] = color[0];
            spokeColors[l * 4 + 1] = color[1];
            spokeColors[l * 4 + 2] = color[2];
            spokeColors[l * 4 + 3] = color[3];
            spokeIndices[l] = (short)l;
        }

        for(int i1 = 0; i1 < 9; i1++)
        {
            // GL pointer calls read direct buffers in native order; position(0) rewinds after put
            // so drawing starts at the first vertex.
            ByteBuffer bytebuffer = ByteBuffer.allocateDirect(4 * ringVertices[i1].length);
            bytebuffer.order(ByteOrder.nativeOrder());
            ringBuffers[i1] = bytebuffer.asFloatBuffer();
            ringBuffers[i1].put(ringVertices[i1]);
            ((Buffer) ringBuffers[i1]).position(0);
        }

        ByteBuffer bytebuffer1 = ByteBuffer.allocateDirect(2 * ringIndices.length);
        bytebuffer1.order(ByteOrder.nativeOrder());
        ringIndexBuffer = bytebuffer1.asShortBuffer();
        ringIndexBuffer.put(ringIndices);
        ((Buffer) ringIndexBuffer).position(0);
        ByteBuffer bytebuffer2 = ByteBuffer.allocateDirect(4 * spokeVertices.length);
        bytebuffer2.order(ByteOrder.nativeOrder());
        spokeVertexBuffer = bytebuffer2.asFloatBuffer();
        spokeVertexBuffer.put(spokeVertices);
        ((Buffer) spokeVertexBuffer).position(0);
        ByteBuffer bytebuffer3 = ByteBuffer.allocateDirect(4 * spokeColors.length);
        bytebuffer3.order(ByteOrder.nativeOrder());
        spokeColorBuffer = bytebuffer3.asFloatBuffer();
        spokeColorBuffer.put(spokeColors);
        ((Buffer) spokeColorBuffer).position(0);
        ByteBuffer bytebuffer4 = ByteBuffer.allocateDirect(2 * spokeIndices.length);
        bytebuffer4.order(ByteOrder.nativeOrder());
        spokeIndexBuffer = bytebuffer4.asShortBuffer();
        spokeIndexBuffer.put(spokeIndices);
        ((Buffer) spokeIndexBuffer).position(0);
    }

    public void draw(GL10 gl10)
    {
        gl10.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        // Steps by two, so only rings 0, 2, 4, 6 and 8 are drawn, five of the nine.
        for(int i = 0; i < 9; i += 2)
        {
            gl10.glVertexPointer(3, GL10.GL_FLOAT, 0, ringBuffers[i]);
            gl10.glDrawElements(GL10.GL_LINE_LOOP, ringIndices.length, GL10.GL_UNSIGNED_SHORT, ringIndexBuffer);
        }

        for(int j = 0; j < 4; j++)
        {
            // Each quarter turn is pushed and popped, so the 90 degree rotations don't pile up
            // across spokes.
            gl10.glPushMatrix();
            gl10.glRotatef((float)j * 90F, 0.0F, 0.0F, 1.0F);
            gl10.glVertexPointer(3, GL10.GL_FLOAT, 0, spokeVertexBuffer);
            // GL_LINE_LOOP joins the last arc point back to the first, closing the arc with a
            // straight chord.
            gl10.glDrawElements(GL10.GL_LINE_LOOP, spokeIndices.length, GL10.GL_UNSIGNED_SHORT, spokeIndexBuffer);
            // Ten extra copies, each turned a further 0.05 degrees inside the same push, widen
            // each spoke into a 0.5 degree band.
            for(int k = 0; k < 10; k++)
            {
                gl10.glRotatef(0.05F, 0.0F, 0.0F, 1.0F);
                gl10.glVertexPointer(3, GL10.GL_FLOAT, 0, spokeVertexBuffer);
                gl10.glDrawElements(GL10.GL_LINE_LOOP, spokeIndices.length, GL10.GL_UNSIGNED_SHORT, spokeIndexBuffer);
            }

            gl10.glPopMatrix();
        }

        gl10.glDisableClientState(GL10.GL_VERTEX_ARRAY);
    }
}
