package app.coroutines.sync

class SegmentCreatorFunction : Function2<Long, SemaphoreSegment?, SemaphoreSegment> {
    override fun invoke(
        id: Long,
        prev: SemaphoreSegment?,
    ): SemaphoreSegment {
        // Builds a fresh SemaphoreSegment for id, chained after prev, passing 0.
        return SemaphoreSegment(id, prev, 0)
    }
}
