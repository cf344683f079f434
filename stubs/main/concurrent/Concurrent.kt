// Stand-in for androidx.concurrent's resolvable future, its completer and the source that attaches one.
package concurrent

import common.ExecutorProvider
import java.util.concurrent.CancellationException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executor

fun interface FutureSource {
    fun attach(completer: ResultSink): Any?
}

/** A settable listenable future: the first set, setException or cancel wins and runs the listeners. */
open class PendingFuture : R.l_2 {
    private val listeners = ArrayList<Pair<Runnable, Executor>>()
    private val latch = CountDownLatch(1)
    private var value: Any? = null
    private var error: Throwable? = null
    val isDone get() = latch.count == 0L
    val isCancelled get() = isDone && error is CancellationException

    fun set(value: Any?) = complete(value, null)
    fun setException(error: Throwable) = complete(null, error)
    fun cancel(mayInterruptIfRunning: Boolean) = complete(null, CancellationException("Future was cancelled"))

    private fun complete(value: Any?, error: Throwable?): Boolean {
        val ready = synchronized(this) {
            if (isDone) return false
            this.value = value
            this.error = error
            latch.countDown()
            listeners.toList().also { listeners.clear() }
        }
        ready.forEach { it.second.execute(it.first) }
        return true
    }

    override fun a(listener: Runnable, executor: Executor) {
        synchronized(this) {
            if (!isDone) {
                listeners.add(listener to executor)
                return
            }
        }
        executor.execute(listener)
    }

    override fun get(): Any? {
        latch.await()
        error?.let { throw if (it is CancellationException) it else ExecutionException(it) }
        return value
    }

    /**
     * Completes this future from [source] once it is done, mapping its value with [map] on [executor]; with [async] the
     * map gives a future whose outcome this one takes.
     */
    fun follow(
        source: R.l_2,
        executor: Executor = ExecutorProvider.direct(),
        async: Boolean = false,
        map: (Any?) -> Any? = { it },
    ): Unit = source.a({
        try {
            val result = map(source.get())
            if (async) follow(result as R.l_2) else set(result)
        } catch (e: ExecutionException) {
            setException(e.cause ?: e)
        } catch (e: Throwable) {
            setException(e)
        }
    }, executor)
}

/** The completer a FutureSource is handed: it sets its future. */
class ResultSink(@JvmField val future: PendingFuture) {
    fun set(value: Any?) = future.set(value)
    fun setException(error: Throwable) = future.setException(error)
}
