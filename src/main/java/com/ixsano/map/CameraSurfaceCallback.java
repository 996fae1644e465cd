/*
 * Ties the camera's lifetime to the CameraView's surface. When the surface is created it opens the
 * default camera and points its preview at the view's holder. When the surface changes it
 * refreshes the view's angle fields and starts the preview, and when it is destroyed it stops and
 * releases the camera. It writes the view's cam field directly, so this class and
 * CameraView.releaseCamera share one handle and both null it after release.
 */
package com.ixsano.map;

import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.SurfaceHolder;

class CameraSurfaceCallback implements android.view.SurfaceHolder.Callback {

    final CameraView view;

    CameraSurfaceCallback(CameraView view1)
    {
        view = view1;
    }

    /**
     * Requires view.cam from surfaceCreated. The new width and height are ignored; the current
     * preview size is reapplied, and pictures are JPEG.
     */
    public void surfaceChanged(SurfaceHolder surfaceholder, int i, int j, int k)
    {
        android.hardware.Camera.Parameters parameters = view.cam.getParameters();
        // Runs while the camera is open, so getAngles can read its parameters rather than keep the
        // defaults.
        view.getAngles();
        parameters.setPreviewSize(parameters.getPreviewSize().width, parameters.getPreviewSize().height);
        parameters.setPictureFormat(ImageFormat.JPEG);
        view.cam.setParameters(parameters);
        view.cam.startPreview();
    }

    public void surfaceCreated(SurfaceHolder surfaceholder)
    {
        view.cam = Camera.open();
        try
        {
            view.cam.setPreviewDisplay(view.holder);
        }
        catch(Throwable throwable) {
        }
    }

    public void surfaceDestroyed(SurfaceHolder surfaceholder)
    {
        if(view.cam != null)
        {
            view.cam.stopPreview();
            view.cam.release();
            view.cam = null;
        }
    }
}
