// Stand-in for AppMetrica's id-sync request data.
package io.appmetrica.analytics.idsync.internal.model

class RequestConfig
