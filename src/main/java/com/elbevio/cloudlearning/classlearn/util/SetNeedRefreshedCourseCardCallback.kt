/*
 * One method, given a non-null card; what reloading means is up to the implementer.
 */
package com.elbevio.cloudlearning.classlearn.util

import com.elbevio.cloudlearning.classlearn.bean.CourseCardBean

/**
 * Told which course card to reload when its task page is left.
 */
interface SetNeedRefreshedCourseCardCallback {
    fun setNeedRefreshedCourseCard(courseCardBean: CourseCardBean)
}
