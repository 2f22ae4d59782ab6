/*
 * Shows and edits a weekly timetable for the current watch device, laid out as eight lesson rows
 * by seven weekday columns. On view creation it fetches the stored lessons and an on/off state
 * from the server. Each ClassInfoEntity's seven day fields become CurriculumInfo cells through
 * reflection, and those cells are handed to CurriculumLayout. The name dialog changes
 * mClassInfoEntityList only on screen, while the switch, the delete long-press and the submit
 * button post the whole list back through setClassInfoEntity. Eight floating time bubbles sit
 * beside the grid: tapping a lesson header animates one in, and tapping a bubble opens
 * UpdateCurriculumTimeActivity, whose result replaces the list.
 */
package cc.velleza.zhongxing.s520watch.fragment

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import cc.velleza.zhongxing.s520watch.R
import cc.velleza.zhongxing.s520watch.activity.BaseActivity
import cc.velleza.zhongxing.s520watch.activity.UpdateCurriculumTimeActivity
import cc.velleza.zhongxing.s520watch.config.Api
import cc.velleza.zhongxing.s520watch.config.ApiAction
import cc.velleza.zhongxing.s520watch.config.VellezaConfig
import cc.velleza.zhongxing.s520watch.entity.ClassInfoEntity
import cc.velleza.zhongxing.s520watch.entity.ReturnValue
import cc.velleza.zhongxing.s520watch.utils.JSONHelper
import cc.velleza.zhongxing.s520watch.utils.ScreenUtils
import cc.velleza.zhongxing.s520watch.utils.ToastUtil
import cc.velleza.zhongxing.s520watch.view.CurriculumLayout
import cc.velleza.zhongxing.s520watch.view.CurriculumLayout.CurriculumInfo
import cc.velleza.zhongxing.s520watch.view.StatedButton
import cc.velleza.zhongxing.s520watch.view.SwitchView
import com.nineoldandroids.animation.ValueAnimator
import com.nineoldandroids.view.ViewHelper
import java.io.Serializable
import java.lang.reflect.InvocationTargetException
import java.util.Date
import java.util.HashMap
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * 课程表
 */
class CurriculumScheduleFragment() : BaseFragment() {
    /**
     * Indexed by lesson row, so entry i feeds grid row i and bubble i. Each entity carries the
     * seven day names read through getD1..getD7 and the start and end hour and minute. The whole
     * list is replaced by the server response or by the time editor's result.
     */
    var mClassInfoEntityList: MutableList<ClassInfoEntity>? = null
    private var mCurriculumLayout: CurriculumLayout? = null
    /**
     * Holds 1 when the switch is on and 0 when it is off, and is sent as "State" on every submit.
     * The server value is stored as received, so it may be something other than 0 or 1.
     */
    private var state = 0
    private var sv_switch: SwitchView? = null
    private var textView_title: TextView? = null
    /**
     * Set to the current device serial number in GetClassInfo's response and sent as "_id". It
     * stays null until that response has run.
     */
    private var _id: String? = null
    /**
     * One time bubble per lesson row, created in onCreateView; the array index matches the lesson
     * index.
     */
    private val lesson_times = arrayOfNulls<StatedButton>(8)
    /**
     * Index of the bubble currently shown, or -1 when none is shown. showLessonTime sets it before
     * its animation starts, and hideLessonTime clears it before its fade-out starts, so touch
     * handling follows the intended state rather than the animation.
     */
    private var showningLessonTimeDialog = -1

    init {
        // Passes this fragment to the OEM hook, whose oem() is called from onViewCreated.
        oemBaseFragment = OEMCurriculumScheduleFragment(this)
    }

    /**
     * Replaces the nav bar's text action with a switch: tv_switch is cleared and hidden, and the
     * back button calls doReturn().
     */
    override fun initNavBar(v: View) {
        super.initNavBar(v)
        textView_title = v.findViewById<View>(R.id.textView_switch) as TextView
        val mTextViewSubmit = v.findViewById<View>(R.id.tv_switch) as TextView
        (v.findViewById<View>(R.id.layout_firewall) as LinearLayout).setVisibility(View.VISIBLE)
        textView_title?.setText(R.string.function_syllabus)
        mTextViewSubmit.setText("")
        (v.findViewById<View>(R.id.back_switch) as ImageButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                doReturn()
            }
        })
        sv_switch = v.findViewById<View>(R.id.sv_switch) as SwitchView
        v.findViewById<View>(R.id.tv_switch).setVisibility(View.GONE)
        // Every toggle updates state and at once submits the whole timetable, so the switch is
        // saved without pressing the submit button.
        sv_switch?.setOnSwitchChangeListener(object : SwitchView.OnSwitchChangeListener {
            override fun onSwitchChanged(view: View, isOpend: Boolean) {
                if (isOpend) {
                    state = 1
                } else {
                    state = 0
                }
                setClassInfoEntity()
            }
        })
    }

    /**
     * GetClassInfo starts its request before the layout is inflated. Its response reaches the
     * views only through nullable references.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        GetClassInfo()
        initPreviousPage()
        rootView = inflater.inflate(R.layout.fragment_curriculumschedule, null)
        mCurriculumLayout = rootView.findViewById<View>(R.id.mCurriculumLayout) as CurriculumLayout
        val mCurriculumLayoutContainer = rootView.findViewById<FrameLayout>(R.id.mCurriculumLayoutContainer)
        val mBtnAddCurriculum = rootView.findViewById<Button>(R.id.btn_submit)
        // The bubble size of 160 by 40 dp is converted to pixels once and shared by all eight
        // bubbles.
        val lessonTimeBtnSize = intArrayOf(ScreenUtils.dip2px(context, 160), ScreenUtils.dip2px(context, 40))
        var i = 0
        val len = lesson_times.size
        while (i < len) {
            lesson_times[i] = StatedButton(getContext())
            lesson_times[i]?.setLayoutParams(FrameLayout.LayoutParams(lessonTimeBtnSize[0], lessonTimeBtnSize[1]))
            lesson_times[i]?.setBackgroundResource(R.drawable.qipao)
            val right = context.getResources().getDrawable(R.drawable.arrow_right)
            right.setBounds(0, 0, right.getIntrinsicWidth(), right.getIntrinsicHeight())
            lesson_times[i]?.setCompoundDrawables(null, null, right, null)
            // This placeholder text stays until updateTime writes the real times.
            lesson_times[i]?.setText(String.format("%02d:%02d ~ %02d:%02d", 0, 0, 0, 0))
            lesson_times[i]?.setGravity(Gravity.CENTER)
            // Bubbles start invisible and fully transparent, which is the starting point
            // showLessonTime animates from.
            lesson_times[i]?.setVisibility(View.INVISIBLE)
            ViewHelper.setAlpha(lesson_times[i], 0f)
            mCurriculumLayoutContainer.addView(lesson_times[i])
            lesson_times[i]?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // Every bubble opens the same editor with the whole list and the switch state.
                    // Request code 100 is matched in onActivityResult.
                    val intent = Intent(context, UpdateCurriculumTimeActivity::class.java)
                    intent.putExtra("mClassInfoEntityList", mClassInfoEntityList as Serializable)
                    intent.putExtra("switch_state", state)
                    context.startActivityForResult(intent, 100)
                }
            })
            i++;
        }
        // The progress dialog shown here is dismissed in setClassInfoEntity's response.
        mBtnAddCurriculum.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                (context as BaseActivity).showProgressDialog(R.string.tips_submitting)
                setClassInfoEntity()
            }
        })
        mCurriculumLayout?.setOnLessonClickLestener(object : CurriculumLayout.OnLessonClickLestener {
            // Taps on lesson headers toggle the bubbles. With bubble 2 shown, tapping lesson 2
            // hides it and returns, while tapping lesson 5 hides bubble 2 and shows bubble 5.
            override fun onLessonClick(index: Int) {
                if (showningLessonTimeDialog != -1) {
                    val sameLesson = showningLessonTimeDialog == index
                    hideLessonTime(showningLessonTimeDialog)
                    if (sameLesson) {
                        return
                    }
                }
                showLessonTime(index)
            }
        })
        mCurriculumLayout?.setOnCurriculumClickLestener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The tag holds every cell of the tapped course, so the dialog renames them
                // together.
                val list = v.getTag() as List<CurriculumInfo>
                MyDialog(context, list).show()
            }
        })
        // A tap on the grid itself hides any bubble that is showing.
        mCurriculumLayout?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (showningLessonTimeDialog != -1) {
                    hideLessonTime(showningLessonTimeDialog)
                }
            }
        })
        // Deleting asks for confirmation first. It then blanks the name of each tagged cell in its
        // lesson's entity through the matching setD<n> setter, writes the entity back, and submits
        // the whole list.
        mCurriculumLayout?.setOnCurriculumDeleteLestener(object : View.OnLongClickListener {
            override fun onLongClick(v: View): Boolean {
                val builder = AlertDialog.Builder(context)
                builder.setTitle(context.getResources().getString(R.string.sure_delete))
                builder.setPositiveButton(context.getResources().getString(R.string.sure), object : DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface, i: Int) {
                        val list = v.getTag() as List<CurriculumInfo>

                        for (c in list) {
                            mClassInfoEntityList?.let {
                                val ci = it.get(c.lesson)
                                c.name = "" //每个星期的课程都置空
                                modClassInfoEntity(ci, c)
                                it.set(c.lesson, ci) //同时修改列表
                            }
                        }
                        setClassInfoEntity()
                    }
                })
                builder.setNegativeButton(context.getResources().getString(R.string.cancel), null)
                builder.show()
                return true
            }
        })
        // If the fetch has not filled the list yet, eight placeholder entities named "1" to "8"
        // are used. A non-empty server array replaces them later.
        if (mClassInfoEntityList == null) {
            // 数据初始化
            mClassInfoEntityList = ArrayList(8)
            for (i in 0..8 - 1) {
                val entity = ClassInfoEntity()
                entity.setName((i + 1).toString())
                mClassInfoEntityList?.add(entity)
            }
            mCurriculumLayout?.notifDataChanaged()
        }
        // Posting delays this until after layout, when the grid's sizes can be measured. Each
        // bubble sits 12 px right of the lesson column and is vertically centred on its row. With
        // a header of 60, a row of 100 and a bubble 40 high, bubble 2's top is 60 + 200 + 30 =
        // 290.
        rootView.post(Runnable {
            val weekDaysLayoutHeight = mCurriculumLayout?.getWeekDaysLayoutHeight()
            val lessonsLayoutWidth = mCurriculumLayout?.getLessonsLayoutWidth()
            val rowHeight = mCurriculumLayout?.getCurriculumInfoHeight()
            for (i in 0..(lesson_times.size) - 1) {
                if (lesson_times[i] != null) {
                    lesson_times[i]?.setTextColor(0xFF0B7079.toInt())
                    val params = lesson_times[i]?.getLayoutParams() as FrameLayout.LayoutParams
                    params.leftMargin = lessonsLayoutWidth!! + 12
                    params.topMargin = (weekDaysLayoutHeight!! + (rowHeight!!) * (i) + (rowHeight - (lesson_times[i]?.getHeight()!!)) / 2).toInt()

                }
            }
        })
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        oemBaseFragment?.oem()
    }

    /**
     * Only an OK result for request 100 that carries data is applied. It replaces the list and
     * refreshes the bubble texts, but the grid is not redrawn here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 100 && resultCode == Activity.RESULT_OK && data != null) {
            mClassInfoEntityList = data.getSerializableExtra("mClassInfoEntityList") as MutableList<ClassInfoEntity>
            updateTime() // 修改课程时间
        }
    }

    // 触摸事件的分发
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // While a bubble is shown, a touch outside both the lesson's header cell and the bubble
        // hides the bubble and is consumed. Touches inside either one return false without
        // reaching super. The cell is inset by 2 px and shrunk by 4 px, so with the layout at
        // (0,200), a header of 60, rows of 100, columns of 80 and index 1, it spans x 2..78 and y
        // 362..458.
        if (!(showningLessonTimeDialog == -1 || ev == null) && lesson_times[showningLessonTimeDialog] != null) {
            val curriculumLayoutLocation = IntArray(2)
            mCurriculumLayout?.getLocationOnScreen(curriculumLayoutLocation)
            val weekDaysLayoutHeight = mCurriculumLayout?.getWeekDaysLayoutHeight()
            val rowHeight = mCurriculumLayout?.getCurriculumInfoHeight()
            val colWidth = mCurriculumLayout?.getCurriculumInfoWidth()
            val lessonRectLeft = curriculumLayoutLocation[0] + 2
            val lessonRectTop = (curriculumLayoutLocation[1] + weekDaysLayoutHeight!! + showningLessonTimeDialog * rowHeight!! + 2).toInt()
            val offset = 2 * 2f
            val lessonRectRight = (lessonRectLeft + colWidth!! - offset).toInt()
            val lessonRectBottom = (lessonRectTop + rowHeight - offset).toInt()
            val x = ev.getRawX().toInt()
            val y = ev.getRawY().toInt()
            if (lessonRectLeft > x || lessonRectRight < x || lessonRectTop > y || lessonRectBottom < y) {
                val lessonTimeDialogLocation = IntArray(2)
                lesson_times[showningLessonTimeDialog]?.getLocationOnScreen(lessonTimeDialogLocation)
                // The bubble's hit area uses its layout-param size, not its animated scale.
                val lesson_time_dialog_params = lesson_times[showningLessonTimeDialog]?.getLayoutParams() as FrameLayout.LayoutParams
                val lessonTimeDialogLeft = lessonTimeDialogLocation[0]
                val lessonTimeDialogTop = lessonTimeDialogLocation[1]
                val lessonTimeDialogRight = lessonTimeDialogLeft + lesson_time_dialog_params.width
                val lessonTimeDialogBottom = lessonTimeDialogTop + lesson_time_dialog_params.height
                if (lessonTimeDialogLeft > x || lessonTimeDialogRight < x || lessonTimeDialogTop > y || lessonTimeDialogBottom < y) {
                    hideLessonTime(showningLessonTimeDialog)
                    return true
                } else {
                    return false
                }
            } else {
                return false
            }
        } else {
            return super.dispatchTouchEvent(ev)
        }
    }

    /**
     * Grows the bubble from alpha and scale 0 to 1 over 300 ms. The pivot is at its left edge and
     * vertical centre, so it appears to expand out of the grid.
     */
    private fun showLessonTime(lesson: Int) {
        showningLessonTimeDialog = lesson
        val va = ValueAnimator.ofFloat(0f, 1f)
        va.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator) {
                val fraction = animation.getAnimatedValue() as Float
                lesson_times[lesson]?.let {
                    if (it.visibility == View.INVISIBLE) {
                        it.setVisibility(View.VISIBLE)
                    }
                    ViewHelper.setAlpha(it, fraction)
                    ViewHelper.setPivotX(it, 0f)
                    ViewHelper.setPivotY(it, (it.measuredHeight / 2).toFloat())
                    ViewHelper.setScaleX(it, fraction)
                    ViewHelper.setScaleY(it, fraction)
                }
            }
        })
        va.setDuration(300)
        va.start()
    }

    /**
     * Reverses showLessonTime's animation. When the fraction reaches 0 the bubble is made
     * INVISIBLE, so it stops drawing until the next show.
     */
    private fun hideLessonTime(lesson: Int) {
        showningLessonTimeDialog = -1
        val va = ValueAnimator.ofFloat(1f, 0f)
        va.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator) {
                val fraction = animation.getAnimatedValue() as Float
                lesson_times[lesson]?.let {
                    ViewHelper.setAlpha(it, fraction)
                    ViewHelper.setPivotX(it, 0f)
                    ViewHelper.setPivotY(it, (it.measuredHeight / 2).toFloat())
                    ViewHelper.setScaleX(it, fraction)
                    ViewHelper.setScaleY(it, fraction)
                    if (fraction == 0f) {
                        it.setVisibility(View.INVISIBLE)
                    }
                }
            }
        })
        va.setDuration(300)
        va.start()
    }

    /**
     * 获取手表课程数据
     */
    private fun GetClassInfo() {
        // Runs the request on a new thread, sending the current device serial number as
        // "Serialnumber".
        mApiExcutor.excuteOnNewThread(Api.SHX520GetClassInfo, object : ApiAction<JSONObject?>() {
            override fun request(apiId: Int): JSONObject? {
                val params = HashMap<String, Any>()
                val Serialnumber = VellezaConfig.getCurDeviceSerialnumber()
                params.put("Serialnumber", Serialnumber)

                val json = mNetHelper.invoke(apiId, params, JSONObject::class.java, context)
                return json
            }

            override fun response(returnValue: ReturnValue<JSONObject?>) {
                _id = VellezaConfig.getCurDeviceSerialnumber()
                android.util.Log.e(TAG, "GetClassInfo() " + returnValue.isSuccess)
                // On a failed request nothing is parsed, but updateTime below still runs with
                // whatever list is present.
                if (returnValue.isSuccess) {
                    (returnValue.result as JSONObject).let {
                        try {
                            // A missing or non-integer "State" throws JSONException. That leaves
                            // state and the switch unchanged, and parsing of the lesson array
                            // still goes ahead.
                            state = it.getInt("State")

                            sv_switch?.let {
                                // Only 1 turns the switch on; 0 and any other value show it off.
                                when (state) {
                                    0 -> it.setSwitchStatus(false)
                                    1 -> it.setSwitchStatus(true)
                                    else -> it.setSwitchStatus(false)
                                }
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }

                        var array = it.optJSONArray("SHX520_ClassInfoEntity")
                        array?.let {
                            val bs = JSONHelper.parseArray(it, ClassInfoEntity::class.java) as Array<ClassInfoEntity>
                            // An empty server array keeps the current list, such as the eight
                            // placeholders.
                            if (bs.isNotEmpty()) {
                                mClassInfoEntityList = bs.toMutableList()
                            }
                        }
                        mClassInfoEntityList?.let {
                            it.let {
                                val curriculumList = convertToCurriculumInfo(mClassInfoEntityList!!)
                                mCurriculumLayout?.setData(curriculumList)
                                mCurriculumLayout?.notifDataChanaged()
                            }
                        }
                    }
                }
                updateTime() // 修改课程时间
            }
        }, null)
    }

    /**
     * 提交课程数据
     */
    fun setClassInfoEntity() {
        // Posts the whole timetable, not just the changed cells.
        mApiExcutor.excuteOnNewThread(Api.SHX520SetClassInfo, object : ApiAction<String?>() {
            override fun request(apiId: Int): String? {
                val obj = JSONObject()
                try {
                    obj.put("_id", _id)
                    obj.put("Data", Date())
                    obj.put("State", state)
                    val mArrayClassInfoEntity = JSONArray()
                    // If the list is null, the "SHX520_ClassInfoEntity" key is left out entirely.
                    mClassInfoEntityList?.let { mClassInfoEntityList ->
                        for (bean in mClassInfoEntityList) {
                            logger.e(TAG, "添加课程表 bean=" + bean.toString())
                            mArrayClassInfoEntity.put(JSONObject(JSONHelper.toComplexJSON(bean)))
                        }
                        obj.put("SHX520_ClassInfoEntity", mArrayClassInfoEntity)
                    }

                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                // The request body is built by string concatenation as {"entity":{...}}.
                val postjson = "{\"entity\":" + obj.toString() + "}"

                val response = mNetHelper.invoke(apiId, postjson, String::class.java, context)
                return response
            }

            override fun response(returnValue: ReturnValue<String?>) {
                (context as BaseActivity).dismissProgressDialog()
                if (returnValue.isSuccess) {
                    logger.d("setClassInfoEntity", Thread.currentThread())
                    // On success the grid is rebuilt from the list so it matches what was saved.
                    mCurriculumLayout?.clearAddButton()
                    ToastUtil.show(context, R.string.tips_data_operation_success)

                    var curriculumList: List<CurriculumInfo>? = null
                    mClassInfoEntityList?.let {
                        curriculumList = convertToCurriculumInfo(mClassInfoEntityList!!)
                        mCurriculumLayout?.setData(curriculumList)
                        mCurriculumLayout?.notifDataChanaged()
                    }
                } else {
                    ToastUtil.show(context, R.string.tips_data_operation_fail)
                }
            }
        }, null)
    }

    /**
     * Looks up getD1..getD7 once, then emits seven cells per entity in lesson-major order, so a
     * cell's index is lesson*7 + weekday. For lesson 2 and weekday 3 that is index 17, whose name
     * comes from getD4. It also resets each entity's name to its row number plus one. Any
     * exception, including a null day value failing the String cast, makes it return null.
     */
    private fun convertToCurriculumInfo(mClassInfoEntityList: List<ClassInfoEntity>): MutableList<CurriculumInfo>? {
        var curriculumInfoList: MutableList<CurriculumInfo>? = null
        try {
            curriculumInfoList = ArrayList()
            val methodD1toD7 = arrayOfNulls<java.lang.reflect.Method>(7)
            for (i in 0..7 - 1) {
                methodD1toD7[i] = ClassInfoEntity::class.java.getMethod("getD" + (i + 1))
            }
            for (lesson in mClassInfoEntityList.indices) {
                val entity = mClassInfoEntityList[lesson]
                entity.setName((lesson + 1).toString())
                for (weekday in 0..7 - 1) {
                    val ans = methodD1toD7[weekday]?.invoke(entity) as String
                    val item = CurriculumInfo()
                    item.lesson = lesson
                    item.name = ans
                    item.weekday = weekday
                    curriculumInfoList.add(item)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
        return curriculumInfoList
    }

    /**
     * Writes each lesson's start and end into its bubble. A start of 8:05 and an end of 8:50 give
     * "08:05 ~ 08:50".
     */
    private fun updateTime() {
        mClassInfoEntityList?.let {
            for (lesson in mClassInfoEntityList!!.indices) {
                val entity = mClassInfoEntityList!![lesson]
                lesson_times[lesson]?.let {
                    it.setText(String.format("%02d:%02d ~ %02d:%02d", entity.getStart_H(), entity.getStart_M(), entity.getEnd_H(), entity.getEnd_M()))
                }
            }
        }

    }

    /**
     * Dialog for renaming the tapped course. It shows a time range from the first cell's lesson
     * start to the last cell's lesson end, and its OK button writes the new name into every cell.
     */
    private inner class MyDialog(internal var context: Context, internal var list: List<CurriculumLayout.CurriculumInfo>) : Dialog(context, R.style.dialog), View.OnClickListener {

        var data: MutableList<ClassInfoEntity>? = null
        var btn_ok: StatedButton? = null
        var btn_delete: StatedButton? = null
        private var tv_time: TextView? = null
        private var et_name: EditText? = null

        override fun onCreate(savedInstanceState: Bundle?) {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            super.onCreate(savedInstanceState)
            setContentView(R.layout.dialog_curriculuminfo)
            btn_delete = findViewById<View>(R.id.btn_delete) as StatedButton
            btn_ok = findViewById<View>(R.id.btn_ok) as StatedButton
            tv_time = findViewById<View>(R.id.tv_time) as TextView
            et_name = findViewById<View>(R.id.et_name) as EditText


            // Collects the entity of each cell's lesson in list order. Cells in lessons 1 and 2
            // with times 08:00-08:45 and 08:55-09:40 show "08:00 ~ 09:40".
            data = ArrayList()
            data?.let {
                for (ci in list) {
                    mClassInfoEntityList?.let {
                        if (!it.isEmpty()) {
                            mClassInfoEntityList!!.get(ci.lesson)?.let { entity ->
                                data?.add(entity)
                            }
                        }
                    }
                }
                if (!it.isEmpty()) {
                    val firstClassInfoEntity = data!![0]
                    val lastClassInfoEntity = data!![data!!.size - 1]
                    // A start or end hour of 0 counts as unset. The time line is then hidden, and
                    // its height is cut to 10 px so the dialog shrinks.
                    if (firstClassInfoEntity.start_H > 0 && lastClassInfoEntity.end_H > 0) {
                        tv_time?.setText(String.format("%02d:%02d ~ %02d:%02d", firstClassInfoEntity.getStart_H(), firstClassInfoEntity.getStart_M(), lastClassInfoEntity.getEnd_H(), lastClassInfoEntity.getEnd_M()))
                    } else {
                        tv_time?.setVisibility(View.INVISIBLE)
                        tv_time?.getLayoutParams()?.height = 10;
                    }


                } else {
                    tv_time?.setVisibility(View.INVISIBLE)
                    tv_time?.getLayoutParams()?.height = 10;
                }

            }

            // The name field is prefilled from the first tapped cell.
            et_name?.setText(list.get(0).name)
            btn_ok?.setOnClickListener(this)
            btn_delete?.setOnClickListener(this)
            setCancelable(true)
        }

        /**
         * OK with a non-empty name updates every tapped cell's entity and redraws the grid
         * locally, but it does not submit. Saving needs the submit button, the switch or a delete.
         * btn_delete only closes the dialog.
         */
        override fun onClick(v: View) {
            when (v.getId()) {
                R.id.btn_ok -> {
                    val name = et_name?.getText().toString()
                    if (!TextUtils.isEmpty(name)) {
                        mClassInfoEntityList?.let {
                            for (ci in list) {
                                val c = it.get(ci.lesson)
                                ci.name = name
                                modClassInfoEntity(c, ci)
                                it.set(ci.lesson, c)
                            }
                            val curriculumList = convertToCurriculumInfo(it)
                            mCurriculumLayout?.setData(curriculumList)
                            mCurriculumLayout?.notifDataChanaged()
                        }
                        dismiss()
                    } else {
                        ToastUtil.show(context, R.string.tips_name_not_be_null)
                    }

                }
                R.id.btn_delete -> {
                    dismiss()
                }
            }
        }
    }

    /**
     * Finds setD<weekday+1>(String) by reflection, so weekday 0 maps to setD1, and stores the
     * cell's name in that day. If the lookup or the call fails, the error is printed and the
     * entity stays unchanged.
     */
    fun modClassInfoEntity(ci: ClassInfoEntity?, c: CurriculumLayout.CurriculumInfo) {
        try {
            var m: java.lang.reflect.Method? = null
            m = ClassInfoEntity::class.java.getMethod("setD" + (c.weekday + 1), String::class.java)
            try {
                m.invoke(ci, c.name)
            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
            } catch (e: IllegalAccessException) {
                e.printStackTrace()
            } catch (e: InvocationTargetException) {
                e.printStackTrace()
            }

        } catch (e: NoSuchMethodException) {
            e.printStackTrace()
        }

    }
}
