// Stand-in for CameraX's camera2 control internals: a controller with its scheduler and screen flash state, a capture session.
package camera2

import java.util.concurrent.ScheduledExecutorService

class CameraController(@JvmField val scheduler: ScheduledExecutorService) {
    @JvmField var screenFlashOn = false
}

open class CaptureSessionBase
