// Stand-in for a function adapter: applies the function it wraps.
package D1

class g_2(@JvmField val kind: Int, private val function: (Any?) -> Any?) : (Any?) -> Any? {
    override fun invoke(input: Any?) = function(input)
}
