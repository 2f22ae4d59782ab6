/*
 * Shows a full-width content view with a menu panel that slides in over it from the left. Finger
 * drags on the content move the panel, and a home button toggles it. The panel's position is its
 * leftMargin, kept between leftEdge (minus the menu width, hidden) and rightEdge (0, fully shown).
 * onTouch moves the margin directly during a drag; on release it decides whether ScrollTask
 * animates the panel fully open or shut. ScrollTask steps the margin on a background thread,
 * applies each step on the UI thread and sets isMenuVisible when done, and the first opening adds
 * a MapFragment into the panel.
 */
package cc.velleza.zhongxing.s520watch.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Display;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import cc.velleza.zhongxing.s520watch.R;
import cc.velleza.zhongxing.s520watch.fragment.MapFragment;

/**
 * Registers itself in onCreate as the touch listener of the content view only, so drags on the
 * menu panel are not handled here.
 */
public class SlidingActivity extends BaseActivity implements View.OnTouchListener {
    // fragment管理器
    private FragmentManager manager = null;
    /**
     * 手指按下时的横坐标
     */
    private float xDown;

    /**
     * 手指移动时的横坐标
     */
    private float xMove;

    /**
     * 手指抬起时的横坐标
     */
    private float xUp;

    /**
     * 菜单栏是否完全显示
     */
    private boolean isMenuVisible;

    /**
     * 屏幕宽度值。
     */
    private int screenWidth;

    /**
     * 菜单栏最左边到左侧的距离
     */
    private int leftEdge;

    /**
     * 菜单栏最右边到左侧的距离
     */
    private int rightEdge = 0;

    /**
     * 菜单栏完全显示时，留给内容栏的宽度值
     */
    private int menuPadding;

    /**
     * 主内容的布局
     */
    private View content;

    /**
     * 菜单栏的布局
     */
    private View menu;

    /**
     * 菜单栏的布局参数
     */
    private android.view.ViewGroup.MarginLayoutParams menuParams;

    /**
     * 滚动速度
     */
    public static final int SNAP_VELOCITY = 200;

    /**
     * 用于计算手指滑动的速度。
     */
    private VelocityTracker mVelocityTracker;


    /**
     * Only read by ScrollTask, which asks it for the display width on each step.
     */
    private Display mDisplay;

    private ImageButton imageButton_home;

    /**
     * initValues must run after setContentView because it looks up the views and rewrites the
     * menu's layout params; the fragment manager fetched here is first used by initView when the
     * menu opens.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initValues();

        content.setOnTouchListener(this);
        manager = getSupportFragmentManager();

    }

    /**
     * 加载地图fragment
     */
    protected void initView() {
        // The tag lookup keeps later openings from stacking another MapFragment into the same
        // container.
        if (manager.findFragmentByTag("map_fragment") != null) {
            return;
        }
        MapFragment mapFragment = new MapFragment();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(R.id.layout_fragment_sliding, mapFragment, "map_fragment");
        transaction.commit();
    }

    /**
     * 对控件的一些数值进行初始化，包括控件的宽高，以及主内容布局的宽度。
     */
    private void initValues() {
        screenWidth = ((WindowManager) getSystemService(getApplicationContext().WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        mDisplay = getWindowManager().getDefaultDisplay();//得到当前屏幕对象
        // Example: on a 1080-pixel-wide screen menuPadding is (int)(1080 * 0.18) = 194, the menu
        // becomes 886 wide and leftEdge is -886, so the menu starts fully off screen to the left.
        menuPadding = (int) (screenWidth * 0.18);
        content = findViewById(R.id.layout_sliding_map);
        menu = findViewById(R.id.layout_fragment_sliding);
        menuParams = (android.view.ViewGroup.MarginLayoutParams) menu.getLayoutParams();
        // 将菜单的宽度设置为屏幕宽度减去menuPadding
        menuParams.width = screenWidth - menuPadding;
        // 左边缘的值赋值为菜单宽度的负数
        leftEdge = -menuParams.width;
        // 设置菜单布局的leftMargin为leftEdge，全拉
        menuParams.leftMargin = leftEdge;
        // 将内容的宽度设置为屏幕宽度
        content.getLayoutParams().width = screenWidth;

        //点击回到首页
        imageButton_home = (ImageButton) findViewById(R.id.button_home_slidingmap);
        imageButton_home.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // isMenuVisible is only updated when a ScrollTask finishes, so a tap during an
                // animation picks its direction from the state before that animation.
                if (!isMenuVisible) {
                    scrollToMenu(); //滚动到菜单栏
                } else {
                    scrollToContent(); //滚动到内容栏
                }
            }
        });

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Every event, including ACTION_DOWN, goes to the tracker so the release velocity covers
        // the whole gesture.
        createVelocityTracker(event);

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                xDown = event.getRawX();
                break;

            case MotionEvent.ACTION_MOVE:
                xMove = event.getRawX();
                // A shown menu sits at margin 0, so the drag distance is the margin itself; a
                // hidden one adds the distance to leftEdge. Example with leftEdge -886: a
                // 300-pixel drag to the right from hidden gives -586.
                int distanceX = (int) (xMove - xDown);
                if (isMenuVisible) {
                    menuParams.leftMargin = distanceX;
                } else {
                    menuParams.leftMargin = leftEdge + distanceX;
                }
                if (menuParams.leftMargin < leftEdge) {
                    menuParams.leftMargin = leftEdge;
                } else if (menuParams.leftMargin > rightEdge) {
                    menuParams.leftMargin = rightEdge;
                }
                menu.setLayoutParams(menuParams);
                break;
            case MotionEvent.ACTION_UP:
                xUp = event.getRawX();
                // A right swipe counts only while the menu is hidden and a left swipe only while
                // it is shown; any other release, such as a tap without movement, starts no
                // animation and leaves the margin where the drag put it.
                if (wantToShowMenu()) {
                    if (shouldScrollToMenu()) {
                        scrollToMenu();
                    } else {
                        scrollToContent();
                    }
                } else if (wantToShowContent()) {
                    if (shouldScrollToContent()) {
                        scrollToContent();
                    } else {
                        scrollToMenu();
                    }
                }
                // The tracker is released after each gesture, and the next event obtains a new
                // one.
                recycleVelocityTracker();
                break;
        }
        // Consuming ACTION_DOWN by returning true is what keeps the MOVE and UP events of the
        // gesture coming to this listener.
        return true;
    }

    /**
     * 判断是否想要去显示内容
     * 当菜单栏已经显示了，且手指将菜单栏往左推动时，则显示内容栏
     *
     * @return
     */
    private boolean wantToShowContent() {
        return xUp - xDown < 0 && isMenuVisible;
    }

    /**
     * 判断是否想要去显示菜单。
     * 当菜单栏没有显示，且手指将主内容页往右推动时，则显示菜单栏。
     *
     * @return
     */
    private boolean wantToShowMenu() {
        return xUp - xDown > 0 && !isMenuVisible;
    }

    /**
     * 判断是否应该滚动滚动到菜单界面
     */
    private boolean shouldScrollToMenu() {
        // Opens when the drag passes half the screen (integer halving, 540 on a 1080-pixel screen)
        // or the finger moves faster than SNAP_VELOCITY pixels per second in either direction.
        return xUp - xDown > screenWidth / 2 || getScrollVelocity() > SNAP_VELOCITY;
    }

    /**
     * 判断是否应该滚动滚动到内容界面
     */
    private boolean shouldScrollToContent() {
        // Adding menuPadding lowers the drag needed to close: with 1080 and 194, a 350-pixel drag
        // to the left gives 350 + 194 = 544 > 540, so the menu closes.
        return xDown - xUp + menuPadding > screenWidth / 2 || getScrollVelocity() > SNAP_VELOCITY;
    }

    private void scrollToMenu() {
        // A positive speed moves toward rightEdge. The first opening adds a MapFragment under the
        // tag "map_fragment".
        new ScrollTask().execute(50);
        // 实例化一个地图，加载到View上
        initView();
    }

    private void scrollToContent() {
        // A negative speed moves toward leftEdge and ends with the menu hidden.
        new ScrollTask().execute(-50);
    }

    private void createVelocityTracker(MotionEvent event) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
    }

    /**
     * 获取手指在content界面滑动的速度。
     *
     * @return
     */
    private int getScrollVelocity() {
        // 1000 makes the result pixels per second; the absolute value drops the direction, so a
        // fast swipe either way passes the threshold.
        mVelocityTracker.computeCurrentVelocity(1000);
        int velocity = (int) mVelocityTracker.getXVelocity();
        return Math.abs(velocity);
    }

    /**
     * 回收VelocityTracker。
     */
    private void recycleVelocityTracker() {
        mVelocityTracker.recycle();
        mVelocityTracker = null;
    }

    /**
     * Animates the menu margin with shrinking steps: for speed s the n-th step is s - n pixels, so
     * 50 gives 49, 48, and so on down to 0, after which the margin snaps to the target edge.
     * Example opening from -886: after 24 steps the total 900 passes 0, so the margin is clamped
     * to 0 and the loop ends early.
     */
    class ScrollTask extends AsyncTask<Integer, Integer, Integer> {
        /**
         * Each execute call uses a new task instance, so the step counter starts at 1 for every
         * animation.
         */
        private int times = 1;

        @Override
        protected Integer doInBackground(Integer... speed) {
            // Starting from the current margin lets a partial drag continue from where the finger
            // left it.
            int leftMargin = menuParams.leftMargin;
            // 根据传入的速度来滚动界面，当滚动到达左边界或右边界时，跳出循环。
            while (true) {
                double temp = 1.0;
                double step;
                if (speed[0] > 0) {
                    step = speed[0] - times * temp;
                    if (step < 0) {
                        leftMargin = rightEdge;
                        break;
                    }
                    logger.i("info", "right");
                } else {
                    step = speed[0] + times * temp;
                    if (step > 0) {
                        leftMargin = leftEdge;
                        break;
                    }
                    logger.i("info", "right");
                }
                ++times;
                logger.i("info", step + "    " + times + "   " + (times * 0.02));
                // The step is truncated to int when added; passing either edge clamps to that edge
                // and stops the loop.
                leftMargin = (int) (leftMargin + step);
                if (leftMargin > rightEdge) {
                    leftMargin = rightEdge;
                    break;
                } else if (leftMargin < leftEdge) {
                    leftMargin = leftEdge;
                    break;
                }
                // onProgressUpdate applies this value on the UI thread, so the background loop
                // never touches the view itself.
                publishProgress(leftMargin);
                // 每次循环使线程睡眠一段时间（当前为0毫秒）
                int width = mDisplay.getWidth();
                int sleep = width * 0;
                sleep(sleep);
            }
            // The flag follows the requested direction, not the margin reached.
            if (speed[0] > 0) {
                isMenuVisible = true;
            } else {
                isMenuVisible = false;
            }
            return leftMargin;
        }

        @Override
        protected void onProgressUpdate(Integer... leftMargin) {
            menuParams.leftMargin = leftMargin[0];
            menu.setLayoutParams(menuParams);
        }

        @Override
        protected void onPostExecute(Integer leftMargin) {
            // The final edge is returned rather than published, so it has to be applied here.
            menuParams.leftMargin = leftMargin;
            menu.setLayoutParams(menuParams);
        }
    }

    @Override
    protected void initViews() {


    }

    @Override
    protected void registerListeners() {

    }

    /**
     * 使当前线程睡眠指定的毫秒数。
     *
     * @param millis 指定当前线程睡眠多久，以毫秒为单位
     */
    private void sleep(long millis) {
        try {
            // An interrupt ends the wait early and is only logged.
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }


}
