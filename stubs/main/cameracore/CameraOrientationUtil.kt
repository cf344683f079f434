// Stand-in for CameraX's rotation helper: a Surface rotation constant in degrees.
package cameracore

object CameraOrientationUtil {
    /**
     * Multiplies any value, so 4 gives 360; CameraX throws for unsupported rotations.
     */
    @JvmStatic fun surfaceRotationToDegrees(rotation: Int) = rotation * 90
}
