// Stand-in for CameraX's zoom state value.
package values

class ZoomValue(@JvmField val ratio: Float)
