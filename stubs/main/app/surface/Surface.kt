// Stand-in for React Native's surface (ReactSurfaceImpl, ReactSurfaceView, SurfaceHandler) and the
// steps that start it on the host: the continuation after the host's callable runs the start action.
package app.surface

import android.content.Context
import android.os.Bundle
import android.widget.FrameLayout
import com.facebook.react.runtime.ReactHostImpl
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference
import tasks.PendingTask

class SurfaceHandler(private val id: Int) {
    var isRunning = false

    fun surfaceId() = id
}

class AppSurface(var context: Context, val moduleName: String, val initialProps: Bundle?) {
    val view = AtomicReference<AppSurfaceView?>()
    val host = AtomicReference<ReactHostImpl?>()
    val surfaceHandler = SurfaceHandler(nextId.getAndAdd(10))

    fun attachedHost(): ReactHostImpl? = host.get()

    private companion object {
        val nextId = AtomicInteger(1)
    }
}

class AppSurfaceView(context: Context, val surface: AppSurface) : FrameLayout(context) {
    var logContentAppeared = false
        private set

    fun setShouldLogContentAppeared(value: Boolean) { logContentAppeared = value }
}

// Starts the surface: it is running from here on (no JavaScript runs).
class SurfaceStartAction(val host: ReactHostImpl, val tag: String, val surface: AppSurface, val kind: Int) : Runnable {
    override fun run() {
        host.n.a(tag, "Execute")
        surface.surfaceHandler.isRunning = true
    }
}

// Runs the start action once the host's callable has finished; a failure goes to the host instead.
class SurfaceStartContinuation(val host: ReactHostImpl, val tag: String, val action: Runnable, val kind: Int) : (PendingTask) -> Any? {
    override fun invoke(task: PendingTask): Any? {
        val error = task.getError()
        if (error != null) {
            host.n.a(tag, "Failed")
            host.f(error)
        } else {
            action.run()
        }
        return null
    }
}
