// Stand-in for two CameraX types under this name: the capture's output-file options (c_2(file)) and the future
// callback that hands the initialised runtime to the provider's completer (c_2(completer, runtime, 10, false)).
package io.sentry.internal.debugmeta

import concurrent.ResultSink
import futures.FutureCallback
import java.io.File

class c_2(@JvmField val a: Any?, @JvmField val b: Any?, @JvmField val c: Int, @JvmField val d: Boolean) : FutureCallback {
    constructor(file: File) : this(file, null, 0, false)

    val file get() = a as File

    override fun onSuccess(value: Any?) {
        (a as ResultSink).set(b)
    }

    override fun onFailure(error: Throwable) {
        (a as ResultSink).setException(error)
    }
}
