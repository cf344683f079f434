// Stand-in for a library pair type: primary and secondary.
package common

class Holder(val primary: Any?, val secondary: Any?)
