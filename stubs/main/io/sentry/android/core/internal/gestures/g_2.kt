// Stand-in for Sentry's gesture listener: e is its active transaction.
package io.sentry.android.core.internal.gestures

import io.sentry.n0_2

class g_2 {
    var e: n0_2? = null
}
