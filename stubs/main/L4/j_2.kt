// Stand-in for a coroutines sync segment: its id, the previous segment, and its pointer count.
package L4

class j_2(val id: Long, val prev: j_2?, val pointers: Int)
