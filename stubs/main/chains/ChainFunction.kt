// Stand-in for a chain step of CameraX's provider: its target task gives the next future.
package chains

import async.AsyncResult
import futures.AsyncTransform
import tasks.CameraTask

class ChainFunction(@JvmField val kind: Int, @JvmField val target: Any?) : AsyncTransform {
    override fun apply(input: Any?): AsyncResult = (target as CameraTask).call()
}
