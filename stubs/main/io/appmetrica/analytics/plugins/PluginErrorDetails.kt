// Stand-in for AppMetrica's plugin error data.
package io.appmetrica.analytics.plugins

class PluginErrorDetails
