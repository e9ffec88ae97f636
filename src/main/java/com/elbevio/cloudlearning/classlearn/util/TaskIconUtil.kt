/*
 * Maps an icon id to a bundled drawable and passes remote icon URLs through unchanged.
 */
package com.elbevio.cloudlearning.classlearn.util

import com.elbevio.cloudlearning.classlearn.R

/**
 * Icons of the task rows: a local one per iconId, used when the task has no icon URL.
 */
object TaskIconUtil {

    @JvmStatic
    fun getLocalIconResource(iconId: Int?): Int {
        // Null and any id other than 1 to 3 fall to the default icon.
        return when (iconId) {
            1 -> R.drawable.classlearn_task_icon_video
            2 -> R.drawable.classlearn_task_icon_photo
            3 -> R.drawable.classlearn_task_icon_audio
            else -> R.drawable.classlearn_task_icon_default
        }
    }

    @JvmStatic
    fun getRemoteIcon(url: String?): String? {
        return url
    }
}
