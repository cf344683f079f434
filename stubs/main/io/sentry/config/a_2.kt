// Stand-in for Sentry's trace-section helper: a(name) begins an android.os.Trace section.
package io.sentry.config

import android.os.Trace

object a_2 {
    fun a(sectionName: String) = Trace.beginSection(sectionName)
}
