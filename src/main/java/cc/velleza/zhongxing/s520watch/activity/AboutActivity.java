/*
 * Shows an About screen with the app's version name and lets the user check for an update.
 * onCreate binds the shared title bar: it hides the right button, wires the left one to close the
 * screen, then reads this package's versionName through PackageManager. versionUpdate passes the
 * check to Bugly's Beta. It returns early while the RequestLock for the tapped view reports
 * locked.
 */
package cc.velleza.zhongxing.s520watch.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cc.velleza.zhongxing.s520watch.R;
import cc.velleza.zhongxing.s520watch.utils.RequestLock;

import com.jaeger.library.StatusBarUtil;
import com.tencent.bugly.beta.Beta;

public class AboutActivity extends BaseActivity {

    private TextView textView_current;

    private TextView textView = null;
    private ImageButton imageButton = null;
    private ImageButton imageButton_return = null;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        this.textView = (TextView) findViewById(R.id.titlebar_name);
        this.textView.setText(getResources().getString(R.string.about_function));
        this.imageButton = (ImageButton) findViewById(R.id.titlebar_ib2);
        this.imageButton.setVisibility(View.INVISIBLE);
        this.imageButton_return = (ImageButton) findViewById(R.id.titlebar_ib1);
        this.textView_current = (TextView) findViewById(R.id.curent_vision);
        PackageInfo packinfo = null;
        final PackageManager packageManager = context.getPackageManager();
        try {
            // context comes from BaseActivity. A null versionName is shown as the literal text
            // "null". For example, versionName "v1.3.5" gives the current_version string, a colon,
            // then v1.3.5.
            packinfo = packageManager.getPackageInfo(context.getPackageName(), 1);
            String versionName = packinfo.versionName;
            if (versionName == null) {
                versionName = "null";
            }
            final String versionCode = packinfo.versionCode + "";
            AboutActivity.this.textView_current.setText(getResources().getString(R.string.current_version) + ":" + versionName);
        } catch (final PackageManager.NameNotFoundException e) {
            // When the lookup fails, setText is skipped and the label keeps the text it already
            // had.
            e.printStackTrace();
        }
        this.imageButton_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                returnBefore();
            }
        });
    }

    @Override
    protected void setStatusBar() {
        // Tints the status bar with tab_bg at the mAlpha value held by BaseActivity.
        mStatusBarColor = getResources().getColor(R.color.tab_bg);
        StatusBarUtil.setColor(this, mStatusBarColor, mAlpha);
    }

    /**
     * The back key and the title-bar return button both just finish this screen.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    protected void returnBefore() {
        finish();
    }

    @Override
    protected void registerListeners() {

    }

    @Override
    protected void initViews() {

    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        return true;
    }

    public void versionUpdate(View view) {
        // While RequestLock reports this view as locked, the method returns, so repeated taps do
        // not call Beta.checkUpgrade again.
        if( RequestLock.getRequestLock(view).locked()){
            return;
        }
        Beta.checkUpgrade(true,false);
    }
}
