/*
 * Pairs an environment mode with the webview start time, both kept as strings.
 */
package com.elbevio.cloudlearning.basewebview.bean

import java.io.Serializable

data class EnvInfo (
    val envMode: String,
    val webviewStartInitTime: String
) : Serializable
