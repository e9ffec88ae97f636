/*
 * Each report becomes one tracking event with a fixed event id and a map of named fields.
 */
package com.elbevio.cloudlearning.classlearn.util

import com.elbevio.cloudlearning.bcmpt.utils.TrackUtil

/**
 * Reports the classlearn screens' events to the tracking SDK.
 */
object DataReportUtil {

    /** A click on a task row, with the state text that the row showed. */
    @JvmStatic
    fun reportTaskButtonClick(taskName: String?, taskState: String, curriculumId: String?, classId: String?,
                              taskId: String?, taskType: String) {
        // Null names or ids go into the map as null values; taskType arrives already as text.
        TrackUtil.track("classlearn_task_button_click", mapOf("task_name" to taskName, "task_state" to taskState,
                "curriculum_id" to curriculumId, "class_id" to classId, "task_id" to taskId, "task_type" to taskType))
    }
}
