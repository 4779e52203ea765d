package com.mileren.hellotxt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.mileren.hellotxt.activities.PostActivity;
import com.mileren.hellotxt.activities.SignInActivity;
import com.mileren.hellotxt.activities.SignUpActivity;
import com.mileren.hellotxt.service.HTServiceAction;
import com.mileren.hellotxt.widget.HTWidgetProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** The home-screen widget, logged out and then with a friend's latest posts. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

	@Rule
	public final AppDriver.Server mServer = new AppDriver.Server();

	private static String text(View widget, int id) {
		return ((TextView) widget.findViewById(id)).getText().toString();
	}

	private static void assertStarted(Application app, Class<?> cls) {
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
	}

	@Test
	public void loggedOutButtonsThenTheLatestFriendPostsWithPreviousAndNext() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		widgets.setAlwaysRecreateViewsDuringUpdate(true);
		int id = widgets.createWidget(HTWidgetProvider.class, R.layout.widget_login_layout);
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE));
		AppDriver.waitFor(() -> false, 100);
		View widget = widgets.getViewFor(id);
		assertEquals(View.VISIBLE, widget.findViewById(R.id.rlButtons).getVisibility());
		widget.findViewById(R.id.btSignIn).performClick();
		assertStarted(app, SignInActivity.class);
		widget.findViewById(R.id.btSignUp).performClick();
		assertStarted(app, SignUpActivity.class);

		String friend = AppDriver.register("pia@mail.example", "secret1");
		AppDriver.call("user.addservice", "user_key", friend, "service", "twitter", "nick", "pia", "pwd", "pass1234");
		AppDriver.post(friend, "twitter", "first");
		AppDriver.post(friend, "twitter", "second");
		AppDriver.signedIn("quinn@mail.example", "secret1", "twitter");
		assertTrue(AppDriver.waitFor(() -> widgets.getViewFor(id).findViewById(R.id.tvUserPost) != null
				&& text(widgets.getViewFor(id), R.id.tvUserPost).equals("second"), 8000));
		assertEquals("pia", text(widgets.getViewFor(id), R.id.tvUserNick));
		assertEquals(View.INVISIBLE, widgets.getViewFor(id).findViewById(R.id.imgPrevious).getVisibility());

		widgets.getViewFor(id).findViewById(R.id.imgNext).performClick();
		assertTrue(AppDriver.waitFor(() -> text(widgets.getViewFor(id), R.id.tvUserPost).equals("first"), 5000));
		assertEquals(View.VISIBLE, widgets.getViewFor(id).findViewById(R.id.imgPrevious).getVisibility());
		widgets.getViewFor(id).findViewById(R.id.imgPrevious).performClick();
		assertTrue(AppDriver.waitFor(() -> text(widgets.getViewFor(id), R.id.tvUserPost).equals("second"), 5000));

		while (shadowOf(app).getNextStartedActivity() != null) {
		}
		widgets.getViewFor(id).findViewById(R.id.etStatus).performClick();
		assertStarted(app, PostActivity.class);
	}

	@Test
	public void removingTheLastWidgetStopsItsUpdates() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		app.sendBroadcast(new Intent(HTServiceAction.ACTION_START_SERVICE));
		AppDriver.waitFor(() -> false, 100);
		assertEquals(1, shadowOf(am).getScheduledAlarms().size());
		new HTWidgetProvider().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
		assertTrue(shadowOf(am).getScheduledAlarms().isEmpty());
	}
}
