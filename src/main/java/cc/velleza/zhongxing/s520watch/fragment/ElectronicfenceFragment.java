/*
 * Lists the geofences saved for the current device and opens a map page either to add a fence or
 * to edit a tapped one. load builds the search options in the shared map and shows a progress
 * dialog, then search sends the request. The response replaces list, refills Utils.fenceList and
 * refreshes the adapter. The adapter's notifyDataSetChanged override then sets the add button, the
 * tips and the background from the row count. VellezaConfig.CurGeography carries the chosen fence:
 * it is cleared for an add and set to the tapped row for an edit. A broadcast receiver, registered
 * in onAttach and removed in onDestroy, redraws the list when the slide-delete list view announces
 * a change.
 */
package cc.velleza.zhongxing.s520watch.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import cc.velleza.zhongxing.s520watch.R;
import cc.velleza.zhongxing.s520watch.adapter.ElectronicfenceCheckAdapter;
import cc.velleza.zhongxing.s520watch.config.Api;
import cc.velleza.zhongxing.s520watch.config.ApiAction;
import cc.velleza.zhongxing.s520watch.config.VellezaApplication;
import cc.velleza.zhongxing.s520watch.config.VellezaConfig;
import cc.velleza.zhongxing.s520watch.entity.Device_Geography;
import cc.velleza.zhongxing.s520watch.entity.Device_GeographySearchOpt;
import cc.velleza.zhongxing.s520watch.entity.EasyUIDataGrid;
import cc.velleza.zhongxing.s520watch.entity.ReturnValue;
import cc.velleza.zhongxing.s520watch.utils.Utils;
import cc.velleza.zhongxing.s520watch.view.SlideDeleteListView;

import cn.yc.base.bean.message.MainMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class ElectronicfenceFragment extends BaseFragment {
    private ImageButton imageButton_add = null;
    private FragmentTransaction transaction = null;
    private FragmentManager manager = null;
    private SlideDeleteListView listView_electronicfense = null;
    private List<Device_Geography> list = null;
    private HashMap<String, Object> map = null;
    private EasyUIDataGrid<Device_Geography> dataGrid = null;
    private ElectronicfenceCheckAdapter adapter = null;
    private TextView textView_title;
    /**
     * Keeps the page index last passed to load.
     */
    private int index = 1;
    /**
     * A static flag, shared by every instance. When it is true and the list has already been
     * built, initNavBar clears it and reloads, so each setting of the flag causes one reload.
     */
    public static boolean isLoad;
    private TextView tv_tips;
    private TextView tv_delete_tip;

    public ElectronicfenceFragment() {
        super();
        // The OEM helper is built around this fragment. onViewCreated runs its oem() step, and the
        // empty-list background comes from its oemTargetWithReturn.
        setOEMBaseFragment(new OEMElectronicfenceFragment(this));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (oemBaseFragment != null) {
            oemBaseFragment.oem();
        }
    }

    //初始化顶部
    @Override
    public void initNavBar(View rootView) {
        super.initNavBar(rootView);
        Log.e(TAG, "initNavBar" + adapter + ";" + isLoad);
        textView_title = (TextView) rootView.findViewById(R.id.tv_position);
        textView_title.setText(R.string.function_electronic_fence);
        rootView.findViewById(R.id.rl_layout).setVisibility(View.VISIBLE);

        String title = VellezaApplication.getTitle();
        if (title != null) textView_title.setText(title);

        ((FrameLayout) rootView.findViewById(R.id.rl_layout)).setVisibility(View.VISIBLE);
        ((TextView) rootView.findViewById(R.id.tv_refresh)).setVisibility(View.GONE);

        // The add button belongs to the activity's title bar, because it is found through context
        // rather than rootView. This page makes it visible and replaces its click listener.
        imageButton_add = (ImageButton) context.findViewById(R.id.title_rightmopre_button);
        imageButton_add.setVisibility(View.VISIBLE);
        imageButton_add.setImageResource(R.drawable.add_wl);
        imageButton_add.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                logger.e(TAG, "电子围栏添加");
                // A null CurGeography opens the map page with no fence selected, which is the add
                // case.
                VellezaConfig.CurGeography = null;
                manager = context.getSupportFragmentManager();
                BaseFragment fragment = null;

                // Both candidates are new instances on every click, so isAdded is normally false
                // and the page gets added.
                fragment = BaseMapFragment.chooseMapType(new ElectronicfenceMapFragment(), new GoogleElectronicfenceMapFragment());

                fragment.setPreviousPage(ElectronicfenceFragment.class);
                transaction = manager.beginTransaction();
                // The list is hidden under the new page, and addToBackStack lets Back undo the
                // whole transaction and bring the list back.
                transaction.hide(ElectronicfenceFragment.this);
                if (!fragment.isAdded()) {
                    transaction.add(R.id.layout_fragment_listitem, fragment);
                }
                transaction.show(fragment);
                transaction.addToBackStack(null);
                transaction.commit();
                logger.e(TAG, "电子围栏添加" + fragment);
                context.addFragment(fragment);

            }
        });

        // adapter is set only once onCreateView has run. Before that, the load in onCreateView
        // covers the first fetch.
        if (adapter != null && isLoad) {
            isLoad = false;
            load(1, 10);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        initPreviousPage();
        // Inflated with no parent, so the layout's own root is the page.
        rootView = inflater.inflate(R.layout.fragment_electronicfence, null);
        tv_tips = (TextView) rootView.findViewById(R.id.tv_tips);
        tv_delete_tip = (TextView) rootView.findViewById(R.id.tv_delete_tip);
        list = new ArrayList<Device_Geography>();

        listView_electronicfense = (SlideDeleteListView) rootView.findViewById(R.id.listview_electronicfence);
        adapter = new ElectronicfenceCheckAdapter(list, context) {
            @Override
            public void notifyDataSetChanged() {
                // The adapter counts the list as full at 5 or more entries, and then the add
                // button is hidden.
                final boolean isFull = getCount() >= 5;
                /**
                 * 更新删除提示
                 */
                if (isFull) tv_delete_tip.setVisibility(View.VISIBLE);

                // imageButton_add stays null until initNavBar runs. If the adapter refreshes
                // before that, the branch below checks again once, 100 ms later.
                if (imageButton_add != null)
                    /**
                     * 更新添加按钮不可见
                     */
                    if (isFull) imageButton_add.setVisibility(View.GONE);
                    else imageButton_add.setVisibility(View.VISIBLE);
                else {
                    rootView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The delayed check reads getCount afresh and does nothing if the
                            // button is still missing.
                            if (imageButton_add != null)
                                if (getCount() >= 5)
                                    imageButton_add.setVisibility(View.GONE);
                                else
                                    imageButton_add.setVisibility(View.VISIBLE);
                        }
                    }, 100);
                }
                // With zero rows the page shows the placeholder background and the tip, and hides
                // the delete hint.
                if (getCount() == 0) {
                    rootView.setBackgroundResource(oemBaseFragment.oemTargetWithReturn(R.drawable.wl_default, R.drawable.wl_default));
                    tv_tips.setVisibility(View.VISIBLE);
                    tv_delete_tip.setVisibility(View.GONE);
                } else {
                    rootView.setBackgroundDrawable(null);
                    rootView.setBackgroundColor(context.getResources().getColor(R.color.bgcolor));
                    tv_tips.setVisibility(View.GONE);
                    tv_delete_tip.setVisibility(View.VISIBLE);
                }
                // The base notify runs last, so the button and tip visibility are already set when
                // observers redraw the rows.
                super.notifyDataSetChanged();
            }
        };
        listView_electronicfense.setAdapter(adapter);
        listView_electronicfense.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Cleared first, then set to the tapped row below. An edit therefore never sees a
                // fence left over from an earlier tap.
                VellezaConfig.CurGeography = null;
                manager = context.getSupportFragmentManager();
                BaseFragment fragment = null;

                fragment = BaseMapFragment.chooseMapType(new ElectronicfenceMapFragment(), new GoogleElectronicfenceMapFragment());

                fragment.setPreviousPage(ElectronicfenceFragment.class);
                transaction = manager.beginTransaction();
                if (list != null) {
                    // list holds the same rows the adapter was given through setList in search, so
                    // position indexes the displayed entry.
                    VellezaConfig.CurGeography = list.get(position);//取出指定位置的geography，传到fragment

                }
                // Unlike the add path, this one does not hide the list. The map page is added over
                // it.
                transaction.addToBackStack(null);//入栈
                if (!fragment.isAdded()) {
                    transaction.add(R.id.layout_fragment_listitem, fragment);
                }
                transaction.show(fragment);
                transaction.commit();
                context.addFragment(fragment);
            }
        });
        // Posts a MainMessage carrying 5001 to any EventBus subscriber.
        EventBus.getDefault().post(new MainMessage(5001));

        // The first fetch happens when the view is built. The progress dialog stays up until
        // search's response arrives.
        load(1, 10);
        return rootView;
    }

    private IntentFilter filter;
    /**
     * Reacts only to Utils.BROCAST_ACTION_FOR_SLIDEDELETELISTVIEW, and skips the redraw while
     * adapter is still null, before onCreateView.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            logger.e("lym", "onReceive=======");
            if (action.equals(Utils.BROCAST_ACTION_FOR_SLIDEDELETELISTVIEW) && adapter != null) {
                adapter.areAllItemsEnabled();
                adapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        filter = new IntentFilter();
        filter.addAction(Utils.BROCAST_ACTION_FOR_SLIDEDELETELISTVIEW);
        // Registered on every attach. The matching unregister is in onDestroy, so each attach must
        // be followed by a destroy before the next attach.
        this.context.registerReceiver(receiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        context.unregisterReceiver(receiver);
    }

    /*查找设备对应的围栏*/
    public void search() {
        // request performs the call with the options from map and returns the parsed grid.
        // response receives that grid as response.result.
        mApiExcutor.excuteOnNewThread(Api.SearchDevice_Geography_V2, new ApiAction<EasyUIDataGrid<Device_Geography>>() {

            @Override
            public EasyUIDataGrid<Device_Geography> request(int api) {
                dataGrid = new EasyUIDataGrid<>();
                // map is filled only by load, so search must be reached through load rather than
                // called on its own.
                JSONObject result = mNetHelper.invoke(api, map, JSONObject.class, context);
                dataGrid.setValue(result, Device_Geography.class);
                return dataGrid;
            }

            @Override
            public void response(ReturnValue response) {
                // The dialog opened by load is closed whether or not the call succeeded.
                context.stopProgressDialog();
                if (response.isSuccess) {
                    dataGrid = (EasyUIDataGrid<Device_Geography>) response.result;
                    List<Device_Geography> listDeviceGeography = dataGrid.getRows();

                    // Utils.fenceList is a static copy that gets cleared and then refilled with
                    // the same rows.
                    Utils.fenceList.clear();// 清空列表
                    // list now refers to the server's row list instead of the one made in
                    // onCreateView. Item clicks read from this new list.
                    list = listDeviceGeography; //显示设备所对应的电子围栏

                    if (list.size() >= 6)
                        if (imageButton_add != null)
                            imageButton_add.setVisibility(View.INVISIBLE);// 当list的size大于等于6时候，隐藏添加按钮

                    Utils.fenceList.addAll(listDeviceGeography);
                    adapter.setList(list);
                    // This goes through the override, which updates the add button, the tips and
                    // the background for the new count.
                    adapter.notifyDataSetChanged();

                }
            }

            @Override
            public boolean isSuccessed(EasyUIDataGrid<Device_Geography> value) {
                return super.isSuccessed(value);
            }

        }, null);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e(TAG, "onResumen");
    }

    //加载设备电子围栏信息

    /**
     * <Param>
     * intex:位置
     * pageSize : 页 大小
     */
    public void load(int intex, int pageSize) {
        index = intex;
        Device_GeographySearchOpt opt = new Device_GeographySearchOpt();
        if (VellezaConfig.getCurDevice() != null) {
            // The serial number is set only when a current device exists. Otherwise the options go
            // out without one.
            opt.setSerialnumber(VellezaConfig.getCurDeviceSerialnumber());
        }
        opt.setPageIndex(1);
        opt.setPageSize(10);
        // A new map on each load replaces the one that search's request reads.
        map = new HashMap<String, Object>();
        map.put("opt", opt);
        context.showProgressDialog(R.string.on_load_data_wait);
        search();
    }
}
