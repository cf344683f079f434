// Stand-in for CameraX's capture session opener: records its steps in the order they run; open answers the opened session.
package session

import async.AsyncResult
import futures.ResolvedFuture

class SessionOpener {
    val steps = ArrayList<String>()

    fun prepare() {
        steps.add("prepare")
    }

    fun open(): AsyncResult {
        steps.add("open")
        return ResolvedFuture(0, this)
    }
}
