// Stand-in for React Native's MessageQueueThreadImpl: the queue thread's start step and call-on-queue step.
package com.facebook.react.bridge.queue

import android.os.Looper
import com.facebook.react.common.futures.SimpleSettableFuture
import java.util.concurrent.Callable

class MessageQueueThreadImpl {
    @Suppress("UNCHECKED_CAST")
    companion object {
        // The queue thread's start: prepares its looper and hands it on through the future.
        @JvmStatic
        fun a(future: SimpleSettableFuture<*>) {
            if (Looper.myLooper() == null) Looper.prepare()
            (future as SimpleSettableFuture<Any?>).set(Looper.myLooper())
        }

        @JvmStatic
        fun a(future: SimpleSettableFuture<*>, callable: Callable<*>) {
            val target = future as SimpleSettableFuture<Any?>
            try {
                target.set(callable.call())
            } catch (e: Exception) {
                target.setException(e)
            }
        }
    }
}
