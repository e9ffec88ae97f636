package com.elbevio.cloudlearning.classlearn.bean

import java.io.Serializable

/**
 * Homework state of a task: 3 to correct, 4 reviewing, 5 reviewed, 6 done, 200 to analysis.
 */
class StatusData(
    var status: Int? = null,
    var searchHasCorrect: Boolean? = null
) : Serializable
