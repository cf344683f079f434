// Stand-in for a drawing layer: update() keeps the state it is given.
package layers

import layerdata.LayerState

class Layer {
    var state: LayerState? = null

    fun update(state: LayerState) {
        this.state = state
    }
}
