// Stand-in for the listenable future an async transform returns: the same type as R.l_2.
package async

typealias AsyncResult = R.l_2
