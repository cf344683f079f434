// Stand-in for Sentry's Android integrations (io.sentry.android.core): spans finished against
// their parent, the ANR integration's lock and installed options, scope transaction callbacks.
package io.sentry.android.core

import android.app.Activity
import io.sentry.B1_2
import io.sentry.SentryOptions
import io.sentry.b0_2
import io.sentry.l0_2
import io.sentry.n0_2
import java.util.concurrent.locks.ReentrantLock

class SentryAndroidOptions : SentryOptions()

class ActivityLifecycleIntegration {
    companion object {
        fun j(parentSpan: l0_2, span: l0_2) {
            span.parent = parentSpan
            span.finished = true
        }
    }
}

class AnrIntegration {
    @JvmField var b = false
    @JvmField val c = Lock()
    var installed: SentryAndroidOptions? = null

    fun i(options: SentryAndroidOptions) { installed = options }

    class Lock : ReentrantLock() {
        fun a(): AutoCloseable {
            lock()
            return AutoCloseable { unlock() }
        }
    }
}

/** Sets the scope's transaction when the scope has none. */
open class e_2(owner: Any, private val scope: b0_2, private val transaction: n0_2) : B1_2 {
    override fun b(current: n0_2?) {
        if (current == null) scope.transaction = transaction
    }
}

interface m0_2 { fun a() }

class t0_2 {
    var activity: Activity? = null
}

class C_2(private val integration: t0_2, private val activity: Activity, val kind: Int) : Runnable {
    override fun run() { integration.activity = activity }
}
