// Stand-in for Sentry's protocol types (io.sentry.protocol): event ids, user and geo.
package io.sentry.protocol

import java.util.UUID

data class SentryId(val uuid: UUID = UUID.randomUUID()) {
    override fun toString() = uuid.toString().replace("-", "")

    companion object {
        @JvmField val b = SentryId(UUID(0, 0))
    }
}

class User {
    var a: String? = null
    var b: String? = null
    var c: String? = null
    var d: String? = null
    var f: Geo? = null
    var g: Map<String, String>? = null
}

class Geo {
    var a: String? = null
    var b: String? = null
    var c: String? = null
}
