// Stand-in for the replay's list helper: a0(list) gives the last element, or null.
package h4

object i_2 {
    fun <T> a0(list: List<T>): T? = list.lastOrNull()
}
