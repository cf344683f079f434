// Stand-in for CameraX's capture pipeline: the pipeline holds its processors, the picture taker a reference to it.
package capture

import common.Holder

class CapturePipeline(@JvmField var processorHolder: Holder?)

class PictureTaker(@JvmField val pipelineRef: Any?)
