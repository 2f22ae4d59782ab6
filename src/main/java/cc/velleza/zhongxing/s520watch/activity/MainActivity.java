/*
 * Runs the app's main screen: a DrawerLayout whose start drawer holds a SlidingFragment menu and
 * whose content area, layout_fragment_listitem, shows page fragments, beginning with the map page
 * picked by BaseMapFragment.chooseMapType. The inherited mFragmentList acts as a page stack with
 * the menu at index 0. back() pops that stack, shows the previous page and picks its title bar
 * through selectedTab, and exits from the menu or the first map page. Fragments talk to this
 * activity through notifyToActivity and notifyToFragment codes, an EventBus MainMessage and
 * broadcasts. A device-added broadcast reloads the user's device bindings and recreates the
 * activity.
 */
package cc.velleza.zhongxing.s520watch.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cc.velleza.zhongxing.s520watch.R;
import cc.velleza.zhongxing.s520watch.broadcastreceiver.XSKSystemBroadcastReceiver;
import cc.velleza.zhongxing.s520watch.config.Api;
import cc.velleza.zhongxing.s520watch.config.ApiAction;
import cc.velleza.zhongxing.s520watch.config.VellezaApplication;
import cc.velleza.zhongxing.s520watch.config.VellezaConfig;
import cc.velleza.zhongxing.s520watch.entity.Device;
import cc.velleza.zhongxing.s520watch.entity.Device_Bind;
import cc.velleza.zhongxing.s520watch.entity.FragmentBeanData;
import cc.velleza.zhongxing.s520watch.entity.MG_UserMsgM;
import cc.velleza.zhongxing.s520watch.entity.VellezaUser;
import cc.velleza.zhongxing.s520watch.entity.ReturnValue;
import cc.velleza.zhongxing.s520watch.fragment.AlarmClockFragment;
import cc.velleza.zhongxing.s520watch.fragment.BaseFragment;
import cc.velleza.zhongxing.s520watch.fragment.BaseMapFragment;
import cc.velleza.zhongxing.s520watch.fragment.ChartsFragment;
import cc.velleza.zhongxing.s520watch.fragment.CurriculumScheduleFragment;
import cc.velleza.zhongxing.s520watch.fragment.DeviceManageFragment;
import cc.velleza.zhongxing.s520watch.fragment.EarlyeducationFragment;
import cc.velleza.zhongxing.s520watch.fragment.ElectronicfenceFragment;
import cc.velleza.zhongxing.s520watch.fragment.FamilyProtectFragment;
import cc.velleza.zhongxing.s520watch.fragment.FamilyProtectFragmentago;
import cc.velleza.zhongxing.s520watch.fragment.GoogleHistoryRouteFragment;
import cc.velleza.zhongxing.s520watch.fragment.GoogleMapFragment;
import cc.velleza.zhongxing.s520watch.fragment.HistoryRouteFragment;
import cc.velleza.zhongxing.s520watch.fragment.MapFragment;
import cc.velleza.zhongxing.s520watch.fragment.MessageCenterFragment;
import cc.velleza.zhongxing.s520watch.fragment.ParentChildrenInteractionFragment;
import cc.velleza.zhongxing.s520watch.fragment.SchoolCheckFragment;
import cc.velleza.zhongxing.s520watch.fragment.SlidingFragment;
import cc.velleza.zhongxing.s520watch.fragment.TemperatureFragment;
import cc.velleza.zhongxing.s520watch.fragment.TuLingEduFragment;
import cc.velleza.zhongxing.s520watch.fragment.WifiConnectFragment;
import cc.velleza.zhongxing.s520watch.service.DaemonService;
import cc.velleza.zhongxing.s520watch.utils.HttpCallback;
import cc.velleza.zhongxing.s520watch.utils.RunningTaskUtils;
import cc.velleza.zhongxing.s520watch.utils.ToastUtil;
import cc.velleza.zhongxing.s520watch.utils.Utils;

import cn.yc.base.bean.message.MainMessage;
import cn.yc.base.utils.EventbusUtils;

import com.jaeger.library.StatusBarUtil;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;

public class MainActivity extends BaseActivity {

    /**
     * Action registered in onCreate. The sender puts a serial number under "WillToAddDevice", and
     * mBroadcastReceiver uses it to pick the new current binding.
     */
    public static final String ACTION_ADD_DEVICE =
            VellezaConfig.APP_PACKAGE_NAME + ".ACTION_ADD_DEVICE";

    /**
     * Set by the drawer listener when the drawer finishes opening and cleared when it closes.
     * isMenuShowing needs this flag and DrawerLayout.isDrawerOpen to agree.
     */
    private boolean IsDrawerOpen;

    /**
     * Assigned in onCreate only after initViews has run. selectedTab, switchMap and
     * notifyToActivity read it, so they must not run before that point.
     */
    private FragmentManager manager = null;

    /**
     * Shared by onCreate, switchMap, notifyToActivity and addSlideFragment. Each begins a fresh
     * transaction here and commits it before returning; back() uses local transactions instead.
     */
    private FragmentTransaction transaction = null;

    /**
     * The title bar that selectedTab picked for the current page: map_tab, base_tab or switch_tab.
     * It is handed to that page's initNavBar.
     */
    private View right_tab;

    /**
     * Looked up in initViews. map_tab, base_tab and switch_tab are the three title bars, and
     * selectedTab leaves exactly one of them visible.
     */
    private ImageButton imageButton_home;
    private RelativeLayout map_tab;
    private LinearLayout base_tab;
    private LinearLayout switch_tab;
    private DrawerLayout mDrawerLayout;

    /**
     * Left empty; the click and drawer listeners are set in initViews.
     */
    @Override
    protected void registerListeners() {

    }


    @Override
    protected void initViews() {
        mDrawerLayout = (DrawerLayout) findViewById(R.id.layout_activity_main);

        imageButton_home = (ImageButton) findViewById(R.id.button_home_slidingmap);
        map_tab = (RelativeLayout) findViewById(R.id.map_tab);
        base_tab = (LinearLayout) findViewById(R.id.base_tab);
        switch_tab = (LinearLayout) findViewById(R.id.switch_tab);


        // The home button toggles the menu. It closes the drawer when isMenuShowing reports it
        // open, and otherwise opens the start drawer.
        imageButton_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if (isMenuShowing()) {
                    closeMenu();
                } else {
                    mDrawerLayout.openDrawer(Gravity.START);
                }
            }
        });

        // 设置侧滑出界左右内边距为0
        try {
            // mMinDrawerMargin is a private DrawerLayout field, so it is reached through
            // reflection; at 0 the open drawer can span the whole width. If the field cannot be
            // found or set, the exception is printed and the default margin stays.
            Field ldf = DrawerLayout.class.getDeclaredField("mMinDrawerMargin");
            ldf.setAccessible(true);
            ldf.setInt(mDrawerLayout, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        mDrawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {

                IsDrawerOpen = true;
                // Each time the drawer finishes opening, the fragments get code 3 and then the
                // menu-scroll notification; onNewIntent sends code 3 as well.
                notifyToFragment(3, null);
                notifyToFragment(BaseFragment.NOTIFICATION_WHEN_SCROOL_TO_MENU, null);

            }

            @Override
            public void onDrawerClosed(View drawerView) {
                IsDrawerOpen = false;


                // On close, a broadcast goes out under
                // Utils.BROCAST_ACTION_FOR_SLIDEDELETELISTVIEW, so receivers of that action learn
                // that the menu has closed.
                Intent intent = new Intent(
                        Utils.BROCAST_ACTION_FOR_SLIDEDELETELISTVIEW);
                sendBroadcast(intent);

            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });

    }


    /**
     * 切换tab时调用
     */
    @Override
    public void selectedTab() {
        super.selectedTab();
        logger.e(TAG, "selectedTab ");
        // Works on whatever page is now in the content container, and the cast assumes every such
        // page extends BaseFragment.
        BaseFragment mBaseFragment = (BaseFragment) manager.findFragmentById(R.id.layout_fragment_listitem);


        // Map pages get map_tab, and FamilyProtectFragmentago and CurriculumScheduleFragment get
        // switch_tab. Every other page, history routes included, gets base_tab. For example, a
        // ChartsFragment falls through to the last branch, so base_tab is shown and becomes
        // right_tab.
        if (mBaseFragment instanceof MapFragment || mBaseFragment instanceof GoogleMapFragment) {
            switch_tab.setVisibility(View.GONE);
            map_tab.setVisibility(View.VISIBLE);
            base_tab.setVisibility(View.GONE);
            right_tab = map_tab;
        } else {
            map_tab.setVisibility(View.GONE);

            if (mBaseFragment instanceof FamilyProtectFragmentago || mBaseFragment instanceof CurriculumScheduleFragment) {
                base_tab.setVisibility(View.GONE);
                switch_tab.setVisibility(View.VISIBLE);
                right_tab = switch_tab;
            } else if (mBaseFragment instanceof HistoryRouteFragment || mBaseFragment instanceof GoogleHistoryRouteFragment) {
                base_tab.setVisibility(View.VISIBLE);
                switch_tab.setVisibility(View.GONE);
                right_tab = base_tab;
            } else {
                base_tab.setVisibility(View.VISIBLE);
                switch_tab.setVisibility(View.GONE);
                right_tab = base_tab;
            }

        }

        // The chosen bar gets the tab_bg colour, the same colour setStatusBar gives the status
        // bar.
        right_tab.setBackgroundColor(getResources()
                .getColor(R.color.tab_bg));

        logger.e(TAG, "selectedTab1 initNavbar" + mBaseFragment);

        // showBaseBackButton must run before initNavBar so that a page can hide base_btn_left and
        // show its own back button. In the reverse order the reset would undo the page's choice.
        showBaseBackButton();
        mBaseFragment.initNavBar(right_tab);


        // Only base_tab and switch_tab have a left button wired here. On the map bar mImageButton
        // stays null and no listener is set.
        ImageButton mImageButton = null;
        if (right_tab == base_tab) {
            mImageButton = (ImageButton) base_tab.findViewById(R.id.base_btn_left);
        } else if (right_tab == switch_tab) {
            mImageButton = (ImageButton) switch_tab.findViewById(R.id.switch_btn_left);
        }

        if (mImageButton != null) {
            // The left button routes to onBackPressed, which runs back() and so pops the page
            // stack.
            mImageButton
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MainActivity.this.onBackPressed();
                        }
                    });
        }

    }


    /**
     * Same bar choice as selectedTab(), but for a given fragment rather than the one in the
     * container. back() calls it with the previous page before its transaction runs, when
     * findFragmentById would still return the page being removed.
     */
    public void selectedTab(Fragment curFragment) {


        if (curFragment instanceof MapFragment || curFragment instanceof GoogleMapFragment) {
            switch_tab.setVisibility(View.GONE);
            map_tab.setVisibility(View.VISIBLE);
            base_tab.setVisibility(View.GONE);
            right_tab = map_tab;
        } else {
            map_tab.setVisibility(View.GONE);

            if (curFragment instanceof FamilyProtectFragmentago || curFragment instanceof CurriculumScheduleFragment) {
                base_tab.setVisibility(View.GONE);
                switch_tab.setVisibility(View.VISIBLE);
                right_tab = switch_tab;
            } else if (curFragment instanceof HistoryRouteFragment || curFragment instanceof GoogleHistoryRouteFragment) {
                base_tab.setVisibility(View.VISIBLE);
                switch_tab.setVisibility(View.GONE);
                right_tab = base_tab;
            } else {
                base_tab.setVisibility(View.VISIBLE);
                switch_tab.setVisibility(View.GONE);
                right_tab = base_tab;
            }


        }

        right_tab.setBackgroundColor(getResources()
                .getColor(R.color.tab_bg));


        logger.e(TAG, "selectedTab1 initNavbar" + curFragment);

        showBaseBackButton();
        // Unlike selectedTab(), this overload accepts a fragment that is not a BaseFragment: its
        // bar is still shown and coloured, but initNavBar is skipped.
        if (curFragment instanceof BaseFragment)
            ((BaseFragment) curFragment).initNavBar(right_tab);


        ImageButton mImageButton = null;
        if (right_tab == base_tab) {
            mImageButton = (ImageButton) base_tab.findViewById(R.id.base_btn_left);
        } else if (right_tab == switch_tab) {
            mImageButton = (ImageButton) switch_tab.findViewById(R.id.switch_btn_left);
        }

        if (mImageButton != null) {
            mImageButton
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MainActivity.this.onBackPressed();
                        }
                    });
        }

    }


    /**
     * base_tab shows one back button: base_btn_left, unless the page's initNavBar shows the one
     * it wires itself and hides base_btn_left.
     */
    private void showBaseBackButton() {
        base_tab.findViewById(R.id.base_btn_left).setVisibility(View.VISIBLE);
        // Each of these four ids is looked up inside base_tab and hidden, so all four must be
        // present in that layout.
        for (int id : new int[]{R.id.toolbar_left_btn, R.id.left_imgbtn, R.id.ibtn_title_lft, R.id.button_back}) {
            base_tab.findViewById(id).setVisibility(View.GONE);
        }
    }

    /**
     * 关闭侧滑
     */
    public void closeMenu() {
        // Closes the start drawer. The drawer listener then clears IsDrawerOpen and sends the
        // slide-delete broadcast.
        mDrawerLayout.closeDrawer(Gravity.START);
    }

    @Override
    public boolean notifyToActivity(int info, Map<String, Object> map) {

        logger.e(TAG, "notifyToActivity code=" + info + ";4");

        // Code 1 and the map pages' NOTIFICATION_INIT_DEVICE only log. Code 4 closes the menu and
        // shows the map, NOTIFICATION_RETURN_MENU opens the menu, and NOTIFICATION_RETURN_CONTENT
        // shows a given page. Every code, handled or not, is then passed on to the base class.
        switch (info)

        {
            case 1: {
                logger.e(TAG, "notifyToActivity 1");

                break;
            }

            // The two map constants must differ from each other and from the other labels, or the
            // switch would not compile.
            case MapFragment.NOTIFICATION_INIT_DEVICE:
            case GoogleMapFragment.NOTIFICATION_INIT_DEVICE: {
                logger.e(TAG, "notifyToActivity 1");

                break;
            }
            case 4: {
                logger.e(TAG, "notifyToActivity 2");

                mDrawerLayout.closeDrawer(Gravity.START);
                switchMap();
                break;
            }
            case BaseFragment.NOTIFICATION_RETURN_MENU: {
                logger.e(TAG, "notifyToActivity 3");

                mDrawerLayout.openDrawer(Gravity.START);
                break;
            }
            case BaseFragment.NOTIFICATION_RETURN_CONTENT: {
                logger.e(TAG, "notifyToActivity 4");
                // This case needs a non-null map that holds a BaseFragment under "content". The
                // page is only shown, not added, so it must already be in the FragmentManager.
                BaseFragment mBaseFragment = (BaseFragment) map.get("content");
                this.transaction = manager.beginTransaction();
                this.transaction.show(mBaseFragment);
                this.transaction.commit();
                break;
            }

        }

        return super.notifyToActivity(info, map);
    }


    /***
     * 切换google和国内地图
     */
    private void switchMap() {
        // Builds a fresh MapFragment and GoogleMapFragment and uses the one chooseMapType returns.
        // A newly created fragment is not yet added, so the add with the tag "map_fragment" runs
        // on every call.
        this.transaction = manager.beginTransaction();

        BaseFragment mFragment = BaseMapFragment.chooseMapType(new MapFragment(), new GoogleMapFragment());
        // Each page's previous page is set to its own class, as onCreate does for the first map
        // page and the menu.
        mFragment.setPreviousPage(mFragment.getClass());

        if (!mFragment.isAdded()) {
            this.transaction.add(R.id.layout_fragment_listitem, mFragment,
                    "map_fragment");
        }

        this.transaction.show(mFragment);

        this.transaction.commit();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);


        boolean NeedReCreate = intent.getBooleanExtra("NeedReCreate", false);

        // TargetFragment is a Class sent as a Serializable extra, and it picks the branch below.
        // MapFragment passes the pop message on to the map page, any other class is opened through
        // the menu, and null only sends the two notifications.
        Class<?> TargetFragment = (Class<?>) intent
                .getSerializableExtra("TargetFragment");


        // 隐藏侧滑
        notifyToFragment(3, null);
        notifyToFragment(33554433, null);
        if (TargetFragment == MapFragment.class) {

            MG_UserMsgM realTimeUpdatePopMessage = (MG_UserMsgM) intent
                    .getSerializableExtra("RealTimeUpdatePopMessage");

            Map<String, Object> map = new HashMap<String, Object>();
            map.put("realTimeUpdatePopMessage", realTimeUpdatePopMessage);
            // The code is chosen by VellezaApplication.isChinese(), so the message can go to
            // GoogleMapFragment's code even though the intent names MapFragment.
            int code = VellezaApplication.isChinese() ? MapFragment.NOTIFICATION_RECEIVE_NEW_POPMESSAGE : GoogleMapFragment.NOTIFICATION_RECEIVE_NEW_POPMESSAGE;
            notifyToFragment(code, map);

        } else if (TargetFragment != null) {
            // A step or temperature message opens its page (PedometerFragment, TemperatureFragment) as the menu opens one.
            ((SlidingFragment) mFragmentList.get(0).getMFragment()).showPage((BaseFragment) Fragment.instantiate(this, TargetFragment.getName()));
        }


    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The screen stays on while this activity is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_main);

        //注册eventBus服务
        EventbusUtils.Companion.registerEventbus(this);

        // Order matters: the views come first, then the fragment manager, then one transaction
        // that adds the map page and the menu together.
        initViews();
        manager = getSupportFragmentManager();

        updateView();

        this.transaction = manager.beginTransaction();


        BaseFragment a = new MapFragment();
        BaseFragment b = new GoogleMapFragment();

        // 选择国内地图或google map
        BaseFragment mainshowMuenfragment = (BaseFragment) BaseMapFragment.chooseMapType((BaseMapFragment) a, (BaseMapFragment) b);

        mainshowMuenfragment.setPreviousPage(mainshowMuenfragment.getClass());

        if (!mainshowMuenfragment.isAdded()) {
            this.transaction.add(R.id.layout_fragment_listitem,
                    mainshowMuenfragment);
        }

        this.transaction.show(mainshowMuenfragment);

        SlidingFragment slidingFragment = new SlidingFragment();
        slidingFragment.setPreviousPage(SlidingFragment.class);
        if (!slidingFragment.isAdded()) {
            this.transaction.add(R.id.layout_fragment_sliding, slidingFragment);
        }
        this.transaction.show(slidingFragment);

        // The menu is added before the map page so that it sits at index 0 of mFragmentList, where
        // back(), onNewIntent and addSlideFragment look for it.
        addFragment(slidingFragment);
        addFragment(mainshowMuenfragment);

        this.transaction.commit();


        // A missing setting defaults to push on. The value is written back below, so later reads
        // find it stored.
        isMessagePush = VellezaConfig.getFromConfig(context, "isMessagePush", Boolean.class);
        if (isMessagePush == null) {
            isMessagePush = true;
        }
        Device curDevice = VellezaConfig.getCurDevice();
        // Push stays off when there is no current device or the device type is 41. Otherwise it
        // follows the setting, and when it is on, an alarm task for
        // XSKSystemBroadcastReceiver.ACTION with OPTION 1 is scheduled with 12000 ms.
        if (curDevice != null && curDevice.getDeviceTypeID() != 41) {
            enablePushMessage(isMessagePush);
            if (isMessagePush) {
                Intent intent_System = new Intent(
                        XSKSystemBroadcastReceiver.ACTION);
                intent_System.putExtra("OPTION", 1);
                RunningTaskUtils.runTimerAlarmTask(context,
                        intent_System, 12000L);
                logger.w("onCreate()", "定时服务开启");
            }
        } else {
            enablePushMessage(false);
        }

        VellezaConfig.putInConfig(context, "isMessagePush", isMessagePush);

        // DaemonService is started on every creation, including the recreate() that follows a
        // device being added.
        startService(new Intent(MainActivity.this, DaemonService.class));

        // 添加设备后，重建界面
        IntentFilter intentFilter_net = new IntentFilter(ACTION_ADD_DEVICE);
        // Registered last here and unregistered first in onDestroy. The receiver is an instance
        // field, so each recreated activity registers and releases its own.
        registerReceiver(mBroadcastReceiver, intentFilter_net);
    }

    /**
     * True only when the drawer listener has seen the drawer open and DrawerLayout still reports
     * the start drawer open.
     */
    public boolean isMenuShowing() {
        if (IsDrawerOpen
                && mDrawerLayout.isDrawerOpen(Gravity.START)) {

            return true;
        } else {
            return false;
        }

    }


    private int getStatusBarHeight() {
        // Reads the framework's internal status_bar_height dimen id through reflection and
        // converts it to pixels. Any failure is printed and leaves 0.
        int statusBarHeight = 0;
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            statusBarHeight = getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return statusBarHeight;
    }


    /**
     * Pages on which the drawer may be swiped open. Lookup uses getClass(), so only these exact
     * classes match, not their subclasses.
     */
    private static final Set<Class<? extends BaseFragment>> canScrollToMenuStore = new HashSet<>();


    static {
        canScrollToMenuStore.add(MapFragment.class);
        canScrollToMenuStore.add(GoogleMapFragment.class);
        canScrollToMenuStore.add(SchoolCheckFragment.class);
        canScrollToMenuStore.add(ElectronicfenceFragment.class);
        canScrollToMenuStore.add(FamilyProtectFragment.class);
        canScrollToMenuStore.add(FamilyProtectFragmentago.class);
        canScrollToMenuStore.add(TemperatureFragment.class);
        canScrollToMenuStore.add(ParentChildrenInteractionFragment.class);
        canScrollToMenuStore.add(MessageCenterFragment.class);
        canScrollToMenuStore.add(HistoryRouteFragment.class);
        canScrollToMenuStore.add(GoogleHistoryRouteFragment.class);
        canScrollToMenuStore.add(CurriculumScheduleFragment.class);
        canScrollToMenuStore.add(ChartsFragment.class);
        canScrollToMenuStore.add(EarlyeducationFragment.class);
        canScrollToMenuStore.add(DeviceManageFragment.class);
        canScrollToMenuStore.add(AlarmClockFragment.class);
        canScrollToMenuStore.add(WifiConnectFragment.class);
        canScrollToMenuStore.add(TuLingEduFragment.class);
    }

    /**
     * 按当前页面锁定或放开侧滑
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // The lock mode is set once per gesture, on ACTION_DOWN, from the page in the content
        // container. A MessageCenterFragment gets LOCK_MODE_UNDEFINED, and a page outside
        // canScrollToMenuStore gets LOCK_MODE_LOCKED_CLOSED. Locking blocks only swipes;
        // openDrawer calls from the home button and notifyToActivity still open it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            BaseFragment baseFragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.layout_fragment_listitem);
            // Before any page is in the container, the lock mode is left as it was.
            if (baseFragment == null) {
                return super.dispatchTouchEvent(ev);
            }

            if (!canScrollToMenuStore.contains(baseFragment.getClass())) {
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            } else {
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNDEFINED);
            }

        }

        return super.dispatchTouchEvent(ev);
    }


    /**
     * 修改栏显示风格
     */
    @Override
    protected void setStatusBar() {
        // From Lollipop on, the colour is set with alpha 0. Older versions use StatusBarUtil's
        // DrawerLayout variant with the inherited mAlpha.
        mStatusBarColor = getResources().getColor(R.color.tab_bg);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarUtil.setColor(this, mStatusBarColor, 0);
        } else {
            // 设置状态栏底色颜色
            StatusBarUtil.setColorForDrawerLayout(this, (DrawerLayout) findViewById(R.id.layout_activity_main),
                    mStatusBarColor, mAlpha);
        }
    }


    public void addSlideFragment() {
        logger.e(TAG, "addSlideFragment");

        // Swaps in a new menu. The old SlidingFragment at index 0 is removed from both the
        // FragmentManager and the list, and the new one then replaces whatever is in
        // layout_fragment_sliding.
        this.transaction = getSupportFragmentManager().beginTransaction();
        if (mFragmentList != null && mFragmentList.size() > 0) {
            FragmentBeanData mFragmentBeanData = mFragmentList.get(0);
            if (mFragmentBeanData.getMFragment() instanceof SlidingFragment) {
                this.transaction.remove(mFragmentBeanData.getMFragment());

                context.mFragmentList.remove(0);
            }

        }

        SlidingFragment mFragment = new SlidingFragment();
        mFragment.setPreviousPage(SlidingFragment.class);
        if (!mFragment.isAdded()) {
            this.transaction.replace(R.id.layout_fragment_sliding, mFragment);
        }

        this.transaction.show(mFragment);
        this.transaction.commit();

        // Either branch leaves the new menu at index 0, where back() and onNewIntent look for it,
        // and the pages behind it are untouched.
        if (mFragmentList != null) {
            if (mFragmentList.size() > 0 && mFragmentList.get(0).getMFragment() instanceof SlidingFragment) {
                FragmentBeanData mFragmentBeanData = mFragmentList.get(0);
                mFragmentBeanData.setMFragment(mFragment);
                mFragmentList.set(0, mFragmentBeanData);
            } else {
                mFragmentList.add(0, new FragmentBeanData(mFragment));
            }

        }

    }


    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            // Fetches the current user's bindings for all supported device types. On a result, the
            // IsMain binding whose serial number equals WillToAddDevice becomes current, or else
            // the binding canAllowUserControlDevice returns. The binding list is stored and the
            // activity is recreated to rebuild its pages.
            if (ACTION_ADD_DEVICE.equals(action)) {
                final String WillToAddDevice = intent.getStringExtra("WillToAddDevice");

                final VellezaUser curUser = VellezaConfig.getCurUser();

                showProgressDialog(R.string.tips_deivces_loading);
                mApiExcutor.excuteWithRetrofit(Api.R_GetBindDevicesByLoginName_V3, new ApiAction(context) {
                    @Override
                    public Call request(String CMD, Class clazz, HttpCallback callback) {
                        callback.setResultParseSetting(true, Device_Bind.class);
                        // The body is built with String.format and single quotes. For example,
                        // LoginName u with type string 1,2 gives
                        // {'LoginName':'u','deviceTypeids':[1,2]}.
                        String bodyJson = String.format("{'LoginName':'%s','deviceTypeids':[%s]}",
                                curUser.LoginName,
                                VellezaConfig.SupportDeviceType.getAllSupportDeviceTypeStr());

                        return mNetHelper.invoke(CMD, false, bodyJson, clazz, callback);
                    }

                    @Override
                    public void response(ReturnValue returnValue) {
                        MainActivity.this.stopProgressDialog();
                        List<Device_Bind> User_Device_Bindings = (List<Device_Bind>) returnValue.result;

                        Device_Bind bind = null;

                        if (User_Device_Bindings != null) {
                            for (Device_Bind b : User_Device_Bindings
                            ) {
                                // equals is called on the extra, so a non-empty result needs the
                                // broadcast to carry "WillToAddDevice". Only a main binding can
                                // match.
                                if (b.IsMain && WillToAddDevice.equals(b.Serialnumber)) {
                                    bind = b;
                                    break;
                                }
                            }
                        }

                        Device_Bind canAllowUserControlDevice = VellezaConfig.canAllowUserControlDevice(MainActivity.this, User_Device_Bindings);
                        // When canAllowUserControlDevice returns null, nothing is stored and the
                        // activity is not recreated; only the progress dialog closes.
                        if (canAllowUserControlDevice != null) {
                            VellezaConfig.put(VellezaConfig.Config.CurDeviceBind, (bind != null) ? bind : canAllowUserControlDevice);
                            VellezaConfig.put(VellezaConfig.Config.DeviceBinds,
                                    User_Device_Bindings);

                            MainActivity.this.recreate();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the stored bindings stay as they were, and a centred long
                        // toast reports the load failure.
                        MainActivity.this.stopProgressDialog();
                        ToastUtil.showToastCenter(MainActivity.this, R.string.tips_devices_load_failed, Toast.LENGTH_LONG);

                    }
                });

            }
        }
    };

    @Override
    protected void onDestroy() {
        // Mirrors onCreate: the receiver and EventBus are released before the base teardown, and
        // the saved title is cleared after it.
        unregisterReceiver(mBroadcastReceiver);
        //反注册eventBus
        EventbusUtils.Companion.unregisterEventbus(this);

        super.onDestroy();

        VellezaApplication.saveTitle(null);
    }


    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * 返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // isKey is set on every back-key press before back() runs. If back() declines, as with
            // an empty stack or a single entry that is not the menu, the key goes to the default
            // handler.
            isKey = true;
            Log.e(TAG, "onKeyDown" + mFragmentList.size());
            if (back()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    private boolean back() {
        // Decides by stack size. With one entry it exits if that entry is the menu. With two
        // entries (menu and page) it exits from an added map page, and otherwise exits if the menu
        // is showing or opens it if not. With more than two it removes the top page and shows the
        // one below. For example, [menu, map, history] loses history and shows the map, and the
        // next back exits.
        if (mFragmentList != null && mFragmentList.size() > 0) {
            Log.e(TAG, "back()" + mFragmentList.size() + ";");
            if (mFragmentList.size() == 1) {
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                if (mFragmentList.get(0).getMFragment() != null && mFragmentList.get(0).getMFragment() instanceof SlidingFragment) {
                    RunningTaskUtils.exitAppOnThisActivity(this);
                    return true;
                }
            } else if (mFragmentList.size() == 2) {
                FragmentBeanData curBean = mFragmentList.get(mFragmentList.size() - 1);
                FragmentBeanData preBean = mFragmentList.get(mFragmentList.size() - 2);

                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                Log.e(TAG, "back()2_0 " + curBean.getMFragment() + ";" + curBean.getMFragment().isAdded());
                // 当前页是地图页，返回键退出
                if (curBean != null && curBean.getMFragment() != null
                        && curBean.getMFragment().isAdded() &&

                        (curBean.getMFragment() instanceof MapFragment || curBean.getMFragment() instanceof GoogleMapFragment)
                        ) {
                    Log.e(TAG, "back()2_1");
                    RunningTaskUtils.exitAppOnThisActivity(this);
                    return true;
                }


                if ((curBean != null && curBean.getMFragment() != null && curBean.getMFragment().isAdded()) &&
                        (!(curBean.getMFragment() instanceof MapFragment) || !(curBean.getMFragment() instanceof GoogleMapFragment)
                        )


                        ) {
                    Log.e(TAG, "back()2_2 is=" + isMenuShowing());
                    //当前页面滑动菜单已显示
                    if (isMenuShowing()) {
                        RunningTaskUtils.exitAppOnThisActivity(this);
                    } else {//当前页面滑动菜单未显示
                        curBean.getMFragment();
                        mDrawerLayout.openDrawer(Gravity.START);
                    }

                }

                // Two entries always consume the key, even when the top page was not added and
                // nothing else happened.
                return true;
            } else if (mFragmentList.size() > 2) {
                FragmentBeanData curBean = mFragmentList.get(mFragmentList.size() - 1);
                FragmentBeanData preBean = mFragmentList.get(mFragmentList.size() - 2);

                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

                // 移除当前页，显示上一页
                if (curBean != null && curBean.getMFragment() != null && curBean.getMFragment().isAdded()) {
                    fragmentTransaction.remove(curBean.getMFragment());
                }

                if (preBean != null && preBean.getMFragment() != null) {
                    Log.e(TAG, "back 删除fragment" + preBean.getMFragment());
                    if (!preBean.getMFragment().isAdded()) {

                        fragmentTransaction.add(R.id.layout_fragment_listitem, preBean.getMFragment());
                    }

                    fragmentTransaction.show(preBean.getMFragment());

                    // This is called directly so the previous page refreshes even when it was
                    // never hidden, because show() alone does not report a change then. Its own
                    // title bar is chosen for it, as onViewCreated does for a new page.
                    selectedTab(preBean.getMFragment());
                    preBean.getMFragment().onHiddenChanged(false);
                }

                fragmentTransaction.commit();

                // The top entry leaves mFragmentList here, while the committed transaction runs
                // later on the main thread.
                removeFragmnet(curBean.getMFragment());


                return true;
            }
        }

        return false;
    }


    @Override
    public void onBackPressed() {
        logger.e(TAG, "onBackPressed()");
        // The title bars' back buttons call this too. Unlike onKeyDown it does not set isKey and
        // ignores back()'s result, so when back() declines nothing happens.
        back();
    }

    private long exitTime = 0;


    public void Download_Img(View view) {
        // The progress dialog is stopped even when the result is null.
        if (!VellezaConfig.isCurDeviceOnLine()) {
            ToastUtil.showToastCenter(context, R.string.device_isonline);
            return;
        }
        context.showProgressDialog(R.string.on_load_data_wait);
        // The request runs on a new thread with the current device's Serialnumber as its only
        // parameter, and response closes the progress dialog.
        ApiAction mApiAction = new ApiAction<String>() {
            @Override
            public String request(int CMD) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("Serialnumber", VellezaConfig.getCurDeviceSerialnumber());

                return mNetHelper.invoke(CMD, map,
                        String.class, context);
            }

            @Override
            public void response(ReturnValue rtn) {

                if (rtn != null && rtn.result != null) {
                    String result = rtn.result.toString();


                }
                context.stopProgressDialog();

            }
        };
        mApiExcutor.excuteOnNewThread(Api.SHX520StartTakePhoto, mApiAction, null);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MainMessage event) {
        logger.e(TAG, "onMessageEvent " + event.toString());
        // Delivered on the main thread. Type 10001 closes the menu, and any other type is only
        // logged.
        switch (event.getType()) {
            case 10001:
                logger.e(TAG, "onKeyMessageEvent");
                closeMenu();
                break;

        }
    }
}
