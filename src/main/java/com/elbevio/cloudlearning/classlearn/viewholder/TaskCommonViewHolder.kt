/*
 * Binds one course task row: it sets the task name and icon, shows or hides the timeline lines
 * above and below by the row's place in its list, and picks the status text, colour and arrow from
 * the task's lock, status and homework status. All of this runs once, in the constructor. Only
 * unlocked rows get a click listener. A click opens the task through the jump utility, passes the
 * course card to the refresh callback and reports the click with the status text chosen here.
 */
package com.elbevio.cloudlearning.classlearn.viewholder

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseViewHolder
import com.elbevio.basedatasupport.asm.MethodAgent
import com.elbevio.cloudlearning.bcmpt.base.BaseActivity
import com.elbevio.cloudlearning.classlearn.R
import com.elbevio.cloudlearning.classlearn.bean.CourseCardBean
import com.elbevio.cloudlearning.classlearn.bean.CourseTaskBean
import com.elbevio.cloudlearning.classlearn.bean.StatusData
import com.elbevio.cloudlearning.classlearn.config.ClasslearnConfig
import com.elbevio.cloudlearning.classlearn.util.DataReportUtil
import com.elbevio.cloudlearning.classlearn.util.SetNeedRefreshedCourseCardCallback
import com.elbevio.cloudlearning.classlearn.util.TaskIconUtil

/**
 * Building an instance is the bind step. Each call rewrites the views held by helper, so the same
 * view can be reused for another task by building a new instance.
 */
class TaskCommonViewHolder(mContext: Context,
                           helper: BaseViewHolder,
                           item: CourseTaskBean?,
                           private val setNeedRefreshedCourseCardCallback: SetNeedRefreshedCourseCardCallback,
                           private val courseCardBean: CourseCardBean,
                           data: List<CourseTaskBean>?,
                           isFirstCategory: Boolean,
                           isLastCategory: Boolean) {

    /**
     * The click handler casts this context to BaseActivity, so a clickable row needs an activity
     * context of that type.
     */
    private val mContext: Context = mContext

    init {
        helper.setText(R.id.tvTaskName, item?.courseTaskItemBean?.itemName)

        // 加载Icon
        val iconUrl = item?.courseTaskItemBean?.iconUrl
        // An empty URL and the literal text "null" both fall back to the bundled icon looked up by
        // iconId.
        if (TextUtils.isEmpty(iconUrl) || iconUrl.equals("null")) {
            val iconId = item?.courseTaskItemBean?.iconId
            helper.setImageResource(R.id.ivTaskItemIcon, TaskIconUtil.getLocalIconResource(iconId))
        } else {
            // The URL goes through TaskIconUtil.getRemoteIcon first, and Glide loads the result
            // into the same icon view.
            Glide.with(mContext).load(TaskIconUtil.getRemoteIcon(iconUrl)).into(helper.itemView.findViewById<ImageView>(R.id.ivTaskItemIcon))
        }

        // A recycled row view may have hidden its lines for another row.
        helper.itemView?.findViewById<ImageView>(R.id.ivLineUp)?.visibility = View.VISIBLE
        helper.itemView?.findViewById<ImageView>(R.id.ivLineDown)?.visibility = View.VISIBLE
        // 第一个View时隐藏顶部线条
        if (isFirstCategory) {
            // indexOf compares by equality and returns the first match. An equal task earlier in
            // the list keeps this row's top line. A null list gives null, so nothing is hidden.
            if (data?.indexOf(item) == 0) {
                helper.itemView?.findViewById<ImageView>(R.id.ivLineUp)?.visibility = View.GONE
            }
        }

        // 最后一个View时隐藏底部线条
        if (isLastCategory) {
            // For a list of 4, only the task at index 3 hides its bottom line. If data is null,
            // both sides are null and compare equal, so the line is hidden. An empty list gives -1
            // == -1 with the same result.
            if (data?.indexOf(item) == data?.size?.minus(1)) {
                helper.itemView?.findViewById<ImageView>(R.id.ivLineDown)?.visibility = View.GONE
            }
        }

        val tvTaskState: TextView? = helper.getView(R.id.tvTaskState)
        val ivTaskAction: ImageView? = helper.getView(R.id.ivTaskAction)

        var taskStatusString = ""
        var tvTaskStateColor = 0
        var ivTaskActionBg = 0
        // Order decides the result. A locked task shows not started even when its status is 2.
        // Status 2 shows done before any homework status is checked. Every branch sets all three
        // values, so the defaults above are never shown.
        when {
            //未开始
            item?.courseTaskItemBean?.lock == 1 -> {
                taskStatusString = mContext.getString(R.string.classlearn_task_not_start)
                tvTaskStateColor = ContextCompat.getColor(mContext, R.color.classlearn_color_33000000)
                ivTaskActionBg = R.drawable.classlearn_course_arrow_grey
            }
            //已完成
            item?.courseTaskItemBean?.status == 2 -> {
                taskStatusString = mContext.getString(R.string.classlearn_task_done)
                tvTaskStateColor = ContextCompat.getColor(mContext, R.color.classlearn_color_66000000)
                ivTaskActionBg = R.drawable.classlearn_course_arrow_normal
            }
            //按作业状态显示
            item?.courseTaskItemBean?.statusData is StatusData -> {
                // Reaching this branch means statusData is non-null, so item is smart-cast to
                // non-null here.
                when (item.courseTaskItemBean?.statusData?.status) {
                    //3-待批改
                    3 -> {
                        taskStatusString = mContext.getString(R.string.classlearn_task_to_correct)
                        tvTaskStateColor = ContextCompat.getColor(mContext, R.color.classlearn_color_F09000)
                        ivTaskActionBg = R.drawable.classlearn_course_arrow_light
                    }
                    //4-批改中
                    4 -> {
                        taskStatusString = mContext.getString(R.string.classlearn_task_reviewing)
                        tvTaskStateColor = ContextCompat.getColor(mContext, R.color.classlearn_color_66000000)
                        ivTaskActionBg = R.drawable.classlearn_course_arrow_normal
                    }
                    //5-已批改
                    5 -> {
                        taskStatusString = mContext.getString(R.string.classlearn_task_reviewed)
                        tvTaskStateColor = ContextCompat.getColor(mContext, R.color.classlearn_color_66000000)
                        ivTaskActionBg = R.drawable.classlearn_course_arrow_normal
                    }
                    //6-已完成，有批改时查看评语
                    6 -> {
                        // searchHasCorrect may be null. Only true shows the see-comment text;
                        // false and null both show done.
                        val searchHasCorrect = item.courseTaskItemBean?.statusData?.searchHasCorrect
                        taskStatusString = when (searchHasCorrect) {
                            true -> {
                                mContext.getString(R.string.classlearn_task_see_comment)
                            }
                            else -> {
                                mContext.getString(R.string.classlearn_task_done)
                            }
                        }
                        tvTaskStateColor = ContextCompat.getColor(mContext, R.color.classlearn_color_66000000)
                        ivTaskActionBg = R.drawable.classlearn_course_arrow_normal
                    }
                    //200-去查看
                    200 -> {
                        taskStatusString = mContext.getString(R.string.classlearn_task_to_analysis)
                        tvTaskStateColor = ContextCompat.getColor(mContext, R.color.classlearn_color_33000000)
                        ivTaskActionBg = R.drawable.classlearn_course_arrow_grey
                    }
                    else -> {
                        taskStatusString = mContext.getString(R.string.classlearn_task_to_finish)
                        tvTaskStateColor = ContextCompat.getColor(mContext, R.color.classlearn_color_F09000)
                        ivTaskActionBg = R.drawable.classlearn_course_arrow_light
                    }
                }

            }
            else -> {
                taskStatusString = mContext.getString(R.string.classlearn_task_to_finish)
                tvTaskStateColor = ContextCompat.getColor(mContext, R.color.classlearn_color_F09000)
                ivTaskActionBg = R.drawable.classlearn_course_arrow_light
            }
        }
        // 未锁定的任务才可查看和点击
        if (item?.courseTaskItemBean?.lock != 1) {
            // 去查看逻辑
            if (item?.courseTaskItemBean?.statusData?.status == 200) {
                // This runs after the when, so homework status 200 wins for any unlocked task. For
                // example, status 2 first picks done, then switches to the view text and grey
                // arrow.
                taskStatusString = mContext.getString(R.string.classlearn_task_to_analysis)
                tvTaskStateColor = ContextCompat.getColor(mContext, R.color.classlearn_color_33000000)
                ivTaskActionBg = R.drawable.classlearn_course_arrow_grey
            }

            // Setting the listener on every bind replaces the one left by the row this view showed
            // before.
            helper.itemView?.setOnClickListener { view ->
                MethodAgent.onViewClicked(view)
                MethodAgent.visualizedOnViewClicked(view)
                // While trackSwitch is true, a click only reaches the two MethodAgent calls and
                // does nothing else.
                if (MethodAgent.trackSwitch) {
                    return@setOnClickListener
                }
                if (item?.courseTaskItemBean != null) {
                    // Missing values become -1 for task type and both statuses, and 0 for the
                    // award. These defaults go straight to the jump call.
                    ClasslearnConfig.getInstance().jumpUtils.getJumpTaskData(mContext as BaseActivity,
                            item.courseTaskItemBean?.itemName, item.courseTaskItemBean?.taskId, item.courseTaskItemBean?.classId,
                            item.courseTaskItemBean?.taskType ?: -1, item.courseTaskItemBean?.awardValue ?: 0, item.courseTaskItemBean?.status ?: -1,
                            item.courseTaskItemBean?.statusData?.status ?: -1, "", item.courseTaskItemBean?.id3)
                    // This runs after the jump call, so the owner learns which course card to
                    // refresh once the user comes back.
                    setNeedRefreshedCourseCardCallback.setNeedRefreshedCourseCard(courseCardBean)
                    // The status text is the one captured at bind time, after the 200 override. A
                    // null taskType is reported as the string "null".
                    DataReportUtil.reportTaskButtonClick(item.courseTaskItemBean?.itemName, taskStatusString, courseCardBean.curriculumId,
                            item.courseTaskItemBean?.classId, item.courseTaskItemBean?.taskId, item.courseTaskItemBean?.taskType.toString())
                }
            }
        } else {
            // Locked rows clear the listener so a reused view cannot open the task of the row it
            // showed before.
            helper.itemView?.setOnClickListener(null)
        }
        // The views are written only here, after every override, so the text, colour and arrow
        // always match.
        tvTaskState?.text = taskStatusString
        tvTaskState?.setTextColor(tvTaskStateColor)
        ivTaskAction?.setImageResource(ivTaskActionBg)
    }
}
