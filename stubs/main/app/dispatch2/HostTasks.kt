// Stand-in for the host's task pieces: the callable that gets the host's instance, and a task
// completion source (bolts TaskCompletionSource) with the owner it serves.
package app.dispatch2

import com.facebook.react.runtime.ReactHostImpl
import java.util.concurrent.Callable
import tasks.PendingTask

class HostCallable(val kind: Int, val host: ReactHostImpl) : Callable<Any?> {
    override fun call(): Any? = host.instance
}

class TaskSource(val owner: Any? = null) {
    val task = PendingTask()

    fun setResult(result: Any?) = task.complete(result, null, false)
    fun setError(error: Exception) = task.complete(null, error, false)
    fun setCancelled() = task.complete(null, null, true)
}
