package com.ralnetro.gcymobileclass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Button;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Test
	public void launcherOpensLoginAndEmptyFieldsGiveSuggestion() {
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		Intent launch = pm.getLaunchIntentForPackage("com.ralnetro.gcymobileclass");
		assertNotNull(launch);
		assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());

		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
		((Button) activity.findViewById(R.id.act_login_btn_submit)).performClick();

		assertEquals("请输入学号\n身份证号应为18位", ShadowToast.getTextOfLatestToast());
	}
}
