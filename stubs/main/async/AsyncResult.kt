// Stand-in for the listenable future an async transform returns: the same type as Guava's ListenableFuture.
package async

typealias AsyncResult = com.google.common.util.concurrent.ListenableFuture<*>
