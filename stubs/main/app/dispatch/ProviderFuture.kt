// Stand-in for the transformed future that gives the camera provider.
package app.dispatch

open class ProviderFuture : futures.ChainedFuture()
