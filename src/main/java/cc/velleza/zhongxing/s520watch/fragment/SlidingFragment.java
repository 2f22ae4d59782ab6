package cc.velleza.zhongxing.s520watch.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.velleza.zhongxing.s520watch.R;
import cc.velleza.zhongxing.s520watch.activity.DeviceActivity;
import cc.velleza.zhongxing.s520watch.activity.MainActivity;
import cc.velleza.zhongxing.s520watch.config.VellezaConfig;
import cc.velleza.zhongxing.s520watch.entity.Device;
import cc.velleza.zhongxing.s520watch.entity.FragmentBeanData;
import cc.velleza.zhongxing.s520watch.entity.VellezaUser;

/**
 * 功能菜单: the menu in MainActivity's drawer. The header names the user and the current watch
 * (MainActivity builds a new menu when the watch changes). Each entry opens its page in the
 * content container and closes the drawer: the map through the activity (notification 4), the
 * other pages through addFragment, with this menu as the page they return to; the settings entry
 * opens DeviceActivity.
 */
public class SlidingFragment extends BaseFragment implements View.OnClickListener {

    /** Asks MainActivity to close the drawer and show the map page. */
    public static final int NOTIFICATION_SHOW_MAP = 4;

    public SlidingFragment() {
        setOEMBaseFragment(new OEMSlidingFragment(this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initPreviousPage();
        rootView = inflater.inflate(R.layout.fragment_sliding, container, false);
        VellezaUser user = VellezaConfig.getCurUser();
        Device device = VellezaConfig.getCurDevice();
        ((TextView) rootView.findViewById(R.id.tv_menu_user)).setText(user == null ? "" : user.LoginName);
        ((TextView) rootView.findViewById(R.id.tv_menu_device)).setText(device == null ? "" : device.DeviceName);
        ViewGroup items = (ViewGroup) rootView.findViewById(R.id.layout_menu_items);
        for (int i = 0; i < items.getChildCount(); i++) {
            items.getChildAt(i).setOnClickListener(this);
        }
        return rootView;
    }

    @Override
    public void onClick(View v) {
        BaseFragment page;
        switch (v.getId()) {
            case R.id.menu_map:
                showMap();
                return;
            case R.id.menu_setting:
                context.startNewActivityPageToggle(new Intent(context, DeviceActivity.class));
                return;
            case R.id.menu_school_check:
                page = new SchoolCheckFragment();
                break;
            case R.id.menu_electronic_fence:
                page = new ElectronicfenceFragment();
                break;
            case R.id.menu_phonebook:
                page = new FamilyProtectFragment();
                break;
            case R.id.menu_temperature:
                page = new TemperatureFragment();
                break;
            case R.id.menu_step_task:
                page = new ParentChildrenInteractionFragment();
                break;
            case R.id.menu_message_center:
                page = new MessageCenterFragment();
                break;
            case R.id.menu_history_route:
                page = BaseMapFragment.chooseMapType(new HistoryRouteFragment(), new GoogleHistoryRouteFragment());
                break;
            case R.id.menu_curriculum:
                page = new CurriculumScheduleFragment();
                break;
            case R.id.menu_charts:
                page = new ChartsFragment();
                break;
            case R.id.menu_early_education:
                page = new EarlyeducationFragment();
                break;
            case R.id.menu_device_manage:
                page = new DeviceManageFragment();
                break;
            case R.id.menu_alarm_clocks:
                page = new AlarmClockFragment();
                break;
            case R.id.menu_device_wifi:
                page = new WifiConnectFragment();
                break;
            case R.id.menu_tuling_edu:
                page = new TuLingEduFragment();
                break;
            default:
                return;
        }
        showPage(page);
    }

    /**
     * The page goes where addFragment records it: in place of the page shown (which is removed)
     * or on top of it (which is hidden, and comes back when the page is left).
     */
    public void showPage(BaseFragment page) {
        page.setPreviousPage(SlidingFragment.class);
        FragmentManager manager = context.getSupportFragmentManager();
        Fragment shown = manager.findFragmentById(R.id.layout_fragment_listitem);
        context.addFragment(page);
        FragmentTransaction transaction = manager.beginTransaction();
        if (shown != null) {
            if (isRecorded(shown)) {
                transaction.hide(shown);
            } else {
                transaction.remove(shown);
            }
        }
        showFragmnet(page, transaction, R.id.layout_fragment_listitem, false);
        ((MainActivity) context).closeMenu();
    }

    /** The pages above the menu are dropped, and the map page the activity adds is recorded. */
    private void showMap() {
        Fragment map = context.getMainFragmnet();
        if (map != null && map == context.getAtlastFragment()) {
            ((MainActivity) context).closeMenu();
            return;
        }
        FragmentManager manager = context.getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        for (int i = context.mFragmentList.size() - 1; i > 0; i--) {
            Fragment page = context.mFragmentList.remove(i).getMFragment();
            if (page != null && page.isAdded()) {
                transaction.remove(page);
            }
        }
        transaction.commit();
        mOnNotificationListener.notifyToActivity(NOTIFICATION_SHOW_MAP, null);
        manager.executePendingTransactions();
        context.addFragment(manager.findFragmentByTag("map_fragment"));
    }

    private boolean isRecorded(Fragment fragment) {
        for (FragmentBeanData data : context.mFragmentList) {
            if (data.getMFragment() == fragment) {
                return true;
            }
        }
        return false;
    }
}
