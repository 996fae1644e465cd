/*
 * A SurfaceView that shows the live camera preview and exposes the camera's field of view. The
 * constructor registers a CameraSurfaceCallback on the holder, which opens and releases the cam
 * field as the surface comes and goes. releaseCamera, pausePreview and resumePreview act on that
 * same field and do nothing while it is null. getAngles tries to replace the default 25 by 15
 * degree angles with values read from the camera.
 */
package com.ixsano.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.lang.reflect.InvocationTargetException;

public class CameraView extends SurfaceView
{

    SurfaceHolder.Callback surfaceCallback;
    SurfaceHolder holder;
    Camera cam;
    private final String tag = "CustomCameraView";
    /**
     * Stays true once set; getAngles never clears it.
     */
    public boolean anglesLoaded;
    public float verticalAngle;
    public float horizontalAngle;

    public void releaseCamera()
    {
        if(cam != null)
        {
            cam.stopPreview();
            cam.release();
            cam = null;
        }
    }

    public void pausePreview()
    {
        if(cam != null)
            cam.stopPreview();
    }

    public void resumePreview()
    {
        if(cam != null)
            cam.startPreview();
    }

    public CameraView(Context context)
    {
        super(context);
        anglesLoaded = false;
        verticalAngle = 15F;
        horizontalAngle = 25F;
        surfaceCallback = new CameraSurfaceCallback(this);
        holder = getHolder();
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        holder.addCallback(surfaceCallback);
        holder.setFormat(PixelFormat.TRANSLUCENT);
    }

    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
    }

    public void dispatchDraw(Canvas canvas)
    {
        super.dispatchDraw(canvas);
    }

    public boolean getAngles()
    {
        java.lang.reflect.Method m;
        if(cam != null)
        {
            android.hardware.Camera.Parameters parameters = cam.getParameters();
            // Looked up by reflection; on failure the default angles are kept
            try
            {
                m = parameters.getClass().getMethod("getHorizontalViewAngle");
                horizontalAngle = ((Float)m.invoke(parameters)).floatValue();
                m = parameters.getClass().getMethod("getVerticalViewAngle");
                verticalAngle = ((Float)m.invoke(parameters)).floatValue();
            }
            catch(NoSuchMethodException nosuchmethodexception) { }
            catch(InvocationTargetException invocationtargetexception) { }
            catch(IllegalAccessException illegalaccessexception) { }
            // Set even when a lookup threw, so true means an attempt was made against an open
            // camera, not that real angles were read.
            anglesLoaded = true;
        }
        // Returns false only while no camera is open and no earlier call found one.
        return anglesLoaded;
    }
}
