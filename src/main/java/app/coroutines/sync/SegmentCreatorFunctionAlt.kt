package app.coroutines.sync

import L4.j_2

class SegmentCreatorFunctionAlt : Function2<Long, j_2?, j_2> {
    override fun invoke(
        id: Long,
        prev: j_2?,
    ): j_2 {
        // Same construction as SegmentCreatorFunction: a new j_2 for id after prev.
        return j_2(id, prev, 0)
    }
}
