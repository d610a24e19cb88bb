/*
 * Shows the user's stored profile: six strings read from the private SharedPreferences file
 * "sharePreferences", each placed into its own TextView. The back key opens
 * ExpandableListViewActivity and finishes this screen.
 */
package com.ralnetro.gcymobileclass;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

public class UserActivity extends BaseActivity {
	String channel_id;
	private SharedPreferences sp;
	private String name, sex, identity, no, plan_no, subject_name;
	private TextView tv_identity;
	private TextView tv_name;
	private TextView tv_no;
	private TextView tv_plan_no;
	private TextView tv_sex;
	private TextView tv_subject_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user);
		initViews();
	}

	private void initViews() {
		// The file name must match the one the values were saved under.
		sp = getSharedPreferences("sharePreferences", MODE_PRIVATE);
		// Each getString below falls back to the matching field. Those fields are null except
		// name, which is read here, so a missing key passes null to setText.
		name = sp.getString("name", name);

		tv_name = (TextView) findViewById(R.id.tv_1);
		tv_sex = (TextView) findViewById(R.id.tv_2);
		tv_identity = (TextView) findViewById(R.id.tv_3);
		tv_no = (TextView) findViewById(R.id.tv_4);
		tv_plan_no = (TextView) findViewById(R.id.tv_5);
		tv_subject_name = (TextView) findViewById(R.id.tv_6);

		tv_name.setText(sp.getString("name", name));
		tv_sex.setText(sp.getString("sex", sex));
		tv_identity.setText(sp.getString("identity", identity));
		tv_no.setText(sp.getString("no", no));
		tv_plan_no.setText(sp.getString("plan_no", plan_no));
		tv_subject_name.setText(sp.getString("subject_name", subject_name));

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The event is still passed to super after finish is called.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(getApplicationContext(),
					ExpandableListViewActivity.class);
			startActivity(intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
