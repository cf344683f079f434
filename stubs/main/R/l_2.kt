// Stand-in for Guava's ListenableFuture: listeners run on their executor once the future is done.
package R

import java.util.concurrent.Executor

interface l_2 {
    fun a(listener: Runnable, executor: Executor)
    fun get(): Any?
}
