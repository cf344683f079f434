// Stand-in for Sentry's core (io.sentry): a hub that is off until init(options) and records
// captured events with their scope's tags; the scope, options, baggage, spans and callbacks.
package io.sentry

import android.util.JsonReader
import common.Holder
import io.sentry.protocol.SentryId
import io.sentry.protocol.User
import java.io.Reader
import java.net.URI

class L1_2 private constructor(val options: SentryOptions?) {
    class Event(val id: SentryId, val level: k2_2, val tags: Map<String, String>)

    val events = ArrayList<Event>()
    val isEnabled: Boolean get() = options != null

    fun t(level: k2_2, callback: y1_2): SentryId {
        val scope = b0_2()
        callback.e(scope)
        return SentryId().also { events.add(Event(it, level, scope.tags)) }
    }

    companion object {
        private var current = L1_2(null)
        @JvmStatic fun c() = current
        @JvmStatic fun init(options: SentryOptions) { current = L1_2(options) }
        @JvmStatic fun close() { current = L1_2(null) }
    }
}

enum class k2_2 { INFO }

class b0_2 {
    val tags = HashMap<String, String>()
    val contexts = HashMap<String?, Any?>()
    var transaction: n0_2? = null
    var user: User? = null
    var replayId = SentryId.b
    val propagation = Holder(SentryId(), Baggage())

    fun q(key: String, value: String) { tags[key] = value }
    fun C() = propagation
    fun j() = replayId
    fun t() { transaction = null }
    fun Q(callback: B1_2) = callback.b(transaction)
    fun n(user: User?) { this.user = user }
    fun x(key: String?) { contexts.remove(key) }
    fun J(value: Any?, key: String?) { contexts[key] = value }
}

open class SentryOptions {
    var dsn = ""
    var release: String? = null
    var environment: String? = null
    var shutdownTimeoutMillis = 2000L
    var effectiveOrgId: String? = null

    fun retrieveParsedDsn() = Dsn(dsn)

    class Dsn(dsn: String) {
        // Keeps only the URI's user info and checks nothing else, unlike Sentry's Dsn, which
        // throws on a DSN without a public key or project id.
        @JvmField val b: String? = URI(dsn).userInfo
    }
}

class E1_2(private val options: SentryOptions) {
    fun m() = options
}

class Baggage {
    val values = HashMap<String, String?>()
    @JvmField var e = true
    @JvmField var c: Double? = null

    fun b(key: String, value: String?) { values[key] = value }
}

open class l0_2 {
    var parent: l0_2? = null
    var finished = false
}

open class n0_2 : l0_2()
typealias T2_2 = n0_2

class h0_2 {
    var timeoutMillis = -1L
    fun a(timeoutMillis: Long) { this.timeoutMillis = timeoutMillis }
}

class F0_2(reader: Reader) {
    private val json = JsonReader(reader).apply { isLenient = true }

    fun nextInt() = json.nextInt()
    fun nextDouble() = json.nextDouble()
    fun nextLong() = json.nextLong()
}

interface y0 { fun f(propagation: Holder) }
fun interface y1_2 { fun e(scope: b0_2) }
interface B1_2 { fun b(current: n0_2?) }
interface w1_2 { fun c(): Any? }
