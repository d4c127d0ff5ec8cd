/*
 * Stand-in for CameraX's Camera2 backend (androidx.camera:camera-camera2), which no registry here
 * serves. The camera is a device: defaultConfig only names the Camera2 backend.
 */
package androidx.camera.camera2;

import androidx.camera.core.CameraXConfig;

public final class Camera2Config {
    private Camera2Config() {
    }

    public static CameraXConfig defaultConfig() {
        return new CameraXConfig("camera2");
    }
}
