// Stand-in for React Native's task helpers: run a callable as a task on an executor, and the soft
// exception log (kept in a list).
package app.tasks

import app.dispatch2.TaskSource
import java.util.concurrent.Callable
import java.util.concurrent.CancellationException
import java.util.concurrent.Executor
import tasks.PendingTask

object TaskUtils {
    val softExceptions = ArrayList<Throwable>()

    @JvmStatic
    fun reportSoftException(error: Throwable) { softExceptions.add(error) }

    @JvmStatic
    fun callOn(callable: Callable<*>, executor: Executor): PendingTask {
        val source = TaskSource()
        executor.execute {
            try {
                source.setResult(callable.call())
            } catch (e: CancellationException) {
                source.setCancelled()
            } catch (e: Exception) {
                source.setError(e)
            }
        }
        return source.task
    }
}
