/*
 * Holds a storage bucket's location, access credentials and token expiry as one serializable
 * value.
 */
package com.elbevio.cloudlearning.basewebview.bean

import java.io.Serializable

/**
 * Only allowPath is mutable, and expiredTime accepts any numeric type.
 */
data class BucketTokenVoBean(
    val bucketName: String,
    val cnamehost: String,
    val region: String,
    val requestId: String,
    val accessKeyId: String,
    val accessKeySecret: String,
    val expiration: String,
    val expiredTime: Number,
    val token: String,
    var allowPath: String,
): Serializable
