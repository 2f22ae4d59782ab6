/*
 * Edits one daily reminder that the caller passes in as a serialized extra, along with an operate
 * code. onCreate fills the hour wheel (00–23), the minute wheel (00–59) and the remark field from
 * that entity. The right-hand title button writes the edited values back into the same entity. It
 * then returns the entity and the unchanged operate code with RESULT_OK, so the meaning of operate
 * is left to the caller.
 */
package cc.velleza.zhongxing.s520watch.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import cc.velleza.zhongxing.s520watch.R
import cc.velleza.zhongxing.s520watch.entity.SHX520Alarmclock
import cc.velleza.zhongxing.s520watch.utils.ToastUtil
import com.aigestudio.wheelpicker.WheelPicker
import java.io.Serializable

class EditDailyRemindersActivity : BaseActivity() {

    private var mDailyReminders: SHX520Alarmclock.SHX520AlarmClockEntity? = null
    private var operate = 0

    override fun initViews() {
    }

    override fun registerListeners() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_edit_daily_reminders)

        findViewById<TextView>(R.id.textView_title).setText(R.string.set_daily_reminders)
        findViewById<ImageButton>(R.id.imageButton_setting).setVisibility(View.GONE)
        findViewById<TextView>(R.id.id_tvRight).setVisibility(View.VISIBLE)
        findViewById<TextView>(R.id.id_tvRight).setText(R.string.complete)
        findViewById<TextView>(R.id.id_tvRight).setTextColor(Color.WHITE)
        findViewById<TextView>(R.id.id_tvRight).setTextSize(16.0f)

        findViewById<TextView>(R.id.id_tvRight).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val txt = findViewById<EditText>(R.id.et_remark).text.toString()

                // Trimming makes a remark of only spaces count as empty, which shows a toast and
                // returns nothing.
                var remark = txt.trim();
                if (TextUtils.isEmpty(remark)) {
                    ToastUtil.show(context, R.string.tips_daily_reminders_not_be_null);
                    return;
                }

                //获得时间
                mDailyReminders?.let {
                    it.remork = remark;
                    it.isUseable = true;

                    // The wheel lists start at 0, so the selected position is the value itself:
                    // position 7 shows "07" and stores h = 7.
                    val h = findViewById<WheelPicker>(R.id.hour).currentItemPosition;
                    it.h = h;

                    // The minute value goes into the entity's s field.
                    val s = findViewById<WheelPicker>(R.id.min).currentItemPosition;
                    it.s = s;
                }

                val intent = Intent();
                // The same entity instance that was edited above is sent back under the same key
                // it arrived with.
                intent.putExtra(EditDailyRemindersActivity.CurDailyReminders, mDailyReminders as Serializable?)
                intent.putExtra(EditDailyRemindersActivity.Operate, operate)

                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        })

        val intent = this.intent
        mDailyReminders = intent.getSerializableExtra(CurDailyReminders) as SHX520Alarmclock.SHX520AlarmClockEntity
        // If the caller sent no operate code, it defaults to 0 and is passed back unchanged.
        operate = intent.getIntExtra(Operate, 0)
        mDailyReminders?.let {
            val hours = getNumberStringArray(0, 23)
            findViewById<WheelPicker>(R.id.hour).data = listOf(*hours)

            val mins = getNumberStringArray(0, 59)
            findViewById<WheelPicker>(R.id.min).data = listOf(*mins)

            // The stored values are used directly as positions, so h = 9 selects "09" and s = 30
            // selects "30".
            findViewById<WheelPicker>(R.id.hour).selectedItemPosition = it.h;
            findViewById<WheelPicker>(R.id.min).selectedItemPosition = it.s;

            findViewById<EditText>(R.id.et_remark).setText(it.remork)
        }
    }

    /**
     * Builds the zero-padded labels for start..end inclusive, with end - start + 1 entries; for
     * example, (0, 59) gives 60 strings "00" to "59".
     */
    private fun getNumberStringArray(start: Int, end: Int): Array<String?> {
        val strings: Array<String?> = arrayOfNulls(end - start + 1)

        var i = start;
        var idx = 0;
        while (i <= end) {
            strings[idx] = String.format("%02d", i);
            idx++;
            i++;
        }

        return strings;
    }

    /**
     * These keys serve both the incoming extras and the result extras, so the caller reads the
     * result with the same names it sent.
     */
    companion object {
        val CurDailyReminders = "CurDailyReminders"
        val Operate = "Operate"
    }
}
