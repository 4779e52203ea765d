/*
 * Checks that creating LaunchActivity, with no server or sign-in set up, at once starts
 * SplashScreenActivity as its next activity.
 */
package com.mileren.hellotxt;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.mileren.hellotxt.activities.LaunchActivity;
import com.mileren.hellotxt.activities.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void launcherForwardsToSplashWhenDebugIsOff() {
		LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).create().get();
		Intent next = shadowOf(launch).getNextStartedActivity();
		assertEquals(SplashScreenActivity.class.getName(), next.getComponent().getClassName());
	}
}
