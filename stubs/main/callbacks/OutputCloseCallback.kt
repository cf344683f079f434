// Stand-in for CameraX's output close listener: on a close event the output is closed and its surface unregistered.
package callbacks

import functions.ValueConsumer
import processing.SurfaceOutput
import processing.SurfaceProcessor

class OutputCloseCallback(val processor: SurfaceProcessor, val output: SurfaceOutput, val kind: Int) : ValueConsumer {
    override fun accept(value: Any?) {
        output.close()
        processor.outputSurfaces.remove(output)?.let { processor.renderer.unregisterOutputSurface(it) }
    }
}
