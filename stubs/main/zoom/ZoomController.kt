// Stand-in for CameraX's zoom control: its executor and the zoom value last set.
package zoom

import common.TaskExecutor
import values.ZoomValue

class ZoomController(@JvmField val executor: TaskExecutor) {
    @JvmField var zoomValue: ZoomValue? = null
}
