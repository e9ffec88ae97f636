/*
 * One process-wide instance holds the host's JumpUtils; reading jumpUtils before the host assigns
 * it throws, since the property is lateinit.
 */
package com.elbevio.cloudlearning.classlearn.config

import com.elbevio.cloudlearning.bcmpt.base.BaseActivity

/**
 * Settings of the classlearn module, handed in by the app that hosts it.
 */
class ClasslearnConfig private constructor() {

    /** Opens a task's page; set by the host app. */
    lateinit var jumpUtils: JumpUtils

    interface JumpUtils {
        fun getJumpTaskData(activity: BaseActivity, taskName: String?, taskId: String?, classId: String?,
                            taskType: Int, awardValue: Int, status: Int, homeworkStatus: Int,
                            from: String, id3: String?)
    }

    companion object {
        private val instance = ClasslearnConfig()

        /**
         * Lets Java callers write ClasslearnConfig.getInstance() without going through Companion.
         */
        @JvmStatic
        fun getInstance(): ClasslearnConfig = instance
    }
}
