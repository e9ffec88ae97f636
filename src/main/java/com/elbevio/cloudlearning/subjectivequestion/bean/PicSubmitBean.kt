/*
 * The submit answer's data: the taskId of the submitted pictures, or 0 when the answer lacks it.
 */
package com.elbevio.cloudlearning.subjectivequestion.bean

import java.io.Serializable

data class PicSubmitBean(val taskId: Long = 0) : Serializable
