package app.coroutines.sync

import L4.j_2

class SegmentCreatorFunction : Function2<Long, j_2?, j_2> {
    override fun invoke(
        id: Long,
        prev: j_2?,
    ): j_2 {
        // Builds a fresh j_2 for id, chained after prev, passing 0.
        return j_2(id, prev, 0)
    }
}
