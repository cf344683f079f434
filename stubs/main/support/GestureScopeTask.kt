// Stand-in for Sentry's gesture scope callback: sets the scope's transaction when it has none.
package support

import io.sentry.android.core.e_2
import io.sentry.android.core.internal.gestures.g_2
import io.sentry.b0_2
import io.sentry.n0_2

class GestureScopeTask(listener: g_2, scope: b0_2, transaction: n0_2) : e_2(listener, scope, transaction)
