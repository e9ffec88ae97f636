/*
 * Groups device, app and client details into one serializable value of plain strings.
 */
package com.elbevio.cloudlearning.basewebview.bean

import java.io.Serializable

/**
 * All eleven fields are required, non-null and without defaults.
 */
data class DeviceInfo(
    val deviceId: String,
    val appVersion: String,
    val systemName: String,
    val appName: String,
    val resourceScale: String,
    val deviceType: String,
    val userAgent: String,
    val systemVersion: String,
    val dic: String,
    val ui_h5: String,
    val clientType: String
):Serializable
