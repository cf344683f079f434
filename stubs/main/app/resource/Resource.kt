// Stand-in for resource-loading internals: closable handles, stoppable tasks, releasable cache entries.
package app.resource

class ResourceHandle {
    var closed = false

    fun close() {
        closed = true
    }
}

class ResourceTask {
    var stopped = false
    var active = true

    /** Brings the task in line with [stopped]: a stopped task is no longer active. */
    fun update() {
        active = !stopped
    }
}

class CacheEntry {
    var released = false

    fun release() {
        released = true
    }
}

class EntryMap<K, V> : LinkedHashMap<K, V>()
