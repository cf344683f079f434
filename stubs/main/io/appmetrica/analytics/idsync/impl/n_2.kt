// Stand-in for AppMetrica's id-sync service: a(service, request) records the request on it.
package io.appmetrica.analytics.idsync.impl

import io.appmetrica.analytics.idsync.internal.model.RequestConfig
import io.appmetrica.analytics.impl.Recorder

class n_2 : Recorder() {
    companion object {
        fun a(service: n_2, request: RequestConfig) { service.received.add(request) }
    }
}
