// Stand-in for Futures.transform: maps a future's value with a function on an executor.
package B

import app.dispatch.ProviderFuture
import java.util.concurrent.Executor

object m_2 {
    @JvmStatic fun f(future: com.google.common.util.concurrent.ListenableFuture<*>, function: (Any?) -> Any?, executor: Executor) =
        ProviderFuture().apply { follow(future, executor) { function(it) } }
}
