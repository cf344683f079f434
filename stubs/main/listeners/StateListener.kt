// Stand-in for a state-listener marker that CallbackAdapter implements.
package listeners

interface StateListener
