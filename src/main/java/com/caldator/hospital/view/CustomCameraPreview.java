/*
 * Drives the back camera through android.hardware.Camera inside this SurfaceView: restartPreview
 * opens the camera and draws into the view's surface, and surfaceDestroyed releases it, so the
 * next restartPreview opens it again. Nothing opens the camera when the surface is created, so a
 * caller must call restartPreview once the view is shown.
 */
package com.caldator.hospital.view;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * The back camera's preview, with focus, torch and capture.
 */
public class CustomCameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private Camera camera;
    private boolean flashOn;

    public CustomCameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    /**
     * Opens the camera if needed and (re)starts the preview on this surface.
     */
    public void restartPreview() {
        try {
            if (camera == null) {
                camera = Camera.open();
                // Rotates the preview by 90 degrees, for a portrait layout.
                camera.setDisplayOrientation(90);
            }
            camera.setPreviewDisplay(getHolder());
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
    }

    public void focus() {
        if (camera != null) {
            // A null callback starts a focus pass without reporting its result.
            camera.autoFocus(null);
        }
    }

    public void turnFlash() {
        if (camera == null) {
            return;
        }
        // The torch state is kept here and toggled, not read back from the camera.
        flashOn = !flashOn;
        Camera.Parameters parameters = camera.getParameters();
        parameters.setFlashMode(flashOn ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(parameters);
    }

    public void takePhoto(Camera.PictureCallback callback) {
        if (camera != null) {
            // Only the JPEG callback is given; the preview stays stopped after the shot until
            // restartPreview runs.
            camera.takePicture(null, null, callback);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (camera != null) {
            restartPreview();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
