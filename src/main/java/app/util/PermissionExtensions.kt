package app.util

import androidx.fragment.app.Fragment

// The Kotlin callers use CompatHelper's permission checks as Fragment extensions.

fun Fragment.hasBasePermissions(): Boolean = CompatHelper.hasBasePermissions(this)

fun Fragment.hasAnyBasePermission(): Boolean = CompatHelper.hasAnyBasePermission(this)

fun Fragment.hasExtendedPermissions(): Boolean = CompatHelper.hasExtendedPermissions(this)

fun Fragment.showPermissionDialog() = CompatHelper.showPermissionDialog(this)
