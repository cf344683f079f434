/*
 * Presents an enum's constants array as a read-only, serializable List whose lookups use each
 * constant's ordinal as its index, so contains and indexOf take constant time instead of scanning.
 */
package app.enums

import java.io.Serializable

/**
 * entries must hold the enum's constants in ordinal order; AbstractList builds iteration and
 * equality from get and size.
 */
class EnumEntriesList<E : Enum<E>>(val entries: Array<E>) : AbstractList<E>(), Serializable {

    override val size: Int
        get() = entries.size

    override fun contains(element: E): Boolean {
        // Relies on entries being in ordinal order, so an element's ordinal is its only possible
        // index; a constant of another enum fails the equality check.
        return entries.getOrNull(element.ordinal) == element
    }

    override fun get(index: Int): E {
        if (index !in entries.indices) {
            throw IndexOutOfBoundsException("index: $index, size: ${entries.size}")
        }
        return entries[index]
    }

    /**
     * For entries [A, B], indexOf(B) checks slot 1, finds B and returns 1; a constant from another
     * enum fails the check and gives -1.
     */
    override fun indexOf(element: E): Int {
        return element.ordinal.takeIf { entries.getOrNull(it) == element } ?: -1
    }

    override fun lastIndexOf(element: E): Int {
        // Each constant appears at most once, so this matches indexOf.
        return element.ordinal.takeIf { entries.getOrNull(it) == element } ?: -1
    }
}
