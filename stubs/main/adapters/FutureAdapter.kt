// Stand-in for androidx.concurrent's CallbackToFutureAdapter: a source fills the future through its completer.
package adapters

import concurrent.FutureSource
import concurrent.ResultSink
import futures.CompleterFuture

object FutureAdapter {
    @JvmStatic fun getFuture(source: FutureSource) = CompleterFuture().apply {
        try {
            tag = source.attach(ResultSink(this))
        } catch (e: Exception) {
            setException(e)
        }
    }
}
