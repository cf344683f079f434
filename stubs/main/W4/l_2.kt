// Stand-in for CallbackToFutureAdapter.getFuture under its other name.
package W4

import concurrent.FutureSource

object l_2 {
    @JvmStatic fun k(source: FutureSource): R.l_2 = adapters.FutureAdapter.getFuture(source)
}
