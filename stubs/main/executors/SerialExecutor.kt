// Stand-in for CameraX's sequential executor: runs queued tasks one at a time on the executor it wraps.
package executors

import app.dispatch.DispatchTask
import java.util.ArrayDeque
import java.util.concurrent.Executor

class SerialExecutor(private val executor: Executor) : Executor {
    private val tasks = ArrayDeque<Runnable>()
    private var active: Runnable? = null

    @Synchronized override fun execute(command: Runnable) {
        tasks.add(DispatchTask(this, command, 21))
        if (active == null) scheduleNext()
    }

    @Synchronized fun scheduleNext() {
        active = tasks.poll()
        active?.let { executor.execute(it) }
    }
}
