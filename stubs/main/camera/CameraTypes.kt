// Stand-in for CameraX's dynamic range, deferrable surface, surface request and image proxy types.
package camera

class ColorRange(@JvmField val bitDepth: Int = 8) {
    fun requiresYuv() = bitDepth > 8
}

typealias ManagedSurface = cameraimpl.SurfaceHandle

typealias OutputRequest = cameracore.SurfaceProvisionRequest

class ProxyImage : cameraimpl.ImageSource
