// Stand-in for AppMetrica's billing reporter: a(service, product) records the product on it.
package io.appmetrica.analytics.billing.impl

import io.appmetrica.analytics.billinginterface.internal.ProductInfo
import io.appmetrica.analytics.impl.Recorder

class j_2 : Recorder() {
    companion object {
        fun a(service: j_2, purchase: ProductInfo) { service.received.add(purchase) }
    }
}
