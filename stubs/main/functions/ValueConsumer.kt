// Stand-in for a library consumer interface (androidx.core.util.Consumer).
package functions

fun interface ValueConsumer {
    fun accept(value: Any?)
}
