/*
 * Shows the cached list of bound watches at once, then asks the platform for the current list and
 * swaps it in. Taps go through VellezaConfig.switchDevice and the MainActivity menu. The cache in
 * VellezaConfig.Config.DeviceBinds is shared state: the adapter starts from it, and a successful
 * load writes back to it.
 */
package cc.velleza.zhongxing.s520watch.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cc.velleza.zhongxing.s520watch.R;
import cc.velleza.zhongxing.s520watch.activity.MainActivity;
import cc.velleza.zhongxing.s520watch.activity.ScanningBindDeviceActivity1;
import cc.velleza.zhongxing.s520watch.adapter.DeviceAdapter;
import cc.velleza.zhongxing.s520watch.config.Api;
import cc.velleza.zhongxing.s520watch.config.ApiAction;
import cc.velleza.zhongxing.s520watch.config.VellezaConfig;
import cc.velleza.zhongxing.s520watch.entity.Device_Bind;
import cc.velleza.zhongxing.s520watch.entity.ReturnValue;
import cc.velleza.zhongxing.s520watch.entity.VellezaUser;
import cc.velleza.zhongxing.s520watch.utils.HttpCallback;
import cc.velleza.zhongxing.s520watch.utils.ToastUtil;

import java.util.List;

import retrofit2.Call;

/**
 * 设备管理: the watches bound to the account, loaded again from the platform when the page opens.
 * The watch tapped becomes the current one (the menu is rebuilt for it); add opens the scan that
 * binds a new watch.
 */
public class DeviceManageFragment extends BaseFragment {

    private DeviceAdapter mDeviceAdapter;

    @Override
    public void initNavBar(View navBar) {
        super.initNavBar(navBar);
        ((TextView) navBar.findViewById(R.id.common_title)).setText(R.string.function_device_manage);
        // INVISIBLE rather than GONE keeps rl_layout's space, so the title does not move.
        navBar.findViewById(R.id.rl_layout).setVisibility(View.INVISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initPreviousPage();
        rootView = inflater.inflate(R.layout.fragment_device_manage, container, false);
        ListView listView = (ListView) rootView.findViewById(R.id.listView_device_manage);
        // Starting from the cached binds fills the list before the network answers; loadDevices
        // replaces it afterwards.
        mDeviceAdapter = new DeviceAdapter(VellezaConfig.getList(VellezaConfig.Config.DeviceBinds, Device_Bind.class), context);
        listView.setAdapter(mDeviceAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The switch happens first so the rows redraw and the menu is rebuilt for the new
                // current watch. The cast means this fragment must be hosted by MainActivity.
                VellezaConfig.switchDevice(context, (Device_Bind) mDeviceAdapter.getItem(position));
                mDeviceAdapter.notifyDataSetChanged();
                ((MainActivity) context).addSlideFragment();
            }
        });
        rootView.findViewById(R.id.btn_add_watch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startNewActivityPageToggle(new Intent(context, ScanningBindDeviceActivity1.class));
            }
        });
        loadDevices();
        return rootView;
    }

    private void loadDevices() {
        final VellezaUser curUser = VellezaConfig.getCurUser();
        // Without a logged-in user there is no LoginName to send, so the cached list stays as it
        // is.
        if (curUser == null) {
            return;
        }
        mApiExcutor.excuteWithRetrofit(Api.R_GetBindDevicesByLoginName_V3, new ApiAction(context) {
            @Override
            public Call request(String CMD, Class clazz, HttpCallback callback) {
                // Asks the callback to parse the result into Device_Bind items, which response
                // then casts to a List.
                callback.setResultParseSetting(true, Device_Bind.class);
                // For LoginName abc and type string 1,2 this gives
                // {'LoginName':'abc','deviceTypeids':[1,2]}.
                String bodyJson = String.format("{'LoginName':'%s','deviceTypeids':[%s]}",
                        curUser.LoginName, VellezaConfig.SupportDeviceType.getAllSupportDeviceTypeStr());
                return mNetHelper.invoke(CMD, false, bodyJson, clazz, callback);
            }

            @Override
            public void response(ReturnValue returnValue) {
                List<Device_Bind> binds = (List<Device_Bind>) returnValue.result;
                // The answer can arrive after the fragment has been detached; in that case, or on
                // a null result, both the cache and the list are left untouched.
                if (binds != null && isAdded()) {
                    // Writing back to the cache lets other pages that read DeviceBinds see the
                    // fresh list.
                    VellezaConfig.put(VellezaConfig.Config.DeviceBinds, binds);
                    mDeviceAdapter.setList(binds);
                    mDeviceAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(Throwable e) {
                // The toast is shown only while attached, since context belongs to the hosting
                // page.
                if (isAdded()) {
                    ToastUtil.showToastCenter(context, R.string.tips_devices_load_failed, Toast.LENGTH_LONG);
                }
            }
        });
    }
}
