/*
 * Base class for the app's fragments: it binds each fragment to its host BaseActivity, which must
 * also implement OnNotificationListener, and forwards each lifecycle callback to an optional
 * OEMBaseFragment. Pages are linked through a "ComeFrom" class kept in the fragment arguments.
 * doReturn follows that link to rebuild the previous page, or asks the activity to switch between
 * the menu and the content. onKeyDown sends the back key either to doReturn or to a double-press
 * exit. Subclasses override hooks such as initNavBar, onViewShowed, onScrollToMenu and the touch
 * methods, whose defaults do nothing or return a fixed value.
 */
package cc.velleza.zhongxing.s520watch.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cc.velleza.zhongxing.s520watch.R;
import cc.velleza.zhongxing.s520watch.activity.BaseActivity;
import cc.velleza.zhongxing.s520watch.activity.MainActivity;
import cc.velleza.zhongxing.s520watch.listener.OnNotificationListener;
import cc.velleza.zhongxing.s520watch.utils.ApiExcutor;
import cc.velleza.zhongxing.s520watch.utils.LogUtil;
import cc.velleza.zhongxing.s520watch.utils.NetHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseFragment extends Fragment {
    /**
     * Codes sent through mOnNotificationListener; each must differ from the others so the activity
     * can tell them apart.
     */
    public static final int NOTIFICATION_WHEN_WORK_MODE_CHANGED = 181335381;
    public static final int NOTIFICATION_RETURN_MENU = 181336473;
    public static final int NOTIFICATION_RETURN_CONTENT = 181336200;
    public static final int NOTIFICATION_WHEN_SCROOL_TO_MENU = 181335654;

    /**
     * Each instance gets its own logger.
     */
    protected LogUtil.AndroidLogger logger = LogUtil.getLogger(this);

    /**
     * Field initializers run before the constructor body, so this already holds the runtime
     * subclass's simple name when the constructor logs.
     */
    protected String TAG = getClass().getSimpleName();
    protected NetHelper mNetHelper = NetHelper.getInstance();
    /**
     * Null until onAttach, which casts the host activity to BaseActivity.
     */
    protected BaseActivity context;
    protected View rootView;
    /**
     * Time of the last back press that showed the exit toast; 0 means no such press yet.
     */
    private long exitTime = 0;// 防止误点返回键退出应用
    protected boolean is_unfold = false;// 是否展开
    protected View mToolbar = null;//标题栏
    protected Map<String, Object> parms;
    /**
     * Set only by initPreviousPage from the "ComeFrom" argument.
     */
    protected Class ComeFrom;

    /**
     * A new executor is created on each onAttach.
     */
    protected ApiExcutor mApiExcutor;
    /**
     * 用来做Fragment之间的通知.
     */
    protected OnNotificationListener mOnNotificationListener;
    /**
     * When set, it receives each lifecycle callback that this class forwards.
     */
    protected OEMBaseFragment oemBaseFragment;

    public BaseFragment() {
        logger.w(TAG, "Fragment Inited Now");
    }

    public void setToolbar(View mToolbar) {
        this.mToolbar = mToolbar;
    }

    public final void setOEMBaseFragment(OEMBaseFragment oemBaseFragment) {
        this.oemBaseFragment = oemBaseFragment;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Forwarding order differs by callback: here and in onSaveInstanceState, onViewCreated and
        // onActivityCreated it comes after super, in the other lifecycle methods before it.
        if (oemBaseFragment != null)
            oemBaseFragment.onHiddenChanged(hidden);
        Log.e(TAG, "onHiddenChanged:" + hidden + ";" + mToolbar);
        if (!hidden) {
            // Each time the fragment becomes visible the nav bar is set up again, so mToolbar must
            // already hold a view for subclasses that search it.
            initNavBar(mToolbar);
        }
    }

    @Override
    public void onAttach(Context context) {
        // A host that is not a BaseActivity fails here with a ClassCastException, before the
        // listener check below.
        this.context = (BaseActivity) context;
        this.context.onAttach(this);
        // Created before super.onAttach, so it is ready as soon as attach completes.
        mApiExcutor = ApiExcutor.newInstance(context);
        super.onAttach(context);
        if (oemBaseFragment != null)
            oemBaseFragment.onAttach(this.context);
        logger.d(TAG, TAG + "---->onAttach()");
        try {
            // The host must also implement OnNotificationListener; otherwise a ClassCastException
            // naming the host is thrown.
            mOnNotificationListener = (OnNotificationListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnNotificationListener!");
        }
    }

    public Map<String, Object> getParms() {
        return parms;
    }

    public void setParms(Map<String, Object> parms) {
        this.parms = parms;
    }

    @Override
    public void onDetach() {

        logger.d(TAG, TAG + "---->onDetach()");
        if (oemBaseFragment != null)
            oemBaseFragment.onDetach();
        // Tells the host this fragment is leaving, before the framework detaches it.
        mOnNotificationListener.onFragmentDetach(this);
        super.onDetach();

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        logger.d(TAG, TAG + "---->onActivityCreated()");
        super.onActivityCreated(savedInstanceState);
        if (oemBaseFragment != null)
            oemBaseFragment.onActivityCreated(savedInstanceState);
        // Registers a callback for the scroll-to-menu notification: a hidden fragment always
        // answers true, a visible one answers with onScrollToMenu.
        mOnNotificationListener.configNotification(NOTIFICATION_WHEN_SCROOL_TO_MENU, this, new ActionCallBack() {

            @Override
            public boolean call() {
                if (isHidden())
                    return true;
                return onScrollToMenu();
            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        logger.w(TAG, TAG + "---->onCreateView()");
        return super.onCreateView(inflater, container, savedInstanceState);

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.e(TAG, "onViewCreated");
        // Keeps rootView in step with the view actually created, so onResume measures that view.
        this.rootView = view;
        if (oemBaseFragment != null)
            oemBaseFragment.onViewCreated(view, savedInstanceState);
        // Lets the activity update its tab selection each time a view is created.
        context.selectedTab();

    }

    @Override
    public void onCreate(Bundle bundle) {

        logger.d(TAG, TAG + "---->onCreate()");
        if (oemBaseFragment != null)
            oemBaseFragment.onCreate(bundle);


        super.onCreate(bundle);


    }


    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
        if (oemBaseFragment != null)
            oemBaseFragment.onSaveInstanceState(outState);
        logger.w(TAG, TAG + "---->onSaveInstanceState()");
    }

    /**
     * 当view显示完成之后被调用
     */
    protected void onViewShowed() {
        logger.w(TAG, TAG + "---->onViewShowed()");
    }

    @Override
    public void onResume() {
        logger.w(TAG, TAG + "---->onResume()");
        if (oemBaseFragment != null)
            oemBaseFragment.onResume();
        // onViewShowed fires from this path only when the view has no height at resume. The
        // runnable checks again on each layout pass: with counts 0, 1 and 2 it posts again, and at
        // count 3 it stops, so there are at most four checks, and a view that never gains height
        // gets no onViewShowed.
        if (rootView != null && rootView.getHeight() <= 0) {
            rootView.post(new Runnable() {

                int count = 0;

                @Override
                public void run() {
                    if (rootView.getHeight() <= 0) {
                        if (count < 3)
                            rootView.post(this);
                        count++;
                    } else {
                        onViewShowed();
                    }
                }
            });
        }
        super.onResume();
    }

    /**
     * Subclasses call super so mToolbar keeps the latest nav bar view.
     */
    public void initNavBar(View navBar) {
        logger.e(TAG, "initNavBar" + navBar);
        this.mToolbar = navBar;

    }

    protected void initPreviousPage() {
        // Must run before getPreviousPage returns anything; AlarmClockFragment calls it at the
        // start of onCreateView.
        Bundle args = getArguments();
        if (args != null) {
            ComeFrom = (Class) args.getSerializable("ComeFrom");
        }

    }

    // 添加回退前页面(用于设置二级页面打开哪个页面以便返回)
    public void setPreviousPage(Class comeFrom) {
        // Reuses the existing arguments bundle, so other arguments are kept.
        Bundle args = getArguments();
        if (args == null)
            args = new Bundle();
        args.putSerializable("ComeFrom", comeFrom);
        this.setArguments(args);
    }

    // 取回退前页面(用于返回到上一级自定义页面),支持子类重写
    public Class getPreviousPage() {
        return ComeFrom;
    }

    @Override
    public void onStart() {
        logger.d(TAG, TAG + "---->onStart()");
        if (oemBaseFragment != null)
            oemBaseFragment.onStart();
        super.onStart();

    }

    @Override
    public void onStop() {
        logger.d(TAG, TAG + "---->onStop()");
        if (oemBaseFragment != null)
            oemBaseFragment.onStop();
        super.onStop();
    }

    @Override
    public void onDestroy() {

        logger.d(TAG, TAG + "---->onDestroy()");
        if (oemBaseFragment != null)
            oemBaseFragment.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {

        logger.d(TAG, TAG + "---->onDestroyView()");
        if (oemBaseFragment != null)
            oemBaseFragment.onDestroyView();
        super.onDestroyView();
    }

    @Override
    public void onPause() {

        logger.d(TAG, TAG + "---->onPause()");
        if (oemBaseFragment != null)
            oemBaseFragment.onPause();
        super.onPause();

    }

    // 交给所在的Activity启动
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Sent to the host activity, so the result arrives in the activity's onActivityResult.
        context.startActivityForResult(intent, requestCode);
    }

    // 返回到上一级页面
    public boolean doReturn() {
        logger.d("doReturn()", toString());
        FragmentManager supportFragmentManager = context.getSupportFragmentManager();
        List<Fragment> fragments = supportFragmentManager.getFragments();
        // The page used is the activity's current fragment, not necessarily this one.
        BaseFragment curFragment = context.getmFragment();
        Class comeFrom = curFragment.getPreviousPage();
        logger.e(TAG, "doReturn():" + comeFrom + ":" + curFragment);
        // With no previous page recorded, false is returned and the key goes unhandled.
        if (comeFrom != null) {
            boolean bFragment = BaseFragment.class.isAssignableFrom(comeFrom);
            if (bFragment) {
                // Reads the previous page's own "ComeFrom" before a new instance replaces it, so
                // the chain goes on: after A to B to C, returning from C gives a new B whose
                // previous page is A.
                BaseFragment fragemnt = (BaseFragment) context.getFragment(context.getSupportFragmentManager(), comeFrom);
                Class previousPage = fragemnt.getPreviousPage();
                FragmentTransaction fragmentTransaction = context.getSupportFragmentManager().beginTransaction();
                // When either page is a SlidingFragment, no transaction is committed; the activity
                // is told to show the menu, or, if the menu is already showing, to show the
                // fragment now in the content container.
                if (fragemnt instanceof SlidingFragment || curFragment instanceof SlidingFragment) {
                    if (!((MainActivity) context).isMenuShowing()) {
                        mOnNotificationListener.notifyToActivity(NOTIFICATION_RETURN_MENU, null);
                    } else {
                        Map<String, Object> map = new HashMap<>();
                        BaseFragment ff = (BaseFragment) context.getSupportFragmentManager().findFragmentById(R.id.layout_fragment_listitem);
                        map.put("content", ff);
                        mOnNotificationListener.notifyToActivity(NOTIFICATION_RETURN_CONTENT, map);
                    }

                    return true;
                }
                // Both the current page and the old instance of the previous page are removed in
                // the same transaction that adds the fresh instance.
                fragmentTransaction.remove(curFragment);
                fragmentTransaction.remove(fragemnt);
                try {
                    // Needs an accessible no-argument constructor; on failure the stack trace is
                    // printed and the variable still holds the instance found above.
                    fragemnt = (BaseFragment) comeFrom.newInstance();
                } catch (java.lang.InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                if ((curFragment instanceof ElectronicfenceMapFragment && fragemnt instanceof ElectronicfenceFragment) || (curFragment instanceof ElectronicfenceFragment && fragemnt instanceof GoogleElectronicfenceMapFragment)) {
                    // For these page pairs the leaving view is hidden at once rather than shown
                    // during the slide.
                    rootView.setVisibility(View.INVISIBLE);
                }
                if (curFragment instanceof HistoryRouteFragment && fragemnt instanceof MapFragment) {
                    rootView.setVisibility(View.INVISIBLE);
                }
                fragemnt.setPreviousPage(previousPage);
                fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                // Committed without a back stack entry, so the system back stack does not record
                // this step.
                showFragmnet(fragemnt, fragmentTransaction, R.id.layout_fragment_listitem, false);
                return true;
            } else {
                // When the previous page is an activity class, this activity is finished and false
                // is still returned.
                if (BaseActivity.class.isAssignableFrom(comeFrom)) {
                    context.finish();
                }
            }
        }
        return false;
    }

    public void showFragmnet(Fragment fragment, FragmentTransaction transaction, int layout, boolean isBack) {
        // Adds only when the fragment is not yet added, then shows it and commits; isBack true
        // also pushes the transaction onto the back stack.
        if (!fragment.isAdded()) {
            transaction.add(layout, fragment);
        }
        transaction.show(fragment);
        if (isBack)
            transaction.addToBackStack(null);
        transaction.commit();
    }

    public void showFragmnet1(Fragment fragment, FragmentTransaction transaction, int layout, boolean isBack) {
        // Same steps as showFragmnet.
        if (!fragment.isAdded()) {
            transaction.add(layout, fragment);
        }
        transaction.show(fragment);
        if (isBack)
            transaction.addToBackStack(null);
        transaction.commit();
    }

    private boolean isMenuShowing() {
        // A host that is not a MainActivity fails this cast; a null context gives false.
        MainActivity ma = (MainActivity) context;
        if (ma != null) {
            return ma.isMenuShowing();
        }
        return false;

    }

    /**
     * 处理返回键:非菜单页时返回上一级,否则两次按下退出应用
     *
     * @param keyCode
     * @param event
     * @return
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only a back key press counts; any other key or action returns false.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // On content pages other than the two map pages, back means doReturn, and its result
            // says whether the key was handled.
            if (!isMenuShowing() && !(this instanceof MapFragment) && !(this instanceof GoogleMapFragment))
                return doReturn();
            else {
                // Double press to exit: with exitTime 10000, a press at 11500 is 1500 ms later,
                // under 2000, so the app exits; a press at 13000 only shows the toast again and
                // resets exitTime.
                if ((System.currentTimeMillis() - exitTime) > 2000) {
                    Toast.makeText(context, R.string.tips_exit_app, Toast.LENGTH_SHORT).show();
                    exitTime = System.currentTimeMillis();
                } else {
                    context.finish();
                    System.exit(0);
                }
                return true;
            }

        }
        return false;
    }

    public boolean dispatchTouchEvent(MotionEvent event) {
        // Default reports the event as not handled; subclasses override this to take touches.
        return false;
    }

    /**
     * 归属于MainActivity的OnTouchEvent事件.
     *
     * @param event
     * @return 默认返回false,返回true表示是由自己完成对Touch事件的处理了
     */
    public boolean onActivityTouchEvent(MotionEvent event) {
        return false;
    }

    protected boolean onScrollToMenu() {
        // Default answer to the scroll-to-menu notification registered in onActivityCreated.
        return true;
    }

    public boolean onViewTouchEvent(View v, MotionEvent event) {
        // Default reports the view touch as not handled.
        return false;
    }

    /**
     * Callback given to configNotification; its boolean result is the fragment's answer to that
     * notification.
     */
    public interface ActionCallBack {
        public boolean call();
    }

}
