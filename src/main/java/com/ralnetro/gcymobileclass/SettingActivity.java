/*
 * Lets the user view and change three on/off exercise options kept in the "SaveSetting" shared
 * preferences. onCreate registers the activity with the AppContent application object and calls
 * initViews. initViews wires the buttons and then fills the check boxes through configInit. A save
 * click writes the boxes back through saveSettingAction and closes the screen. The return button
 * closes without saving, and the title-bar button opens TxtListActivity instead.
 */
package com.ralnetro.gcymobileclass;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnetro.gcymobileclass.constant.Constants;

public class SettingActivity extends Activity implements View.OnClickListener {

	private TextView tv;
	private CheckBox chk_auto2check, chk_auto2next, chk_auto2addError;
	private Button saveBtn, returnBtn,btn_back;
	private Context context;
	private Intent intent;
	private AppContent appContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		
		appContent = ((AppContent) getApplication());
		appContent.addActivity(this);
		initViews();
	}

	private void initViews() {
		chk_auto2check = (CheckBox) this.findViewById(R.id.chk_auto2check);
		chk_auto2next = (CheckBox) this.findViewById(R.id.chk_auto2next);
		chk_auto2addError = (CheckBox) this.findViewById(R.id.chk_auto2addError);

		saveBtn = (Button) findViewById(R.id.btn_savesetting);
		saveBtn.setOnClickListener(this);

		returnBtn = (Button) findViewById(R.id.btn_return);
		returnBtn.setOnClickListener(this);

		btn_back = (Button) this.findViewById(R.id.titlebar_setting);
		btn_back.setBackgroundResource(R.drawable.back);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(this);

		tv = (TextView) this.findViewById(R.id.tv_title);
		tv.setText("设置");
		// Runs last, so all three check boxes have already been found; calling configInit before
		// the findViewById lines would leave it working on null fields.
		configInit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_savesetting:
			// finish runs even when saving threw and only the failure toast was shown, so the
			// screen closes either way.
			saveSettingAction();
			finish();
			break;
		case R.id.btn_return:
			finish();
			break;
		case R.id.titlebar_setting:
			intent = new Intent();
			intent.setClass(getApplicationContext(), TxtListActivity.class);
			startActivity(intent);
			finish();
			break;
		}

	}

	/**
	 * Writes each box's state under the same keys configInit reads, and commit writes at once. Any
	 * exception is caught and reported with a toast rather than ending the click handler.
	 */
	private void saveSettingAction() {
		try {
			SharedPreferences preferences = getSharedPreferences("SaveSetting", Constants.MODE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean("config_auto2check", chk_auto2check.isChecked());
			editor.putBoolean("config_auto2next", chk_auto2next.isChecked());
			editor.putBoolean("config_auto2adderror", chk_auto2addError.isChecked());
			editor.commit();

			Toast.makeText(SettingActivity.this, "保存成功", Toast.LENGTH_SHORT)
					.show();
		} catch (Exception e) {
			Toast.makeText(SettingActivity.this, "保存失败", Toast.LENGTH_SHORT)
			.show();
			e.printStackTrace();
		}
	}

	/**
	 * Keys not saved yet default as ExerciseActivity reads them: config_auto2check to false, the others to true.
	 */
	private void configInit() {
		SharedPreferences pfConfig = getSharedPreferences("SaveSetting", Constants.MODE);
		chk_auto2check.setChecked(pfConfig.getBoolean("config_auto2check", false));
		chk_auto2next.setChecked(pfConfig.getBoolean("config_auto2next", true));
		chk_auto2addError.setChecked(pfConfig.getBoolean("config_auto2adderror", true));
	}
}
