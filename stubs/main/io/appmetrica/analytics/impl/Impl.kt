// Stand-in for AppMetrica's analytics internals (io.appmetrica.analytics.impl): each entry point
// records what it was handed on the instance it was given (received, runs); nothing is sent.
package io.appmetrica.analytics.impl

import io.appmetrica.analytics.plugins.PluginErrorDetails

open class Recorder {
    val received = ArrayList<Any?>()
    var runs = 0
}

class V_2

class tg : Recorder()

class Eb : Recorder() {
    companion object {
        fun a(errorEnvironment: Eb, report: V_2) { errorEnvironment.received.add(report) }
    }
}

class L0_2 : Recorder() {
    companion object {
        fun a(stats: L0_2, details: PluginErrorDetails) { stats.received.add(details) }
    }
}

class dd : Recorder() {
    companion object {
        fun a(interceptors: dd, throwables: List<*>) { interceptors.received.addAll(throwables) }
    }
}

object ig {
    fun a(bridge: jg, request: tg) { bridge.received.add(request) }
}

class jg : Recorder() {
    companion object {
        fun b(request: tg, error: Throwable) { request.received.add(error) }
    }
}

class e_2 : Recorder() {
    fun a() { runs++ }
}

class e2_2 : Recorder() {
    companion object {
        fun a(target: e2_2) { target.runs++ }
    }
}

class u1_2 : Recorder() {
    fun e() { runs++ }

    /** a(args) records each argument array on the companion's received list. */
    companion object : Recorder() {
        fun a(args: Array<Any?>) { received.add(args) }
    }
}
