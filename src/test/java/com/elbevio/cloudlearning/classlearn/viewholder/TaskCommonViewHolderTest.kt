/*
 * Checks how TaskCommonViewHolder binds one course task row: its state text, colour and arrow, its
 * icon, the connecting lines, and the click that opens the task. bind builds a ListActivity,
 * installs a JumpUtils that records the arguments of every jump, attaches TaskAdapter and lays the
 * RecyclerView out so every row has a holder. Each bind constructs a TaskCommonViewHolder with the
 * shared card, the callback and the full row list. Clicks are observed through the recorded jumps,
 * the cards passed to the callback and the TrackAgent log.
 */
package com.elbevio.cloudlearning.classlearn.viewholder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseViewHolder
import com.elbevio.basedatasupport.asm.MethodAgent
import com.elbevio.cloudlearning.bcmpt.base.BaseActivity
import com.elbevio.cloudlearning.classlearn.R
import com.elbevio.cloudlearning.classlearn.bean.CourseCardBean
import com.elbevio.cloudlearning.classlearn.bean.CourseTaskBean
import com.elbevio.cloudlearning.classlearn.bean.CourseTaskItemBean
import com.elbevio.cloudlearning.classlearn.bean.StatusData
import com.elbevio.cloudlearning.classlearn.config.ClasslearnConfig
import com.elbevio.cloudlearning.classlearn.util.SetNeedRefreshedCourseCardCallback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class TaskCommonViewHolderTest {

    /**
     * The screen content is the RecyclerView made in initEventAndData, which bind reaches through
     * list.
     */
    class ListActivity : BaseActivity() {
        lateinit var list: RecyclerView
        override fun getLayout() = R.layout.classlearn_item_task_common
        override fun initEventAndData() {
            list = RecyclerView(this)
            list.layoutManager = LinearLayoutManager(this)
            setContentView(list)
        }
        override fun setListener() {}
    }

    /** The README's example adapter: one TaskCommonViewHolder per row. */
    class TaskAdapter(private val rows: List<CourseTaskBean>, private val card: CourseCardBean,
                      private val callback: SetNeedRefreshedCourseCardCallback) : RecyclerView.Adapter<BaseViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            BaseViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.classlearn_item_task_common, parent, false))
        override fun getItemCount() = rows.size
        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            // Constructing the holder is the whole of binding here. The object is not kept, so a
            // rebind starts from whatever the views held before.
            TaskCommonViewHolder(holder.itemView.context, holder, rows[position], callback, card, rows, true, true)
        }
    }

    private val card = CourseCardBean("cur1")
    private val refreshed = ArrayList<CourseCardBean>()
    /**
     * Each recorded jump keeps name, task id, class id, type, award, status, homework status and
     * x3, in that order.
     */
    private val jumps = ArrayList<List<Any?>>()
    private val callback = object : SetNeedRefreshedCourseCardCallback {
        override fun setNeedRefreshedCourseCard(courseCardBean: CourseCardBean) {
            refreshed.add(courseCardBean)
        }
    }

    /**
     * The fixed fields become the expected jump: name task, ids t1 and c1, type 7 and x3. The null
     * argument appears as award 0 in the jump.
     */
    private fun row(lock: Int? = null, status: Int? = null, data: StatusData? = null, iconUrl: String? = null, iconId: Int? = null) =
        CourseTaskBean(CourseTaskItemBean("task", iconUrl, iconId, lock, status, data, "t1", "c1", 7, null, "x3"))

    private fun bind(rows: List<CourseTaskBean>): List<View> {
        val activity = Robolectric.buildActivity(ListActivity::class.java).setup().get()
        // ClasslearnConfig is reached through getInstance, so each bind replaces the shared
        // JumpUtils with one that appends what it receives to jumps.
        ClasslearnConfig.getInstance().jumpUtils = object : ClasslearnConfig.JumpUtils {
            override fun getJumpTaskData(activity: BaseActivity, taskName: String?, taskId: String?, classId: String?,
                                         taskType: Int, awardValue: Int, status: Int, homeworkStatus: Int, from: String, id3: String?) {
                jumps.add(listOf(taskName, taskId, classId, taskType, awardValue, status, homeworkStatus, id3))
            }
        }
        activity.list.adapter = TaskAdapter(rows, card, callback)
        // Measuring and laying out at 480 by 4000 makes the RecyclerView create and bind a holder
        // for every row. findViewHolderForAdapterPosition returns null for any row that was not
        // laid out.
        activity.list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        activity.list.layout(0, 0, 480, 4000)
        return rows.indices.map { activity.list.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    /**
     * Gives the resource id the arrow drawable was created from.
     */
    private fun arrowOf(view: View) = shadowOf(view.findViewById<ImageView>(R.id.ivTaskAction).drawable).createdFromResId

    @Test
    fun bindsStateByLockThenStatusThenStatusData() {
        // Lock is checked first: lock 1 beats status 2 and code 200 in the first row. With no
        // lock, status 2 gives done. With neither, codes 3 to 6 decide, and 6 needs its second
        // flag for see-comment. Unknown code 99 and missing data both fall through to to-finish.
        val rows = listOf(
            row(lock = 1, status = 2, data = StatusData(200)) to Triple(R.string.classlearn_task_not_start, 0x33000000, R.drawable.classlearn_course_arrow_grey),
            row(status = 2, data = StatusData(3)) to Triple(R.string.classlearn_task_done, 0x66000000, R.drawable.classlearn_course_arrow_normal),
            row(data = StatusData(3)) to Triple(R.string.classlearn_task_to_correct, 0xFFF09000.toInt(), R.drawable.classlearn_course_arrow_light),
            row(data = StatusData(4)) to Triple(R.string.classlearn_task_reviewing, 0x66000000, R.drawable.classlearn_course_arrow_normal),
            row(data = StatusData(5)) to Triple(R.string.classlearn_task_reviewed, 0x66000000, R.drawable.classlearn_course_arrow_normal),
            row(data = StatusData(6, true)) to Triple(R.string.classlearn_task_see_comment, 0x66000000, R.drawable.classlearn_course_arrow_normal),
            row(data = StatusData(6)) to Triple(R.string.classlearn_task_done, 0x66000000, R.drawable.classlearn_course_arrow_normal),
            row(data = StatusData(99)) to Triple(R.string.classlearn_task_to_finish, 0xFFF09000.toInt(), R.drawable.classlearn_course_arrow_light),
            row() to Triple(R.string.classlearn_task_to_finish, 0xFFF09000.toInt(), R.drawable.classlearn_course_arrow_light),
            // status 2 wins the branch order, then the status-200 override replaces it
            row(status = 2, data = StatusData(200)) to Triple(R.string.classlearn_task_to_analysis, 0x33000000, R.drawable.classlearn_course_arrow_grey))
        val views = bind(rows.map { it.first })
        views.forEachIndexed { i, view ->
            val state = view.findViewById<TextView>(R.id.tvTaskState)
            val (text, color, arrow) = rows[i].second
            assertEquals("row $i", view.context.getString(text), state.text.toString())
            assertEquals("row $i", color, state.currentTextColor)
            assertEquals("row $i", arrow, arrowOf(view))
            assertEquals("task", view.findViewById<TextView>(R.id.tvTaskName).text.toString())
        }
        // Only the first row hides its upper line and only the last row hides its lower line;
        // inner rows show both.
        assertEquals(View.GONE, views.first().findViewById<View>(R.id.ivLineUp).visibility)
        assertEquals(View.VISIBLE, views.first().findViewById<View>(R.id.ivLineDown).visibility)
        assertEquals(View.VISIBLE, views[1].findViewById<View>(R.id.ivLineUp).visibility)
        assertEquals(View.GONE, views.last().findViewById<View>(R.id.ivLineDown).visibility)
    }

    @Test
    fun iconComesFromUrlThroughGlideElseFromIconId() {
        // The literal string null counts as no URL, so row 0 falls back to iconId 2, which gives
        // the photo icon. iconId 9 falls back to the default icon.
        val views = bind(listOf(row(iconUrl = "null", iconId = 2), row(iconId = 9), row(iconUrl = "http://localhost:1/icon.png")))
        val icons = views.map { it.findViewById<ImageView>(R.id.ivTaskItemIcon) }
        assertEquals(R.drawable.classlearn_task_icon_photo, shadowOf(icons[0].drawable).createdFromResId)
        assertEquals(R.drawable.classlearn_task_icon_default, shadowOf(icons[1].drawable).createdFromResId)
        // A real URL is handed to Glide, seen through the tag Glide leaves on the view. The
        // address does not have to load.
        assertNotNull(icons[2].getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag))
    }

    @Test
    fun clickOpensAnUnlockedTaskOnly() {
        val views = bind(listOf(row(status = 2, data = StatusData(200)), row(lock = 1)))
        // performClick returns true only when a listener ran, so this also shows the unlocked row
        // is clickable.
        assertTrue(views[0].performClick())
        // Status 2 and code 200 travel as status and homeworkStatus, next to award 0.
        assertEquals(listOf(listOf("task", "t1", "c1", 7, 0, 2, 200, "x3")), jumps)
        assertEquals(listOf(card), refreshed)
        // There is exactly one tracking log, and its text contains the row's action label.
        assertTrue(ShadowLog.getLogsForTag("TrackAgent").single().msg.contains("去查看"))

        // The locked row has no click listener at all.
        assertFalse(views[1].performClick())
        // trackSwitch is static, so it is reset in finally. While it is on, the click neither
        // jumps nor refreshes, and both counts stay at 1.
        MethodAgent.trackSwitch = true
        try {
            views[0].performClick()
        } finally {
            MethodAgent.trackSwitch = false
        }
        assertEquals(1, jumps.size)
        assertEquals(1, refreshed.size)
    }

    @Test
    fun aViewReboundToALockedMiddleRowShowsItsLinesAndOpensNothing() {
        // The first bind, as a single row, leaves both lines hidden and a click listener on the
        // view.
        val view = bind(listOf(row()))[0]   // the only row: no lines, opens its task
        val rows = listOf(row(), row(lock = 1), row())
        // Rebinding the same view as the locked middle of three rows must turn both lines on and
        // remove the listener set by the first bind.
        TaskAdapter(rows, card, callback).onBindViewHolder(BaseViewHolder(view), 1)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.ivLineUp).visibility)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.ivLineDown).visibility)
        assertFalse(view.performClick())
        assertTrue(jumps.isEmpty())
    }
}
