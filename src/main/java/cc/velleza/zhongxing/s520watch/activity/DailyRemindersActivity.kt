/*
 * Shows the current device's daily reminders, lets the user add, edit, switch and delete them, and
 * sends the whole list back to the server. onRefresh loads the list, and the adapter keeps only
 * usable entries and wraps each row in a swipe menu. Tapping a row or the add button opens
 * EditDailyRemindersActivity, with nextIndex recording the target slot, and onActivityResult
 * writes the returned entity into that slot locally. setDailyReminders submits the adapter's
 * entire list, and flag tells it and its callback whether this is a save (1) or a delete (0).
 */
package cc.velleza.zhongxing.s520watch.activity

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView

import cc.velleza.zhongxing.s520watch.R
import cc.velleza.zhongxing.s520watch.config.Api
import cc.velleza.zhongxing.s520watch.config.ApiAction
import cc.velleza.zhongxing.s520watch.config.VellezaConfig
import cc.velleza.zhongxing.s520watch.entity.ReturnValue
import cc.velleza.zhongxing.s520watch.entity.SHX520Alarmclock
import cc.velleza.zhongxing.s520watch.utils.HttpCallback
import cc.velleza.zhongxing.s520watch.utils.JSONHelper
import cc.velleza.zhongxing.s520watch.utils.ScreenUtils
import cc.velleza.zhongxing.s520watch.utils.ToastUtil
import cc.velleza.zhongxing.s520watch.view.SlideSwitch
import cc.velleza.zhongxing.s520watch.view.StatedButton
import cc.velleza.zhongxing.s520watch.view.SwipeMenuBuilder

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.weavey.loading.lib.LoadingLayout

import retrofit2.Call

class DailyRemindersActivity : BaseListActivity(), SlideSwitch.SlideListener {

    /**
     * Slot in the adapter data that the next edit result fills; a value equal to the list size
     * means append.
     */
    internal var nextIndex = 0
    /**
     * 0 for delete, 1 for save; the response callback reads it again, so a change made while a
     * request is in flight alters which toast and branch run.
     */
    internal var flag = 0

    /**
     * Title bar add button, hidden whenever the list holds 8 or more entries.
     */
    var btn_add: View? = null

    private val mAdapter = object : BaseQuickAdapter<SHX520Alarmclock.SHX520AlarmClockEntity, BaseViewHolder>(R.layout.list_item_daily_reminders) {

        //标记下一个itemView是否由布局inflate而来,需要包裹侧滑菜单
        private var isInflatedItemView: Boolean = false

        // Marks that the next createBaseViewHolder(View) call receives a freshly inflated row, so
        // only views that came through this overload get wrapped.
        override fun createBaseViewHolder(parent: ViewGroup, layoutResId: Int): BaseViewHolder {
            isInflatedItemView = true
            return super.createBaseViewHolder(parent, layoutResId)
        }

        // Clears the mark, wraps the row in a swipe menu, hides left_menu and right_menu_2 so only
        // right_menu_1 (delete) remains, and copies the row's layout params onto the wrapper so
        // the row keeps its size.
        override fun createBaseViewHolder(itemView: View): BaseViewHolder {
            var temp = itemView
            if (isInflatedItemView) {

                // Read before building, because the wrapper replaces the row as the holder's root
                // view.
                val lp = itemView.layoutParams
                isInflatedItemView = false
                val builder = SwipeMenuBuilder().setContentView(itemView).build()
                builder.setVisibility(R.id.left_menu, false)
                builder.setVisibility(R.id.right_menu_2, false)
                temp = builder.swipeMenuLayout
                temp.layoutParams = lp
            }
            return super.createBaseViewHolder(temp)
        }


        // Keeps only entries whose isUseable is true and switches the loading layout to Empty or
        // Success. For example, 8 returned slots with 3 usable give 3 rows. A null list throws at
        // the !! operator.
        override fun setNewData(data: List<SHX520Alarmclock.SHX520AlarmClockEntity>?) {
            var list = ArrayList<SHX520Alarmclock.SHX520AlarmClockEntity>()
            for (entity in data!!) {
                if (entity.isUseable)
                    list.add(entity)
            }
            findViewById<LoadingLayout>(R.id.mLoadingLayout).setStatus(if (list.isEmpty()) LoadingLayout.Empty else LoadingLayout.Success)
            super.setNewData(list)
        }

        override fun convert(helper: BaseViewHolder, item: SHX520Alarmclock.SHX520AlarmClockEntity) {
            SwipeMenuBuilder.getSwipeMenuBuilder(helper.itemView)
                    //删除
                    .setOnClickListener(R.id.right_menu_1, View.OnClickListener {
                        // The row's position is looked up at click time rather than at bind time,
                        // so it still matches after earlier removals shift the list.
                        flag = 0
                        setDailyReminders(data.indexOf(item))
                    })

            // Captured at bind time; used for the divider and as nextIndex when the row is tapped.
            val indexOf = data.indexOf(item)

            // Two-digit fields, so h=7 and s=5 show as "07:05".
            val s = String.format("%02d:%02d", item.h, item.s)
            helper.setText(R.id.tv_time, s)
            helper.setText(R.id.tv_remark, item.remork)
            val slideSwitch = helper.getView<SlideSwitch>(R.id.switch_daily_reminders)
            //加载时不触发toggled 回调
            slideSwitch.setStateWithoutNoListener(item.mode != 0)
            // The tag carries the entity so toggled can change its mode in place; any nonzero mode
            // shows as on.
            slideSwitch.tag = item
            slideSwitch.setSlideListener(this@DailyRemindersActivity)
            //处理最后一个item的分割线位置 16 -> -1
            val id_line = helper.getView<View>(R.id.id_line)
            val marginLayoutParams = id_line.layoutParams as ViewGroup.MarginLayoutParams
            marginLayoutParams.leftMargin = if (indexOf == data.size - 1) -1 else ScreenUtils.dip2px(context, 16)
            //点击条目进入编辑
            helper.getView<View>(R.id.content).setOnClickListener {
                // Operate 0 tells the editor this is an existing entry; the result lands in
                // onActivityResult.
                nextIndex = indexOf
                val intent = Intent(context, EditDailyRemindersActivity::class.java)
                intent.putExtra(EditDailyRemindersActivity.CurDailyReminders, item)
                intent.putExtra(EditDailyRemindersActivity.Operate, 0)
                startActivityForResult(intent, 1)
            }

        }
    }

    /**
     * Sets up the title (removing literal backslash-n sequences from the string), the add button,
     * the list and a save footer, then starts the first load.
     */
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        (findViewById<TextView>(R.id.textView_title)).text = getString(R.string.daily_reminders).replace("\\n", "")
        // The add icon is sized 24dp square, with the height copied from the width.
        findViewById<ImageButton>(R.id.imageButton_setting).setImageResource(R.drawable.icon_add)
        findViewById<ImageButton>(R.id.imageButton_setting).layoutParams.width = ScreenUtils.dip2px(context, 24)
        findViewById<ImageButton>(R.id.imageButton_setting).layoutParams.height = findViewById<ImageButton>(R.id.imageButton_setting).layoutParams.width
        findViewById<ImageButton>(R.id.imageButton_setting).setOnClickListener {
            //新增条目的索引为当前条数
            nextIndex = if (mAdapter.data == null) 0 else mAdapter.data.size
            // An empty entity with Operate 1 marks a new reminder.
            val intent = Intent(context, EditDailyRemindersActivity::class.java)
            intent.putExtra(EditDailyRemindersActivity.CurDailyReminders, SHX520Alarmclock.SHX520AlarmClockEntity())
            intent.putExtra(EditDailyRemindersActivity.Operate, 1)
            startActivityForResult(intent, 1)
        }

        // Placeholder image shown when no usable reminders exist.
        setLoadingLayoutEmpty(R.drawable.reminder_placehold)

        findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager = LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.mRecyclerView).itemAnimator = DefaultItemAnimator()
        mAdapter.bindToRecyclerView(findViewById<View>(R.id.mRecyclerView) as RecyclerView)

        //底部保存按钮
        val layout = FrameLayout(this)
        // Footer container that holds the save button below the last row.
        layout.layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT)

        val save = StatedButton(this)
        // 48dp tall, with 36dp top, 64dp side and 16dp bottom margins.
        val params = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, ScreenUtils.dip2px(this, 48))
        params.topMargin = ScreenUtils.dip2px(this, 36)
        params.leftMargin = ScreenUtils.dip2px(this, 64)
        params.bottomMargin = ScreenUtils.dip2px(this, 16)
        params.rightMargin = params.leftMargin
        params.gravity = Gravity.CENTER_HORIZONTAL
        save.layoutParams = params
        save.setText(R.string.save)
        val drawable = GradientDrawable()
        drawable.shape = GradientDrawable.RECTANGLE
        // Rounded 5dp rectangle filled with the primary color.
        drawable.cornerRadius = ScreenUtils.dip2px(this@DailyRemindersActivity, 5).toFloat()
        drawable.setColor(resources.getColor(R.color.colorPrimary))
        save.setBackgroundDrawable(drawable)
        layout.addView(save)
        mAdapter.addFooterView(layout)

        btn_add = findViewById<View>(R.id.imageButton_setting)
        // Stays hidden until a load response decides its visibility.
        btn_add?.visibility = View.INVISIBLE
        save.setOnClickListener {
            // Saves the whole list; the index argument is ignored because flag is 1.
            flag = 1
            setDailyReminders(0)
        }
        onRefresh()
    }

    /**
     * Only RESULT_OK with data is handled, whatever the request code. With 3 entries, add sets
     * nextIndex 3, so the entity is appended; editing row 1 replaces index 1. Changes stay local
     * until save is tapped.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (Activity.RESULT_OK == resultCode && data != null) {
            val entity = data.getSerializableExtra(EditDailyRemindersActivity.CurDailyReminders) as SHX520Alarmclock.SHX520AlarmClockEntity
            flag = data.getIntExtra(EditDailyRemindersActivity.Operate, 0)
            // The cast holds because setNewData stores an ArrayList.
            val reminders = mAdapter.data as ArrayList<SHX520Alarmclock.SHX520AlarmClockEntity>
            if (reminders.size == nextIndex) {
                //新增的条目追加到集合末尾
                reminders.add(entity)
            } else {
                reminders[nextIndex] = entity
            }
            // Re-runs the usable filter and refreshes the empty state and dividers.
            mAdapter.setNewData(reminders)

            ToastUtil.show(context, "日常提醒已更新")
            // Hides the add button at 8 or more entries, e.g. 8 hides it and 7 shows it.
            btn_add?.visibility = if (mAdapter.data != null && mAdapter.data.size >= 8) View.INVISIBLE else View.VISIBLE
        }
    }

    /**
     * Sends the adapter's current list to the server. For a delete, the row is removed first and
     * restored if the server does not confirm.
     */
    private fun setDailyReminders(deleteIndex: Int) {
        //删除时先从本地移除,提交失败再恢复
        var entity : SHX520Alarmclock.SHX520AlarmClockEntity? = null
        // The removed entity is kept so the failure branch can put it back.
        if (flag == 0) {
            entity = mAdapter.data[deleteIndex]
            mAdapter.data.removeAt(deleteIndex)
        }

        // Stopped at the start of the response callback.
        context.showProgressDialog(R.string.on_load_data_wait)
        mApiExcutor.excuteWithRetrofit(Api.SHX5200SetAlarmclock_V2, object : ApiAction<Any>() {
            override fun request(api: String?, service: Class<*>?, callback: HttpCallback<*>?): Call<*> {
                callback?.setResultParseSetting(false, String::class.java)
                val alarmclock = SHX520Alarmclock()
                alarmclock._id = VellezaConfig.getCurDeviceSerialnumber()
                val shx520AlarmClockEntities = mAdapter.data
                // An empty list gets one blank entity, so the payload is never empty; it is added
                // to the adapter's own data list.
                if (shx520AlarmClockEntities.size == 0) {
                    val entity = SHX520Alarmclock.SHX520AlarmClockEntity()
                    entity.remork = ""
                    shx520AlarmClockEntities.add(entity)
                }
                alarmclock.SHX520AlarmClockEntity = shx520AlarmClockEntities
                // The serialized object is wrapped under the SHX520AlarmClock key.
                val s = "{\"SHX520AlarmClock\":" + JSONHelper.toComplexJSON(alarmclock) + "}"
                return mNetHelper.invoke(api, false, s, service, callback)
            }

            override fun response(returnValue: ReturnValue<Any>?) {
                context.stopProgressDialog()
                if (returnValue != null) {
                    // Success is decided by comparing the result with a fixed text, not by
                    // isSuccess.
                    if ("命令提交成功" == returnValue.result) {
                        ToastUtil.showToastCenter(context, if (flag == 1) R.string.tips_save_success else R.string.tips_delete_success)
                        if (flag == 0) {
                            // The row is already gone locally; this re-filters and updates the
                            // empty state and dividers.
                            mAdapter.setNewData(mAdapter.data)
                        }
                        btn_add?.visibility = if (mAdapter.data != null && mAdapter.data.size >= 8) View.INVISIBLE else View.VISIBLE
                    } else {
                        if (flag == 0) {
                            //删除失败,把条目放回原位置
                            if (deleteIndex == mAdapter.data.size) {
                                mAdapter.addData(entity!!)
                            } else {
                                mAdapter.addData(deleteIndex, entity!!)
                            }
                        }
                        btn_add?.visibility = if (mAdapter.data != null && mAdapter.data.size >= 8) View.INVISIBLE else View.VISIBLE

                        ToastUtil.showToastCenter(context, R.string.tips_data_operation_fail)
                    }

                }
            }
        })
    }

    /**
     * Fetches the reminders for the current serial number. The refresh spinner stops on success,
     * failure and error alike, and a failed result shows the empty state with the add button
     * visible.
     */
    override fun onRefresh() {
        mApiExcutor.excuteWithRetrofit(Api.SHX520Getalarmclock, object : ApiAction<Any>() {
            override fun request(api: String?, service: Class<*>?, callback: HttpCallback<*>?): Call<*> {
                callback?.setResultParseSetting(false, SHX520Alarmclock::class.java)
                return mNetHelper.invoke(api, false, "{'Serialnumber':'" + VellezaConfig.getCurDeviceSerialnumber() + "'}", service, callback)
            }

            // Network errors show the error state instead of the empty one.
            override fun onError(e: Throwable) {
                findViewById<LoadingLayout>(R.id.mLoadingLayout).setStatus(LoadingLayout.Error)
                findViewById<SwipeRefreshLayout>(R.id.mRefreshLayout).isRefreshing = false
            }

            override fun response(returnValue: ReturnValue<Any>?) {
                findViewById<SwipeRefreshLayout>(R.id.mRefreshLayout).isRefreshing = false
                if (returnValue != null) {
                    if (returnValue.isSuccess) {
                        val node = returnValue.result as SHX520Alarmclock
                        val shx520AlarmClockEntity = node.SHX520AlarmClockEntity
                        mAdapter.setNewData(shx520AlarmClockEntity)
                        btn_add?.visibility = if (mAdapter.data != null && mAdapter.data.size >= 8) View.INVISIBLE else View.VISIBLE
                    } else {
                        btn_add?.visibility = View.VISIBLE
                        findViewById<LoadingLayout>(R.id.mLoadingLayout).setStatus(LoadingLayout.Empty)
                    }

                }
            }
        })
    }

    /**
     * Updates the entry's mode in place (1 on, 0 off); the change reaches the server only when the
     * list is saved.
     */
    override fun toggled(v: View, isOpen: Boolean) {
        val entity = v.tag as SHX520Alarmclock.SHX520AlarmClockEntity
        entity.mode = if (isOpen) 1 else 0
    }

}
