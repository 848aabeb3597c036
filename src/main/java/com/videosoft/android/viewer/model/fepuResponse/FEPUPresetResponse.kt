/*
 * Wraps a nullable list of FEPUPreset entries from a reply.
 */
package com.videosoft.android.viewer.model.fepuResponse

import com.videosoft.android.viewer.model.FEPUPreset

class FEPUPresetResponse(var presets: ArrayList<FEPUPreset>?)
