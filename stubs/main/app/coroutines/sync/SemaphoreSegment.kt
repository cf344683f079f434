// Stand-in for the coroutines semaphore's segment: its id, the previous segment, and its pointer count.
package app.coroutines.sync

class SemaphoreSegment(val id: Long, val prev: SemaphoreSegment?, val pointers: Int)
