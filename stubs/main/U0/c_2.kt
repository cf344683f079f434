// Stand-in for the gesture callback a DoubleTapGestureListener holds.
package U0

interface c_2
