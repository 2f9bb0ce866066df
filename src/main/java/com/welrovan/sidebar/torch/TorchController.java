/*
 * A lazily created singleton that owns the Camera and an on flag; its state-changing methods are
 * synchronized on the instance. turnOn opens the camera itself when needed, turnOff leaves it
 * open, and only release frees it for other apps.
 */
package com.welrovan.sidebar.torch;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;

/**
 * The camera flash as a torch, one for the process: prepare opens the camera, turnOn/turnOff set
 * the flash mode (a preview runs while it is lit, which some devices need), release frees the camera.
 */
public final class TorchController {
    private static TorchController instance;
    private Camera camera;
    private boolean on;

    private TorchController() {
    }

    public static synchronized TorchController getInstance() {
        if (instance == null) {
            instance = new TorchController();
        }
        return instance;
    }

    public boolean isOn() {
        return on;
    }

    /** Opens the camera if it is not open yet; false when there is none to open. */
    public synchronized boolean prepare() {
        if (camera == null) {
            try {
                // Throws when the camera is busy or unavailable. camera stays null, so prepare
                // returns false and a later call tries again.
                camera = Camera.open();
            } catch (RuntimeException e) {
                camera = null;
            }
        }
        return camera != null;
    }

    public synchronized void turnOn() {
        if (!prepare()) {
            return;
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(parameters);
            // A throwaway texture gives the preview an output, since startPreview needs one.
            camera.setPreviewTexture(new SurfaceTexture(0));
            camera.startPreview();
            // Reached only when every step succeeded; any failure leaves the flag as it was.
            on = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void turnOff() {
        if (camera == null) {
            on = false;
            return;
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
            camera.stopPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cleared even if switching off threw, so isOn reads false after any turnOff.
        on = false;
    }

    public synchronized void release() {
        // The flash goes off and the preview stops before the camera is let go.
        turnOff();
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }
}
