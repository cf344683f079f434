// Stand-in for CameraX's preview implementation state: the current surface request, its surface and releaser.
// Java with public fields, so the code's null-check-then-use on them compiles.
package app.listeners;

import android.view.Surface;
import cameracore.SurfaceProvisionRequest;
import cameraimpl.SurfaceHandle;

public class SurfaceRequestHolder {
    public SurfaceProvisionRequest surfaceRequest;
    public Surface pendingSurface;
    public SurfaceHandle surfaceReleaser;
}
