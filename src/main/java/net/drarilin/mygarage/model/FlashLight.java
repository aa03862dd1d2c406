/*
 * Switches an already opened camera's flash between torch and off, and records the chosen state
 * through SessionManager.
 */
package net.drarilin.mygarage.model;

import android.content.Context;
import android.hardware.Camera;

import net.drarilin.mygarage.shared_preferences.SessionManager;

public class FlashLight {
    Context context;
    Camera camera;

    public FlashLight(Context context, Camera camera) {
        this.context = context;
        this.camera = camera;
    }

    // Switch the camera's flash to torch mode
    public void TurnOn() {
        Camera.Parameters parameters = camera.getParameters();
        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        camera.setParameters(parameters);
        camera.startPreview();
        // This is written only after setParameters and startPreview return; if either throws, the
        // stored flag keeps its old value.
        new SessionManager(context).CreateFlashMode(true);
    }

    public void TurnOff() {
        Camera.Parameters parameters = camera.getParameters();
        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(parameters);
        // The preview is stopped together with the flash, mirroring TurnOn.
        camera.stopPreview();
        new SessionManager(context).CreateFlashMode(false);
    }
}
