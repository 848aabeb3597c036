package com.videosoft.android.viewer.model.fepuRequests

/** CLIENT_CCS_LOGIN; password is the upper-case hex SHA-256 of the password. */
class LoginAuthMessage(var uniqueid: String?, var username: String?, var password: String?, var clienttype: Int?, var sw_version: String?)
