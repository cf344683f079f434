// Stand-in for CameraX's dual-camera surface processing: a renderer with a primary and a secondary texture.
package dualprocessing

import android.graphics.SurfaceTexture
import android.view.Surface
import camera.ColorRange
import processing.GlRenderer
import processing.SurfaceProcessor
import processing.SurfaceReleaseCallback

class DualGlRenderer : GlRenderer() {
    var primaryTextureId = 0
    var secondaryTextureId = 0

    override fun init(range: ColorRange) {
        super.init(range)
        primaryTextureId = textureId
        secondaryTextureId = newTexture()
    }
}

typealias DualRenderProcessor = DualSurfaceProcessor

class DualSurfaceProcessor(override val renderer: DualGlRenderer = DualGlRenderer()) : SurfaceProcessor(renderer) {
    var primaryTexture: SurfaceTexture? = null
    var secondaryTexture: SurfaceTexture? = null
}

class DualSurfaceReleaseCallback(processor: DualSurfaceProcessor, surfaceTexture: SurfaceTexture, surface: Surface) :
    SurfaceReleaseCallback(processor, null, surfaceTexture, surface)
