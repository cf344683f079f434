// Stand-in for a layer's state, handed to Layer.update.
package layerdata

class LayerState
