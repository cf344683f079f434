// Stand-in for AppMetrica's billing product data.
package io.appmetrica.analytics.billinginterface.internal

class ProductInfo
