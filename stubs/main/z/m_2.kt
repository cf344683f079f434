// Stand-in for CameraX's rotation helper: a Surface rotation constant in degrees.
package z

object m_2 {
    @JvmStatic fun C(rotation: Int) = rotation * 90
}
