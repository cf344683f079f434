// Stand-in for a collection utility: copies a map.
package util

object Maps {
    fun <K, V> copyOf(map: Map<K, V>): Map<K, V> = HashMap(map)
}
