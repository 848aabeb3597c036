/*
 * Holds a login status flag and a nullable permissions value.
 */
package com.videosoft.android.viewer.model.fepuResponse

class LoginResponse(var status: Boolean, var permissions: Int?)
