/*
 * Shows a TuLingEduFragment inside the rootView frame, adding it through init when the activity is
 * created.
 */
package cc.velleza.zhongxing.s520watch.activity;

import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import cc.velleza.zhongxing.s520watch.R;
import cc.velleza.zhongxing.s520watch.fragment.TuLingEduFragment;
import cc.velleza.zhongxing.s520watch.view.ProgressTextView;

public class TestActivity extends BaseActivity {

    FrameLayout rootView;
    ProgressTextView mProgressTextView;


    void init() {
        getSupportFragmentManager().beginTransaction().add(R.id.rootView,new TuLingEduFragment()).commit();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        rootView=(FrameLayout)findViewById(R.id.rootView);

        // On a restore the FragmentManager brings back the earlier fragment itself, so adding only
        // on a fresh start avoids a second copy.
        if (savedInstanceState == null) {
            init();
        }



    }



    /**
     * This overload calls init whatever the saved state is and sets no content view first.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState, @Nullable PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);


        init();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {


        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void registerListeners() {

    }
}
