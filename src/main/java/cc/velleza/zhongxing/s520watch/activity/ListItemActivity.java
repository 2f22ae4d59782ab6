/*
 * Hosts one feature screen chosen by the "position" Intent extra, which also selects the title
 * from R.array.picName. initViews opens a single FragmentTransaction, removes any fragment already
 * in the container and adds a new one for positions 1–7. It then adjusts the header button for
 * that feature, registers the fragment with addFragment and commits once. showFragment adds to
 * that same open transaction. onNewIntent notifies hosted fragments of a new launch.
 */
package cc.velleza.zhongxing.s520watch.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cc.velleza.zhongxing.s520watch.R;
import cc.velleza.zhongxing.s520watch.fragment.ElectronicfenceFragment;
import cc.velleza.zhongxing.s520watch.fragment.FamilyProtectFragment;
import cc.velleza.zhongxing.s520watch.fragment.MapFragment;
import cc.velleza.zhongxing.s520watch.fragment.MessageCenterFragment;
import cc.velleza.zhongxing.s520watch.fragment.ParentChildrenInteractionFragment;
import cc.velleza.zhongxing.s520watch.fragment.SchoolCheckFragment;
import cc.velleza.zhongxing.s520watch.fragment.TemperatureFragment;

import java.util.List;

public class ListItemActivity extends BaseActivity {

	private TextView textView_name = null;
	/**
	 * Defaults to 0, which has no case in initViews, so only the title is set and the container
	 * stays empty; a value past the end of picName throws when the title is set.
	 */
	private int position = 0;
	private FragmentManager manager = null;
	/**
	 * Shared between initViews and showFragment; it is only valid between beginTransaction and the
	 * single commit.
	 */
	private FragmentTransaction transaction = null;
	private ImageButton imageButton = null;
	public boolean settingflag = false;
	private ImageButton imageButton_return = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_content);
		position = getIntent().getIntExtra("position", 0);
		textView_name = (TextView) findViewById(R.id.id_tvTitle);
		imageButton = (ImageButton) findViewById(R.id.id_imgbtnSetting);
		textView_name.setText(getResources().getStringArray(R.array.picName)[position]);
		imageButton_return = (ImageButton) findViewById(R.id.id_imgbtnReturnBefore);
		imageButton_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				returnBefore();
			}
		});
		manager = getSupportFragmentManager();
		initViews();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.school_check, menu);
		return true;
	}

	@Override
	protected void registerListeners() {

	}

	@Override
	protected void initViews() {
		transaction = manager.beginTransaction();
		// Removing a fragment already in the container, such as one recreated by the system, keeps
		// a second one from being stacked on it.
		Fragment restored = manager.findFragmentById(R.id.layout_fragment_listitem);
		if (restored != null) {
			transaction.remove(restored);
		}
		switch (position) {
			// Case 1 inlines showFragment's add-then-show steps and leaves the header button as
			// the layout defines it.
			case 1: {
				Fragment fragment = new SchoolCheckFragment();
				if (!fragment.isAdded()) {
					transaction.add(R.id.layout_fragment_listitem, fragment);
				}
				transaction.show(fragment);
				addFragment(fragment);
			}
			break;
			case 2: {
				Fragment fragment = new ElectronicfenceFragment();
				showFragment(fragment);
				// Position 2 turns the setting button into an add icon; positions 3 and 5 hide it;
				// the others keep the layout default.
				imageButton.setImageResource(R.drawable.add_wl);
				addFragment(fragment);
			}
			break;
			case 3: {
				Fragment fragment = new FamilyProtectFragment();
				showFragment(fragment);
				imageButton.setVisibility(View.GONE);
				addFragment(fragment);
			}
			break;
			case 4: {
				Bundle bundle = new Bundle();
				// Arguments are attached before the fragment is added, so MapFragment finds
				// "model" = 3 when it is created.
				bundle.putInt("model", 3);
				MapFragment fragment = new MapFragment();
				fragment.setArguments(bundle);

				showFragment(fragment);
				addFragment(fragment);
			}
			break;
			case 5: {
				Fragment fragment = new TemperatureFragment();
				showFragment(fragment);
				imageButton.setVisibility(View.GONE);
				addFragment(fragment);
			}
			break;
			case 6: {
				Fragment fragment = new ParentChildrenInteractionFragment();
				showFragment(fragment);
                addFragment(fragment);
			}
			break;
			case 7: {
				Fragment fragment = new MessageCenterFragment();
				showFragment(fragment);
				addFragment(fragment);
			}
			break;
		}
		// One commit covers the removal and the add; for an unknown position only the removal is
		// committed.
		transaction.commit(); // 提交
	}

	/**
	 * Must be called while initViews' transaction is open; it adds the fragment only when not yet
	 * attached, then shows it.
	 */
	public void showFragment(Fragment fragment) {
		if (!fragment.isAdded()) // 判断是否添加了
		{
			transaction.add(R.id.layout_fragment_listitem, fragment);
		}

		transaction.show(fragment); // 显示

	}

	@Override
	public void onBackPressed() {
		finish();
	}

	/**
	 * Closes the screen, just as the back key does.
	 */
	protected  void returnBefore(){
		finish();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Passes a fixed code with no data to the hosted fragments through BaseActivity's
		// notifyToFragment.
		notifyToFragment(33554433, null);
		Class<?> targetFragment = (Class<?>) intent.getSerializableExtra("TargetFragment");
		List<?> updatePopMessages = (List<?>) intent.getSerializableExtra("RealTimeUpdatePopMessages");
	}
}
