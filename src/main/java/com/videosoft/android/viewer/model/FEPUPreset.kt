/*
 * Holds an FEPUPreset's index and a nullable name, both reassignable.
 */
package com.videosoft.android.viewer.model

class FEPUPreset(var index: Int, var name: String?)
