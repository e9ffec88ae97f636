/*
 * A serializable course card that holds only its curriculum id, which may be null.
 */
package com.elbevio.cloudlearning.classlearn.bean

import java.io.Serializable

class CourseCardBean(
    var curriculumId: String? = null
) : Serializable
