package com.elbevio.cloudlearning.basewebview.bean

import java.io.Serializable

/**
 * One file of a web page's batch: url holds the local path until its upload replaces it with the
 * remote URL.
 */
data class NativeUrlData(
    var url: String?
) : Serializable
