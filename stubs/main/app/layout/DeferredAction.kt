// Stand-in for a deferred layout action: perform() runs the stored action.
package app.layout

class DeferredAction(private val action: Runnable) {
    fun perform() = action.run()
}
