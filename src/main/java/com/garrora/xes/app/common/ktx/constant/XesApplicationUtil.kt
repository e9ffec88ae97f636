/*
 * buildMode stays 0 until something assigns it; nothing here checks its value.
 */
package com.garrora.xes.app.common.ktx.constant

/** App-wide settings set by the app's start. */
object XesApplicationUtil {
    var buildMode: Int = 0
}
