/*
 * Lists a device's geographic fences, one row per fence, each wrapped in a SlideView, and deletes
 * a fence through the API when its row holder is tapped. Slide events from rows go to onSlide. It
 * collapses the previously opened row and posts the new status through a Handler, which stores it
 * in curStatus after 100 ms. isEnabled reads curStatus to block row clicks while it equals 1.
 * After a successful delete, the fence is dropped from Utils.fenceList and from the adapter's
 * list, and the list is redrawn.
 */
package cc.velleza.zhongxing.s520watch.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.velleza.zhongxing.s520watch.R;
import cc.velleza.zhongxing.s520watch.config.Api;
import cc.velleza.zhongxing.s520watch.config.ApiAction;
import cc.velleza.zhongxing.s520watch.config.VellezaConfig;
import cc.velleza.zhongxing.s520watch.entity.Device_Geography;
import cc.velleza.zhongxing.s520watch.entity.ReturnValue;
import cc.velleza.zhongxing.s520watch.utils.ApiExcutor;
import cc.velleza.zhongxing.s520watch.utils.NetHelper;
import cc.velleza.zhongxing.s520watch.utils.ToastUtil;
import cc.velleza.zhongxing.s520watch.utils.Utils;
import cc.velleza.zhongxing.s520watch.view.SlideView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ElectronicfenceCheckAdapter extends BaseAdapter implements SlideView.OnSlideListener {
    /**
     * Held by reference, so the caller's list and this adapter see the same removals done in
     * delete.
     */
    private List<Device_Geography> list = null;
    private Context context = null;
    /**
     * One SlideView per created row, indexed by list position. getItem returns these views, not
     * the fence entities.
     */
    private List<SlideView> viewStore = new ArrayList<SlideView>();
    /**
     * Last slide status delivered by the handler; -1 means no slide is pending.
     */
    private int curStatus = -1;
    public ElectronicfenceCheckAdapter(List<Device_Geography> mDeviceList, Context mContext) {
        this.list = mDeviceList;
        this.context = mContext;
    }

    public void setList(List<Device_Geography> mDeviceList) {
        this.list = mDeviceList;
    }

    @Override
    public int getCount() {
        return list.size() == 0 ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return viewStore.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // Every row is disabled together while the last reported status is 1, so a tap during a
        // slide does not select a row.
        return curStatus != 1;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Besides reporting true, this resets curStatus, which re-enables rows for any later
        // isEnabled call.
        curStatus = -1;
        return true;
    }

    /**
     * The row last reported with status 2 (opened); onSlide shrinks it when a different row starts
     * sliding.
     */
    private SlideView mLastSlideViewWithStatusOn;
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            curStatus = (Integer) msg.obj;
        }
    };
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SlideView slideView = (SlideView) convertView;
        ViewHolder holder = null;
        if (slideView == null) {
            slideView = new SlideView(context);
            slideView.setContentView(LayoutInflater.from(context).inflate(R.layout.item_listview_electronicfence, null));
            slideView.setOnSlideListener(this);
            holder = new ViewHolder();
            holder.textView_electronicfence_name = (TextView) slideView.findViewById(R.id.textview_electronicfence_name);
            holder.textView_electronicfence_type = (TextView) slideView.findViewById(R.id.textview_electronicfence_type);
            slideView.setTag(holder);
            // A row built here is appended, so its index in viewStore matches the position only
            // while rows are created in position order.
            viewStore.add(slideView);// 把生成的对象添加到集合
        } else {
            if (position >= 0 && position < viewStore.size())
                viewStore.set(position, slideView);// 把原来的slideview替换掉
            holder = (ViewHolder) convertView.getTag();
        }

        RelativeLayout itemParent = (RelativeLayout) slideView.findViewById(R.id.holder);
        // The click listener reads this tag back as the list index to delete, so it must be
        // refreshed on every bind of a recycled row.
        itemParent.setTag(position);
        itemParent.setOnClickListener(mItemOnDeleteClickListener);
        // A recycled view may still be slid open from its previous position; collapsing it keeps
        // the new row closed.
        slideView.shrink();

        String name = list.get(position).getName();
        int type = list.get(position).getType();

        holder.textView_electronicfence_name.setText(name);
        // Type 0 shows the enter warning and 1 the leave warning; any other value, for example 2,
        // shows the combined enter-and-leave text.
        if (type == 0) {
            holder.textView_electronicfence_type.setText(this.context.getResources().getString(R.string.enter_warn));
        } else if (type == 1) {
            holder.textView_electronicfence_type.setText(this.context.getResources().getString(R.string.leave_warn));
        } else {
            holder.textView_electronicfence_type.setText(this.context.getResources().getString(R.string.enter_leave_warn));
        }

        return slideView;
    }

    @Override
    public void onSlide(View view, int status) {
        if (mLastSlideViewWithStatusOn != null && mLastSlideViewWithStatusOn != view) {
            mLastSlideViewWithStatusOn.shrink();
        }

        Message msg = new Message();
        msg.obj = status;
        msg.what = 0;
        // The status reaches curStatus only after this 100 ms delay, so isEnabled still sees the
        // previous value right after a slide.
        handler.sendMessageDelayed(msg, 100);

        if (status == 2) {
            mLastSlideViewWithStatusOn = (SlideView) view;
        }
    }
    public class ViewHolder {
        private TextView textView_electronicfence_name;
        private TextView textView_electronicfence_type;
    }

    private View.OnClickListener mItemOnDeleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag();
            delete(position);
        }
    };

    private void delete(final int positoin) {
        ApiExcutor excutor = ApiExcutor.newInstance(context);
        final HashMap<String, String> parameters = new HashMap<String, String>();
        // Side effect: the fence being deleted also becomes the globally current geography in the
        // config.
        VellezaConfig.CurGeography = (Device_Geography) list.get(positoin);
        final String fenceId = VellezaConfig.CurGeography.get_id();
        // The request carries only the fence id under the key "Id".
        parameters.put("Id", fenceId);
        excutor.excuteOnNewThread(Api.DeleteGeography, new ApiAction<String>() {
            public String request(int apiCode) {
                NetHelper instance = NetHelper.getInstance();
                return instance.invoke(apiCode, parameters, String.class, context);
            }

            public void response(ReturnValue<String> data) {
                if (data.isSuccess) {
                    ToastUtil.show(context, R.string.tips_delete_success);
                    if (Utils.fenceList != null) {
                        // Removes only the first cached fence with the same id. The break right
                        // after remove also stops the for-each before it advances over the changed
                        // list, which would throw ConcurrentModificationException.
                        for (Device_Geography fence : Utils.fenceList)
                            if (fence._id.equals(fenceId)) {
                                Utils.fenceList.remove(fence);
                                break;
                            }
                    }
                    // Uses the position captured when the row was tapped; if the list changed
                    // before the response arrives, a different entry may be removed.
                    list.remove(positoin);
                    setList(list);
                    notifyDataSetChanged();
                } else {
                    ToastUtil.show(context, R.string.tips_delete_fail);
                }
            }

            public boolean isSuccessed(String data) {
                return super.isSuccessed(data);
            }
        }, null);
    }
}
