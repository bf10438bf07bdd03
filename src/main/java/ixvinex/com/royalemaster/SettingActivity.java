/*
 * Renders the settings layout inside the base activity's container and wires each line to stored
 * data. The checkbox reads and writes the notification flag in ProjectData, and the version text
 * is filled from the package manager. The login line is built by initLogin from MemberData.
 * initLogin runs on each resume and again right after a logout, so it can only run once onCreate
 * has inflated the layout.
 */
package ixvinex.com.royalemaster;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import ixvinex.com.data.MemberData;
import ixvinex.com.data.ProjectData;

/**
 * Settings screen: push notifications on/off, login or logout, and the installed version.
 */
public class SettingActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every findViewById below depends on this inflation having run first; the view is added
		// to the container at full size.
		getContainer().addView(LayoutInflater.from(this).inflate(R.layout.activity_setting, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(getString(R.string.setting_01));

		CheckBox cbNotification = (CheckBox) findViewById(R.id.cbNotification);
		// The state is set before the listener is attached, so loading the stored value is never
		// written back as a user change.
		cbNotification.setChecked(ProjectData.getNotificationYn(this));
		cbNotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				ProjectData.setNotificationYn(SettingActivity.this, isChecked);
			}
		});

		TextView tvVersion = (TextView) findViewById(R.id.tvVersion);
		// If the package lookup fails, the exception is swallowed and the version text keeps
		// whatever the layout gave it.
		try {
			tvVersion.setText(String.format(getString(R.string.setting_04), getPackageManager().getPackageInfo(getPackageName(), 0).versionName));
		} catch (PackageManager.NameNotFoundException e) {
		}
	}

	/**
	 * The login line is rebuilt on every resume, since login happens on another screen.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		initLogin();
	}

	private void initLogin() {
		TextView tvLogin = (TextView) findViewById(R.id.tvLogin);
		if (MemberData.isLogin(this)) {
			tvLogin.setText(String.format(getString(R.string.setting_03), MemberData.getNickname(this)));
			tvLogin.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MemberData.startLogout(SettingActivity.this);
					// The line is rebuilt at once, so it swaps to the login prompt and its click
					// handler without waiting for onResume.
					initLogin();
				}
			});
		} else {
			tvLogin.setText(getString(R.string.setting_02));
			tvLogin.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MemberData.startLogin(SettingActivity.this, true);
				}
			});
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up arrow closes this screen.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
