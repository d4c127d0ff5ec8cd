/*
 * Stand-in for CameraX's configuration type (androidx.camera:camera-core), which no registry here
 * serves. The camera is a device: this only carries the backend's name so that an Application can
 * act as CameraXConfig.Provider.
 */
package androidx.camera.core;

public final class CameraXConfig {
    private final String backend;

    public CameraXConfig(String backend) {
        this.backend = backend;
    }

    public String getBackend() {
        return backend;
    }

    public interface Provider {
        CameraXConfig getCameraXConfig();
    }
}
