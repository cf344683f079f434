package app.coroutines.sync

class SegmentCreatorFunctionAlt : Function2<Long, SemaphoreSegment?, SemaphoreSegment> {
    override fun invoke(
        id: Long,
        prev: SemaphoreSegment?,
    ): SemaphoreSegment {
        // Same construction as SegmentCreatorFunction: a new SemaphoreSegment for id after prev.
        return SemaphoreSegment(id, prev, 0)
    }
}
