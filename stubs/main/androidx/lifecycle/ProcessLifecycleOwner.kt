// Stand-in for androidx.lifecycle's process owner and registry: keeps the state, the events in order, and notifies observers.
package androidx.lifecycle

class LifecycleRegistry(private val owner: LifecycleOwner) : Lifecycle() {
    val events = ArrayList<Event>()
    private val observers = ArrayList<LifecycleObserver>()
    override var currentState = State.INITIALIZED

    override fun addObserver(observer: LifecycleObserver) {
        // Only stores it; androidx's registry also replays events up to the current state.
        observers.add(observer)
    }

    override fun removeObserver(observer: LifecycleObserver) {
        observers.remove(observer)
    }

    fun handleLifecycleEvent(event: Event) {
        events.add(event)
        currentState = event.targetState
        for (o in ArrayList(observers)) (o as? LifecycleEventObserver)?.onStateChanged(owner, event)
    }
}

class ProcessLifecycleOwner : LifecycleOwner {
    val registry = LifecycleRegistry(this)
    var resumedCounter = 0
    var startedCounter = 0
    var pauseSent = false
    var stopSent = false
    override val lifecycle: Lifecycle get() = registry
}
