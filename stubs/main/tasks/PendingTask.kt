// Stand-in for a bolts-like Task: completes once under its lock and then runs its continuations;
// ContinuationCallback kind 0 forwards a finished task's result, error or cancel to a TaskSource.
package tasks

import app.dispatch2.TaskSource
import java.util.concurrent.CancellationException
import java.util.concurrent.Executor

class PendingTask {
    val lock = Any()
    var isComplete = false; private set
    var isCancelled = false; private set
    var result: Any? = null; private set
    private var failure: Exception? = null
    val continuations = ArrayList<(PendingTask) -> Unit>()

    fun getError(): Exception? = synchronized(lock) { failure }

    fun complete(result: Any?, error: Exception?, cancelled: Boolean): Boolean {
        val pending = synchronized(lock) {
            if (isComplete) return false
            isComplete = true
            this.result = result
            failure = error
            isCancelled = cancelled
            ArrayList(continuations).also { continuations.clear() }
        }
        pending.forEach { it(this) }
        return true
    }

    fun continueWith(continuation: (PendingTask) -> Any?, executor: Executor): PendingTask {
        val next = TaskSource()
        // An executor that rejects makes this throw, unlike bolts' Task, which sets an
        // ExecutorException on the next task.
        val step: (PendingTask) -> Unit = { task ->
            executor.execute {
                try {
                    next.setResult(continuation(task))
                } catch (e: CancellationException) {
                    next.setCancelled()
                } catch (e: Exception) {
                    next.setError(e)
                }
            }
        }
        val complete = synchronized(lock) {
            if (!isComplete) continuations.add(step)
            isComplete
        }
        if (complete) step(this)
        return next.task
    }
}

class ContinuationCallback(val source: TaskSource, val kind: Int) : (PendingTask) -> Unit {
    fun onComplete(task: PendingTask) {
        val error = task.getError()
        when {
            task.isCancelled -> source.setCancelled()
            error != null -> source.setError(error)
            else -> source.setResult(task.result)
        }
    }

    override fun invoke(task: PendingTask) = onComplete(task)
}
