// Stand-in for React Native's SimpleSettableFuture: set once with a value or an exception; get waits for it.
package com.facebook.react.common.futures

import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutionException

class SimpleSettableFuture<T> {
    private val done = CountDownLatch(1)
    private var result: T? = null
    private var exception: Exception? = null
    val isDone get() = done.count == 0L

    fun set(value: T?) {
        check(!isDone) { "Result has already been set!" }
        result = value
        done.countDown()
    }

    fun setException(e: Exception) {
        check(!isDone) { "Result has already been set!" }
        exception = e
        done.countDown()
    }

    fun get(): T? {
        done.await()
        exception?.let { throw ExecutionException(it) }
        return result
    }
}
