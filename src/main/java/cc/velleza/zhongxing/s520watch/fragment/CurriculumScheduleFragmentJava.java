/*
 * Shows and edits a weekly class timetable of eight lesson rows by seven weekdays for the current
 * device, loaded from the server and saved back to it. GetClassInfo fetches the schedule and
 * switch state into mClassInfoEntityList, the list every other method reads and changes.
 * convertToCurriculumInfo turns that list into cells for CurriculumLayout, and updateTime writes
 * each row's start and end time onto the lesson time bubbles. Name edits from MyDialog, deletions
 * by long press and switch toggles change the list, and then setClassInfoEntity posts the whole
 * list back. Tapping a lesson number animates its time bubble in or out, and tapping the bubble
 * opens UpdateCurriculumTimeActivity, whose result replaces the list.
 */
package cc.velleza.zhongxing.s520watch.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.velleza.zhongxing.s520watch.R;
import cc.velleza.zhongxing.s520watch.activity.UpdateCurriculumTimeActivity;
import cc.velleza.zhongxing.s520watch.config.Api;
import cc.velleza.zhongxing.s520watch.config.ApiAction;
import cc.velleza.zhongxing.s520watch.config.VellezaConfig;
import cc.velleza.zhongxing.s520watch.entity.ClassInfoEntity;
import cc.velleza.zhongxing.s520watch.entity.ReturnValue;
import cc.velleza.zhongxing.s520watch.utils.JSONHelper;
import cc.velleza.zhongxing.s520watch.utils.ScreenUtils;
import cc.velleza.zhongxing.s520watch.utils.StringUtil;
import cc.velleza.zhongxing.s520watch.utils.ToastUtil;
import cc.velleza.zhongxing.s520watch.view.CurriculumLayout;
import cc.velleza.zhongxing.s520watch.view.CurriculumLayout.CurriculumInfo;
import cc.velleza.zhongxing.s520watch.view.StatedButton;
import cc.velleza.zhongxing.s520watch.view.SwitchView;

import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for both the lesson number buttons and the time bubbles, telling them apart by
 * view id in onClick.
 */
public class CurriculumScheduleFragmentJava extends BaseFragment implements View.OnClickListener {

    private TextView textView_title;
    private TextView tv_month;
    private View mBg;
    /**
     * One entity per lesson row, index 0 to 7, each holding seven day names read and written by
     * reflection through getD1..getD7 and setD1..setD7, plus start and end hour and minute; it is
     * replaced whole after a fetch or a time edit.
     */
    private List<ClassInfoEntity> mClassInfoEntityList;
    private CurriculumLayout mCurriculumLayout;

    /**
     * Lesson number buttons and their time bubbles share an index: lessons[i] and lesson_times[i]
     * both belong to lesson row i, and the tag set on each is that same i.
     */
    private Button[] lessons = new Button[8];
    private StatedButton[] lesson_times = new StatedButton[8];
    private LinearLayout layout_switch;
    private SwitchView sv_switch;
    /**
     * Switch value sent as "State": 1 when the switch is on, 0 when off.
     */
    private int state;
    private ImageButton imageButton_switch_return;
    /**
     * Holds the current device serial number once GetClassInfo has answered; it is sent as "_id"
     * on save.
     */
    private String _id;
    /**
     * Index of the lesson whose time bubble is showing, or -1 when none is; onClick and
     * dispatchTouchEvent both branch on it.
     */
    private int showningLessonTimeDialog = -1;

    /**
     * The return button and the text beside the switch are hidden, and the switch drives the
     * schedule state.
     */
    public void initNavBar(View view) {// 主布局的标题栏
        super.initNavBar(view);
        textView_title = (TextView) view.findViewById(R.id.textView_switch);
        TextView tv_switch = (TextView) view.findViewById(R.id.tv_switch);
        layout_switch = (LinearLayout) view.findViewById(R.id.layout_firewall);
        layout_switch.setVisibility(View.VISIBLE);
        textView_title.setText(R.string.function_syllabus);
        tv_switch.setText("");
        imageButton_switch_return = (ImageButton) view.findViewById(R.id.ib_toback);
        imageButton_switch_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doReturn();
            }
        });
        imageButton_switch_return.setVisibility(View.GONE);
        sv_switch = (SwitchView) view.findViewById(R.id.sv_switch);
        view.findViewById(R.id.tv_switch).setVisibility(View.GONE);
        sv_switch.setOnSwitchChangeListener(new SwitchView.OnSwitchChangeListener() {
            @Override
            public void onSwitchChanged(View view, boolean isSelect) {
                // Each toggle saves at once: the whole list is re-sent with the new state, not
                // just the flag.
                if (isSelect) {
                    CurriculumScheduleFragmentJava.this.state = 1;
                } else {
                    CurriculumScheduleFragmentJava.this.state = 0;
                }
                setClassInfoEntity();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initPreviousPage();
        rootView = inflater.inflate(R.layout.fragment_curriculumschedule, null);
        mCurriculumLayout = (CurriculumLayout) rootView.findViewById(R.id.mCurriculumLayout);
        mBg = rootView.findViewById(R.id.bg);
        tv_month = (TextView) rootView.findViewById(R.id.tv_month);
        lessons[0] = (Button) rootView.findViewById(R.id.tv_lesson0);
        lessons[1] = (Button) rootView.findViewById(R.id.tv_lesson1);
        lessons[2] = (Button) rootView.findViewById(R.id.tv_lesson2);
        lessons[3] = (Button) rootView.findViewById(R.id.tv_lesson3);
        lessons[4] = (Button) rootView.findViewById(R.id.tv_lesson4);
        lessons[5] = (Button) rootView.findViewById(R.id.tv_lesson5);
        lessons[6] = (Button) rootView.findViewById(R.id.tv_lesson6);
        lessons[7] = (Button) rootView.findViewById(R.id.tv_lesson7);
        lesson_times[0] = (StatedButton) rootView.findViewById(R.id.btn_lesson_time0);
        lesson_times[1] = (StatedButton) rootView.findViewById(R.id.btn_lesson_time1);
        lesson_times[2] = (StatedButton) rootView.findViewById(R.id.btn_lesson_time2);
        lesson_times[3] = (StatedButton) rootView.findViewById(R.id.btn_lesson_time3);
        lesson_times[4] = (StatedButton) rootView.findViewById(R.id.btn_lesson_time4);
        lesson_times[5] = (StatedButton) rootView.findViewById(R.id.btn_lesson_time5);
        lesson_times[6] = (StatedButton) rootView.findViewById(R.id.btn_lesson_time6);
        lesson_times[7] = (StatedButton) rootView.findViewById(R.id.btn_lesson_time7);
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH is zero-based, so January picks entry 0 of month_array and December entry
        // 11.
        tv_month.setText(context.getResources().getStringArray(R.array.month_array)[calendar.get(Calendar.MONTH)]);

        int len = lessons.length;
        for (int i = 0; i < len; i++) {
            TextView tv = lessons[i];
            StatedButton btn_lesson_time = lesson_times[i];
            // Rows are labelled 1 to 8, while the tag keeps the zero-based index that onClick
            // reads back.
            tv.setText(String.valueOf(i + 1));
            tv.setOnClickListener(this);
            btn_lesson_time.setOnClickListener(this);
            // Bubbles start fully transparent and invisible so the first showLessonTime animates
            // from 0 and matches the end state of hideLessonTime.
            ViewHelper.setAlpha(btn_lesson_time, 0f);
            btn_lesson_time.setVisibility(View.INVISIBLE);
            tv.setTag(i);
            btn_lesson_time.setTag(i);
        }
        mCurriculumLayout.setOnCurriculumClickLestener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tapped cell's tag carries the list of CurriculumInfo cells it covers;
                // MyDialog edits all of them together.
                List<CurriculumInfo> param = (List<CurriculumInfo>) view.getTag();
                new MyDialog(context, param).show();
            }
        });
        mCurriculumLayout.setOnCurriculumDeleteLestener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(final View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(context.getResources().getString(R.string.sure_delete));
                builder.setPositiveButton(context.getResources().getString(R.string.sure),
                        new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Deleting blanks the name of every covered cell through the same
                        // reflective setter used for edits, then saves the full list; the grid is
                        // redrawn only when that save succeeds.
                        List<CurriculumLayout.CurriculumInfo> info = (List<CurriculumLayout.CurriculumInfo>) view.getTag();
                        for (CurriculumLayout.CurriculumInfo tmpInfo : info) {
                            ClassInfoEntity tmpEntity = mClassInfoEntityList.get(tmpInfo.lesson);
                            tmpInfo.name = "";
                            modClassInfoEntity(tmpEntity, tmpInfo);
                            mClassInfoEntityList.set(tmpInfo.lesson, tmpEntity);
                        }
                        setClassInfoEntity();
                    }
                }).setNegativeButton(context.getResources().getString(R.string.cancel), null);
                builder.show();
                return true;
            }
        });
        // Eight blank entities fill the grid before the server answers; this happens only when no
        // list exists yet, so a rebuilt view keeps a list already loaded.
        if (mClassInfoEntityList == null) {
            mClassInfoEntityList = new ArrayList<ClassInfoEntity>(8);
            for (int i = 0; i < 8; i++) {
                ClassInfoEntity item = new ClassInfoEntity();
                mClassInfoEntityList.add(item);
            }
            List<CurriculumInfo> data = convertToCurriculumInfo(mClassInfoEntityList);
            mCurriculumLayout.setData(data);
            mCurriculumLayout.notifDataChanaged();
            updateTime();
        }
        // Posted so it runs after layout, when row heights are known; each bubble is centred on
        // its lesson row. Example: rows 120 px high and bubbles 60 px high give padding 30, so
        // bubble 3 gets topMargin 3*120+30 = 390.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                int height = lessons[0].getHeight();
                int padding = (height - lesson_times[0].getHeight()) / 2;
                int len = lesson_times.length;
                for (int i = 0; i < len; i++) {
                    lesson_times[i].setTextColor(0xff0b7079);
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) lesson_times[i].getLayoutParams();
                    params.topMargin = i * height + padding;
                }
            }
        });
        // The fetch starts last, after the listeners and the placeholder list exist, so the
        // response has views and a list to fill.
        GetClassInfo();
        return rootView;
    }

    /**
     * Writes tmpInfo.name into one day column of the entity by reflection: weekday 0 to 6 maps to
     * setD1 to setD7, so weekday 2 calls setD3. A missing setter or a failing call is printed and
     * the entity is left as it was.
     */
    private void modClassInfoEntity(ClassInfoEntity mClassInfoEntity, CurriculumInfo tmpInfo) {
        try {
            Method methodSetter = ClassInfoEntity.class.getMethod("setD" + (tmpInfo.weekday + 1), String.class);
            try {
                methodSetter.invoke(mClassInfoEntity, tmpInfo.name);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the full schedule, never a single cell: the body is {"entity": {...}} with "_id",
     * "Data" holding the current Date, "State", and one JSON object per entity from
     * JSONHelper.toComplexJSON under "SHX520_ClassInfoEntity". request runs on a new thread
     * through mApiExcutor, and response handles its result.
     */
    private void setClassInfoEntity() {
        mApiExcutor.excuteOnNewThread(Api.SHX520SetClassInfo, new ApiAction<String>() {
            @Override
            public String request(int apiCode) {
                JSONObject mJSONObject = new JSONObject();
                try {
                    mJSONObject.put("_id", _id);
                    mJSONObject.put("Data", new Date());
                    mJSONObject.put("State", state);
                    JSONArray mJSONItems = new JSONArray();
                    for (ClassInfoEntity item : mClassInfoEntityList) {
                        logger.e(TAG, "添加课程表 bean=" + item.toString());
                        JSONObject json = new JSONObject(JSONHelper.toComplexJSON(item));
                        mJSONItems.put(json);
                    }
                    mJSONObject.put("SHX520_ClassInfoEntity", mJSONItems);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String json = "{\"entity\":" + mJSONObject.toString() + "}";
                String result = mNetHelper.invoke(apiCode, json, String.class, context);
                return result;
            }

            @Override
            public void response(ReturnValue returnValue) {
                context.dismissProgressDialog();
                // On success the add button is cleared and the grid redrawn from the list; on
                // failure only a toast appears, and the list keeps the changes made before the
                // call.
                if (returnValue.isSuccess) {
                    logger.d("setClassInfoEntity", Thread.currentThread());
                    mCurriculumLayout.clearAddButton();
                    ToastUtil.show(context, R.string.tips_data_operation_success);
                    List<CurriculumInfo> data = convertToCurriculumInfo(mClassInfoEntityList);
                    mCurriculumLayout.setData(data);
                    mCurriculumLayout.notifDataChanaged();
                } else {
                    ToastUtil.show(context, R.string.tips_data_operation_fail);
                }
            }
        }, null);
    }

    /**
     * Flattens the list into one CurriculumInfo per lesson and weekday, lesson by lesson: for each
     * row j it adds the seven days in order, so the cell for lesson 2, weekday 3 sits at index
     * 2*7+3 = 17. It also renames every entity to its one-based row number and writes that onto
     * lessons[j], so the list may hold at most eight entries. Any exception is printed and null is
     * returned.
     */
    private List<CurriculumLayout.CurriculumInfo> convertToCurriculumInfo(List<ClassInfoEntity> mClassInfoEntityList) {
        try {
            List<CurriculumInfo> data = new ArrayList<CurriculumLayout.CurriculumInfo>();
            // Seven weekdays; the getters are looked up once and reused for every row.
            int len = 7;
            Method[] methodDay = new Method[len];
            for (int i = 0; i < len; i++) {
                Method method = ClassInfoEntity.class.getMethod("getD" + (i + 1));
                methodDay[i] = method;
            }

            int size = mClassInfoEntityList.size();
            for (int j = 0; j < size; j++) {//行
                ClassInfoEntity tmpEntity = mClassInfoEntityList.get(j);
                tmpEntity.setName(String.valueOf(j + 1));
                lessons[j].setText(tmpEntity.getName());
                for (int i = 0; i < len; i++) {//列
                    String classInfo = (String) methodDay[i].invoke(tmpEntity);
                    CurriculumInfo info = new CurriculumInfo();
                    info.lesson = j;
                    info.name = classInfo;
                    info.weekday = i;
                    data.add(info);
                }
            }
            return data;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Writes each row's times onto its bubble as start hour and minute, then " ~ ", then end hour
     * and minute, each part passed through StringUtil.formatToTwoNumberStr. Row i goes to
     * lesson_times[i], so the list must not be longer than eight; a null list does nothing.
     */
    private void updateTime() {
        if (mClassInfoEntityList != null) {
            for (int i = 0; i < mClassInfoEntityList.size(); i++) {
                ClassInfoEntity entity = mClassInfoEntityList.get(i);
                StatedButton btn_lesson_time = lesson_times[i];
                btn_lesson_time.setText(String.format("%s:%s ~ %s:%s",
                        StringUtil.formatToTwoNumberStr(entity.getStart_H()),
                        StringUtil.formatToTwoNumberStr(entity.getStart_M()),
                        StringUtil.formatToTwoNumberStr(entity.getEnd_H()),
                        StringUtil.formatToTwoNumberStr(entity.getEnd_M())));
            }
        }
    }


    /**
     * While a time bubble is showing, hit-tests the raw screen touch. Touches on the lesson number
     * column or on the shown bubble return false without reaching super; any other touch hides the
     * bubble and is consumed by returning true. With no bubble shown, the event goes to super.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (showningLessonTimeDialog != -1) {
            //判断是不是点击在内部
            int[] location_tv = new int[2];//构建一个两个位置的数组来保存view的位置
            lessons[0].getLocationOnScreen(location_tv);// 获取view位置
            int tv_left = location_tv[0];//再该位置加上view的宽度就是view的最后的宽度位置
            int tv_top = location_tv[1];
            int tv_right = tv_left + lessons[0].getMeasuredWidth();
            // The column box comes from the first number button: eight rows of its height plus
            // seven 1 dp gaps. Example: 100 px rows and 1 dp = 3 px give 800 + 21 = 821 px.
            int tv_bottom = tv_top + lessons[0].getMeasuredHeight()*lessons.length
                    + (lessons.length - 1) * ScreenUtils.dip2px(context, 1);
            int ev_x = (int) ev.getRawX();
            int ev_y = (int) ev.getRawY();
            if (tv_left <= ev_x && ev_x <= tv_right && tv_top <= ev_y && ev_y <= tv_bottom) {
                return false;
            }

            //判断是不是点击在内部
            lesson_times[showningLessonTimeDialog].getLocationOnScreen(location_tv);// 获取view位置
            tv_left = location_tv[0];//再该位置加上view的宽度就是view的最后的宽度位置
            tv_top = location_tv[1];
            tv_right = tv_left + lesson_times[showningLessonTimeDialog].getMeasuredWidth();
            tv_bottom = tv_top + lesson_times[showningLessonTimeDialog].getMeasuredHeight();
            if (tv_left <= ev_x && ev_x <= tv_right && tv_top <= ev_y && ev_y <= tv_bottom) {
                return false;
            }
            hideLessonTime(showningLessonTimeDialog);
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Loads the schedule for the current device serial number on a new thread, showing mBg as a
     * cover until the answer arrives.
     */
    private void GetClassInfo() {
        mBg.setVisibility(View.VISIBLE);
        mApiExcutor.excuteOnNewThread(Api.SHX520GetClassInfo, new ApiAction<JSONObject>() {
            @Override
            public JSONObject request(int apiCode) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("Serialnumber", VellezaConfig.getCurDeviceSerialnumber());
                JSONObject result = mNetHelper.invoke(apiCode, map, JSONObject.class, context);
                return result;
            }

            @Override
            public void response(ReturnValue returnValue) {
                // _id is set from the serial number whether or not the call succeeded.
                _id = VellezaConfig.getCurDeviceSerialnumber();
                Log.e(TAG, "GetClassInfo() " + returnValue.isSuccess);
                mBg.setVisibility(View.GONE);
                if (returnValue.isSuccess) {
                    JSONObject jsonObject = (JSONObject) returnValue.result;

                    try {
                        // State 1 turns the switch on; 0 and any other value turn it off. If
                        // "State" is missing, the exception is printed and state keeps its old
                        // value.
                        state = jsonObject.getInt("State");
                        if (state == 0) {
                            sv_switch.setSwitchStatus(false);
                        } else if (state == 1) {
                            sv_switch.setSwitchStatus(true);
                        } else {
                            sv_switch.setSwitchStatus(false);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    JSONArray entityArray = jsonObject.optJSONArray("SHX520_ClassInfoEntity");
                    if (entityArray != null) {
                        List<ClassInfoEntity> entityList = (List<ClassInfoEntity>) JSONHelper.parseCollection(entityArray, ArrayList.class, ClassInfoEntity.class);
                        // A missing or empty parse result keeps the current list, so the
                        // placeholder rows from onCreateView stay.
                        mClassInfoEntityList = entityList == null || entityList.size() <= 0 ? mClassInfoEntityList : entityList;
                    }
                    List<CurriculumInfo> data = convertToCurriculumInfo(mClassInfoEntityList);
                    mCurriculumLayout.setData(data);
                    mCurriculumLayout.notifDataChanaged();
                }
                // Times are refreshed even on failure, from whichever list is current.
                updateTime();
            }
        }, null);
    }


    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Marks the row as shown before animating so touches and clicks see it at once, then fades and
     * scales the bubble from 0 to 1 over 300 ms. The pivot is the left edge at mid height, so the
     * bubble grows to the right from beside the lesson number.
     */
    private void showLessonTime(final int lesson) {
        showningLessonTimeDialog = lesson;
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float value = (Float) animation.getAnimatedValue();
                if (lesson_times[lesson].getVisibility() == View.INVISIBLE) {
                    lesson_times[lesson].setVisibility(View.VISIBLE);
                }
                ViewHelper.setAlpha(lesson_times[lesson], value);
                ViewHelper.setPivotX(lesson_times[lesson], 0f);
                ViewHelper.setPivotY(lesson_times[lesson], lesson_times[lesson].getMeasuredHeight() / 2);
                ViewHelper.setScaleX(lesson_times[lesson], value);
                ViewHelper.setScaleY(lesson_times[lesson], value);
            }
        });
        animator.setDuration(300);
        animator.start();
    }

    /**
     * Clears the shown index at once, before the 300 ms fade runs, so another bubble can be opened
     * while this one shrinks. The bubble becomes invisible on the frame where the value reaches 0.
     */
    private void hideLessonTime(final int lesson) {
        showningLessonTimeDialog = -1;
        ValueAnimator animator = ValueAnimator.ofFloat(1f, 0f);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float value = (Float) animation.getAnimatedValue();
                ViewHelper.setAlpha(lesson_times[lesson], value);
                ViewHelper.setPivotX(lesson_times[lesson], 0f);
                ViewHelper.setPivotY(lesson_times[lesson], lesson_times[lesson].getMeasuredHeight() / 2);
                ViewHelper.setScaleX(lesson_times[lesson], value);
                ViewHelper.setScaleY(lesson_times[lesson], value);
                if (value == 0f) {
                    lesson_times[lesson].setVisibility(View.INVISIBLE);
                }
            }
        });
        animator.setDuration(300);
        animator.start();
    }

    /**
     * Request code 100 matches the launch from onClick; the edited list comes back whole under
     * "mClassInfoEntityList". Only the time bubbles are refreshed here, not the grid, and this
     * method sends nothing to the server.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            mClassInfoEntityList = (List<ClassInfoEntity>) data.getSerializableExtra("mClassInfoEntityList");
            updateTime();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.tv_lesson0:
            case R.id.tv_lesson1:
            case R.id.tv_lesson2:
            case R.id.tv_lesson3:
            case R.id.tv_lesson4:
            case R.id.tv_lesson5:
            case R.id.tv_lesson6:
            case R.id.tv_lesson7:
                // Tapping the open row's number closes it; tapping another number closes the open
                // bubble and shows the new one, so at most one row is recorded as shown.
                int lesson = (int) view.getTag();
                boolean isReShow = false;
                if (showningLessonTimeDialog != -1) {
                    if (showningLessonTimeDialog == lesson) {
                        isReShow = true;
                    }
                    hideLessonTime(showningLessonTimeDialog);
                    if (isReShow) {
                        return;
                    }
                }

                showLessonTime(lesson);
                break;
            case R.id.btn_lesson_time0:
            case R.id.btn_lesson_time1:
            case R.id.btn_lesson_time2:
            case R.id.btn_lesson_time3:
            case R.id.btn_lesson_time4:
            case R.id.btn_lesson_time5:
            case R.id.btn_lesson_time6:
            case R.id.btn_lesson_time7:
                // Every time bubble opens the same editor with the whole list and the switch
                // state; request code 100 is checked in onActivityResult.
                Intent intent = new Intent(context, UpdateCurriculumTimeActivity.class);
                intent.putExtra("mClassInfoEntityList", (Serializable) mClassInfoEntityList);
                intent.putExtra("switch_state", state);
                context.startActivityForResult(intent, 100);
                break;
        }
    }

    /**
     * Edits the name of the cells in one tapped block; list holds those cells and data the entity
     * behind each, in the same order.
     */
    private class MyDialog extends Dialog implements View.OnClickListener {
        Context context;
        StatedButton btn_delete, btn_ok;
        List<CurriculumInfo> list;
        List<ClassInfoEntity> data;
        private TextView tv_time;
        private EditText et_name;

        public MyDialog(Context context, List<CurriculumInfo> param) {
            super(context, R.style.dialog);

            this.context = context;
            list = param;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            super.onCreate(savedInstanceState);
            setContentView(R.layout.dialog_curriculuminfo);
            btn_delete = (StatedButton) findViewById(R.id.btn_delete);
            btn_ok = (StatedButton) findViewById(R.id.btn_ok);
            tv_time = (TextView) findViewById(R.id.tv_time);
            et_name = (EditText) findViewById(R.id.et_name);
            data = new ArrayList<ClassInfoEntity>();
            for (CurriculumInfo item : list) {
                ClassInfoEntity tmpEntity = mClassInfoEntityList.get(item.lesson);
                data.add(tmpEntity);
            }
            // The list from the tag must hold at least one cell. The time runs from the first
            // cell's start to the last cell's end; a zero start hour on the first or end hour on
            // the last counts as unset, and the label is then hidden and squeezed to 10 px.
            ClassInfoEntity tmpEntity = data.get(0);
            ClassInfoEntity tmpEntity2 = data.get(data.size() - 1);
            if (tmpEntity.getStart_H() > 0 && tmpEntity2.getEnd_H() > 0) {
                tv_time.setText(String.format("%s:%s ~ %s:%s",
                        StringUtil.formatToTwoNumberStr(tmpEntity.getStart_H()),
                        StringUtil.formatToTwoNumberStr(tmpEntity.getStart_M()),
                        StringUtil.formatToTwoNumberStr(tmpEntity2.getEnd_H()),
                        StringUtil.formatToTwoNumberStr(tmpEntity2.getEnd_M())));
            } else {
                tv_time.setVisibility(View.INVISIBLE);
                tv_time.getLayoutParams().height = 10;
            }
            // The field starts with the first cell's name.
            et_name.setText(list.get(0).name);
            btn_ok.setOnClickListener(this);
            btn_delete.setOnClickListener(this);
            this.setCancelable(true);
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                // Delete only closes the dialog; clearing cells is done by the long press set up
                // in onCreateView.
                case R.id.btn_delete:
                    dismiss();
                    break;
                case R.id.btn_ok:
                    String string = et_name.getText().toString();
                    // An empty name is refused with a toast, and the dialog stays open.
                    if (TextUtils.isEmpty(string)) {
                        ToastUtil.show(context, R.string.tips_name_not_be_null);
                        return;
                    }
                    // Changes go into the local list and grid, and the whole schedule is then
                    // saved to the server.
                    for (CurriculumInfo tmpInfo : list) {
                        ClassInfoEntity tmpEntity = mClassInfoEntityList.get(tmpInfo.lesson);
                        tmpInfo.name = string;
                        modClassInfoEntity(tmpEntity, tmpInfo);
                        mClassInfoEntityList.set(tmpInfo.lesson, tmpEntity);
                    }
                    List<CurriculumInfo> data = convertToCurriculumInfo(mClassInfoEntityList);
                    mCurriculumLayout.setData(data);
                    mCurriculumLayout.notifDataChanaged();
                    setClassInfoEntity();
                    dismiss();
                    break;
            }
        }
    }
}
