package com.elbevio.cloudlearning.subjectivequestion.bean

import java.io.Serializable

/**
 * A correction result: status 1 while correcting, 2 when corrected, any other value failed.
 */
data class CorrectResultBean(
    val status: Int = 0,
    val stuOssUrl: String? = null,
    val correctOssUrl: String? = null,
    val repeatFlag: String? = null,
    val allQuestionNum: Int? = null,
    val rightQuestionNum: Int? = null,
    val wrongQuestionNum: Int? = null,
    val certificateOssUrl: String? = null,
) : Serializable
