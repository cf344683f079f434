// Stand-in for androidx.concurrent's resolvable future, its completer and the source that attaches one.
package concurrent

import com.google.common.util.concurrent.ListenableFuture
import common.ExecutorProvider
import java.util.concurrent.CancellationException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

fun interface FutureSource {
    fun attach(completer: ResultSink): Any?
}

/** A settable listenable future: the first set, setException or cancel wins and runs the listeners. */
open class PendingFuture : ListenableFuture<Any?> {
    private val listeners = ArrayList<Pair<Runnable, Executor>>()
    private val latch = CountDownLatch(1)
    private var value: Any? = null
    private var error: Throwable? = null
    override fun isDone() = latch.count == 0L
    override fun isCancelled() = isDone && error is CancellationException

    fun set(value: Any?) = complete(value, null)
    fun setException(error: Throwable) = complete(null, error)
    /**
     * The mayInterruptIfRunning argument is ignored, where androidx's resolvable future calls its
     * interruptTask hook when it is true.
     */
    override fun cancel(mayInterruptIfRunning: Boolean) = complete(null, CancellationException("Future was cancelled"))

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

    override fun addListener(listener: Runnable, executor: Executor) {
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
        return outcome()
    }

    override fun get(timeout: Long, unit: TimeUnit): Any? {
        if (!latch.await(timeout, unit)) throw TimeoutException()
        return outcome()
    }

    private fun outcome(): Any? {
        error?.let { throw if (it is CancellationException) it else ExecutionException(it) }
        return value
    }

    /**
     * Completes this future from [source] once it is done, mapping its value with [map] on [executor]; with [async] the
     * map gives a future whose outcome this one takes.
     */
    fun follow(
        source: ListenableFuture<*>,
        executor: Executor = ExecutorProvider.direct(),
        async: Boolean = false,
        map: (Any?) -> Any? = { it },
    ): Unit = source.addListener({
        try {
            val result = map(source.get())
            if (async) follow(result as ListenableFuture<*>) else set(result)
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
