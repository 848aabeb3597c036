/*
 * Holds a permissions value as one integer field.
 */
package com.videosoft.android.viewer.model

class PermissionsMessage(var permissions: Int)
