// Stand-in for CameraX's future utilities (Futures, FutureChain, immediate futures, the timeout wrapper).
package futures

import app.dispatch.ProviderFuture
import async.AsyncResult
import com.google.common.util.concurrent.ListenableFuture
import common.ExecutorProvider
import concurrent.FutureSource
import concurrent.PendingFuture
import concurrent.ResultSink
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executor
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

fun interface AsyncTransform {
    fun apply(input: Any?): AsyncResult
}

interface FutureCallback {
    fun onSuccess(value: Any?)
    fun onFailure(error: Throwable)
}

typealias FutureCompleter = ResultSink

/** Sets [completer] to [value] once the future it listens to succeeds, or fails it with the future's error. */
class CompleterCallback(private val completer: ResultSink, private val value: Any?) : FutureCallback {
    override fun onSuccess(value: Any?) {
        completer.set(this.value)
    }

    override fun onFailure(error: Throwable) {
        completer.setException(error)
    }
}

/** The future FutureAdapter hands out; [tag] is what the source's attach returned. */
class CompleterFuture : PendingFuture() {
    @JvmField var tag: Any? = null
}

/** An already-done future: kind 1 fails with [value] (a Throwable), any other kind succeeds with it. */
class ResolvedFuture(kind: Int, value: Any?) : PendingFuture() {
    init {
        if (kind == 1) setException(value as Throwable) else set(value)
    }

    companion object {
        @JvmField val EMPTY = ResolvedFuture(0, null)
    }
}

open class ChainedFuture : PendingFuture() {
    companion object {
        /**
         * The new wrapper only follows the future, so cancelling it leaves that future running,
         * whereas CameraX's FutureChain passes cancel on to the future it wraps.
         */
        @JvmStatic fun from(future: ListenableFuture<*>) = future as? ChainedFuture ?: ChainedFuture().apply { follow(future) }
    }
}

/** Hands the future's outcome to [callback]. */
class CallbackListener(private val future: ListenableFuture<*>, private val callback: FutureCallback, private val kind: Int) : Runnable {
    override fun run() {
        val value = try {
            future.get()
        } catch (e: ExecutionException) {
            return callback.onFailure(e.cause ?: e)
        } catch (e: Throwable) {
            return callback.onFailure(e)
        }
        callback.onSuccess(value)
    }
}

object FutureUtils {
    /**
     * Cancelling the result does not reach input, whereas CameraX's transformAsync cancels the
     * input along with its output.
     */
    @JvmStatic fun transform(input: ListenableFuture<*>, function: AsyncTransform, executor: Executor) =
        ChainedFuture().apply { follow(input, executor, true) { function.apply(it) } }

    /** Maps [input]'s value with [function] on [executor]. */
    @JvmStatic fun transform(input: ListenableFuture<*>, function: (Any?) -> Any?, executor: Executor) =
        ProviderFuture().apply { follow(input, executor) { function(it) } }

    /** Follows [future]; cancelling the result leaves [future] alone. */
    @JvmStatic fun propagating(future: ListenableFuture<*>): AsyncResult = ChainedFuture().apply { follow(future) }

    @JvmStatic fun completed(value: Any?): AsyncResult = ResolvedFuture(0, value)
}

/** Completes with [future]'s outcome, or fails with a TimeoutException when it is not done within [timeoutMillis]. */
class TimeoutSource(
    private val future: PendingFuture,
    private val scheduler: ScheduledExecutorService,
    private val timeoutMillis: Long,
    private val kind: Int,
) : FutureSource {
    override fun attach(completer: ResultSink): Any? {
        completer.future.follow(future)
        val timeout = scheduler.schedule({
            completer.setException(TimeoutException("Future[$future] is not done within $timeoutMillis ms."))
        }, timeoutMillis, TimeUnit.MILLISECONDS)
        future.addListener({ timeout.cancel(false) }, ExecutorProvider.direct())
        return "TimeoutFuture[$future]"
    }
}
