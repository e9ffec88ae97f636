package com.elbevio.cloudlearning.classlearn.bean

import java.io.Serializable

/**
 * One task row of a course card. Rows are compared by identity, so a list finds each row at its
 * own position.
 */
class CourseTaskBean(
    var courseTaskItemBean: CourseTaskItemBean? = null
) : Serializable

/**
 * lock 1 means not started yet; status 2 means done; statusData carries the homework state.
 */
class CourseTaskItemBean(
    var itemName: String? = null,
    var iconUrl: String? = null,
    var iconId: Int? = null,
    var lock: Int? = null,
    var status: Int? = null,
    var statusData: StatusData? = null,
    var taskId: String? = null,
    var classId: String? = null,
    var taskType: Int? = null,
    var awardValue: Int? = null,
    var id3: String? = null
) : Serializable
