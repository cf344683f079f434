// Stand-in for a string helper: value between a prefix and a suffix.
package app.text

object StringUtil {
    @JvmStatic
    fun wrap(value: Any?, prefix: String, suffix: String) = prefix + value + suffix
}
