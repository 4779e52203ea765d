/*
 * Helpers shared by the tests. They include a JUnit rule that runs ApiServer on its default port,
 * setup that registers a new HTServiceImp for bindService and stops its feed poller through
 * reflection, launching and following activities, raw API calls over PostManager, and readers of
 * views and dialogs. Worker threads answer through the main looper, which Robolectric runs only
 * when asked, so every check that awaits a reply goes through waitFor. The static sPending links
 * start to answer and requires that order.
 */
package com.mileren.hellotxt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.mileren.hellotxt.activities.HomeActivity;
import com.mileren.hellotxt.activities.PostActivity;
import com.mileren.hellotxt.content.HTApplicationUser;
import com.mileren.hellotxt.content.LocalManager;
import com.mileren.hellotxt.net.PostManager;
import com.mileren.hellotxt.service.HTServiceClient;
import com.mileren.hellotxt.service.HTServiceImp;

import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import apistub.ApiServer;

/**
 * The host's part of a device, for the start harness and the tests: the API stand-in, the real
 * service binder for bindService, following started activities, waiting for the worker threads,
 * and reading what the screen shows.
 */
public class AppDriver {

	public static ApiServer startServer() throws Exception {
		return ApiServer.start(ApiServer.DEFAULT_PORT);
	}

	/** The API stand-in, running for each test of a class that declares it as a rule. */
	public static class Server extends ExternalResource {
		private ApiServer mApi;

		@Override
		protected void before() throws Exception {
			mApi = startServer();
		}

		@Override
		protected void after() {
			// The test's feed poller ends first: a request of it left open on a stopping server
			// would hold the poller's lock, and the next test's hostService would wait on it.
			try {
				stopFeeds();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			mApi.stop();
		}

		/**
		 * Lets a test take the server down mid-run; after() still calls stop on it at the end.
		 */
		public void stop() {
			mApi.stop();
		}

		public List<String> posts() {
			return mApi.posts();
		}

		public List<String> invites() {
			return mApi.invites();
		}
	}

	/**
	 * Registers the real HTServiceImp binder, as the device does for bindService. The service's
	 * process-wide state starts afresh, as in a new process.
	 */
	public static HTServiceImp hostService() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The client singleton keeps its binder between tests. Clearing the private field makes it
		// bind again, this time to the service registered below.
		Field binder = HTServiceClient.class.getDeclaredField("mServiceBinder");
		binder.setAccessible(true);
		binder.set(HTServiceClient.getInstance(), null);
		// The previous service's poller is ended before the new service is created.
		stopFeeds();
		// create() runs onCreate. The binder from onBind is what bindService on this component
		// then delivers.
		HTServiceImp service = Robolectric.buildService(HTServiceImp.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, HTServiceImp.class),
				service.onBind(new Intent(app, HTServiceImp.class)));
		return service;
	}

	/** Stops the service's feed poller, waits for its last run and forgets it. */
	static void stopFeeds() throws Exception {
		Field manager = HTServiceImp.class.getDeclaredField("mFeedManager");
		manager.setAccessible(true);
		// The field is static, hence get(null); null means no poller has been started.
		Object feeds = manager.get(null);
		if (feeds != null) {
			// The executor is read before stop is invoked, so the wait below has it whatever stop
			// does with the field.
			Field scheduler = feeds.getClass().getDeclaredField("mScheduler");
			scheduler.setAccessible(true);
			ExecutorService running = (ExecutorService) scheduler.get(feeds);
			Method stop = feeds.getClass().getDeclaredMethod("stop");
			stop.setAccessible(true);
			stop.invoke(feeds);
			if (running != null) {
				// Waits at most ten seconds; the result of the wait is not checked.
				running.awaitTermination(10, TimeUnit.SECONDS);
			}
			manager.set(null, null);
		}
	}

	public static <T extends Activity> T launch(Class<T> cls) {
		return launch(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
		// setup() takes the activity through create, start, post-create, resume and visible, so
		// its views can be used at once.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** True once the activity has started one of the given class (the intent is left in place). */
	public static boolean opened(Activity from, Class<?> cls, long millis) throws InterruptedException {
		return waitFor(() -> {
			Intent next = shadowOf(from).peekNextStartedActivity();
			// Compares by class name; an intent with no component never matches.
			return next != null && next.getComponent() != null && next.getComponent().getClassName().equals(cls.getName());
		}, millis);
	}

	/** Calls the stand-in as the app does, e.g. call("user.register", "mail", m, "pass", p). */
	public static String call(String method, String... fields) throws Exception {
		// Fields come as name and value pairs after the app_key part, so four fields make three
		// parts. An odd count throws on fields[i + 1].
		Part[] parts = new Part[fields.length / 2 + 1];
		parts[0] = new StringPart("app_key", "test-app-key");
		for (int i = 0; i < fields.length; i += 2) {
			parts[i / 2 + 1] = new StringPart(fields[i], fields[i + 1]);
		}
		return PostManager.post("http://localhost:" + ApiServer.DEFAULT_PORT + "/api/" + method, parts);
	}

	/** Registers a user on the stand-in and answers its key. */
	public static String register(String mail, String pass) throws Exception {
		String reply = call("user.register", "mail", mail, "pass", pass);
		// A reply such as <rsp status="OK"><user_key>k42</user_key></rsp> yields k42. With no
		// user_key element the reply comes back unchanged. The dots stop at line breaks, so on a
		// reply of several lines only the line holding the element is replaced.
		return reply.replaceAll(".*<user_key>(.*)</user_key>.*", "$1");
	}

	/**
	 * A user registered on the stand-in with the given networks (nick "n_<id>"), saved on the
	 * device and logged in as after sign-in. Answers the user key.
	 */
	public static String signedIn(String mail, String pass, String... networks) throws Exception {
		String key = register(mail, pass);
		for (String net : networks) {
			call("user.addservice", "user_key", key, "service", net, "nick", "n_" + net, "pwd", "pass1234");
		}
		String nick = mail.substring(0, mail.indexOf('@'));
		HTApplicationUser user = new HTApplicationUser(nick, pass, nick, "", key);
		LocalManager lm = LocalManager.getHandle();
		lm.init(key, RuntimeEnvironment.getApplication());
		lm.setAsLastUser(user);
		((MyApplication) RuntimeEnvironment.getApplication()).setCurrentUser(user);
		// hostService comes last, so the service is created after the user is saved on the device
		// and set as current on the application.
		hostService();
		return key;
	}

	/** The post screen as Home's tab opens it, once the user's networks are loaded. */
	public static ActivityController<PostActivity> openPost() throws Exception {
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		HomeActivity home = launch(HomeActivity.class);
		// The post tab is clicked only once the application holds the networks list. Five seconds
		// without it throws AssertionError.
		if (!waitFor(() -> app.getNetworksListToBePosted() != null, 5000)) {
			throw new AssertionError("Home loaded no networks");
		}
		home.findViewById(R.id.imgPost).performClick();
		// The intent Home started is consumed and used to build the post screen. A controller is
		// returned so the caller can still drive its lifecycle.
		return Robolectric.buildActivity(PostActivity.class, shadowOf(home).getNextStartedActivity()).setup();
	}

	/** Starts the activity that the given one started last, or answers null. */
	public static Activity follow(Activity from) throws Exception {
		// get, unlike peek, removes the intent, so repeated calls walk through the started
		// activities.
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null) {
			return null;
		}
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
		return launch(cls, next);
	}

	/** Runs the main looper until the condition holds (worker threads answer through it). */
	public static boolean waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
		// Example: millis 5000 allows at most about 250 rounds of idle, check and a 20 ms sleep.
		// After the deadline the looper is idled once more and the condition read again, so a
		// reply that arrived during the last sleep still counts. millis 0 gives only that final
		// check.
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
		return condition.getAsBoolean();
	}

	/** The dialog on top, if one is showing. */
	public static Dialog shownDialog() {
		// Keeps the last dialog in the list that is still showing; null when none is.
		Dialog top = null;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing()) {
				top = d;
			}
		}
		return top;
	}

	public static String dialogText(Dialog d) {
		// An AlertDialog gives title, a colon and the message. Any other dialog gives only its
		// title, and a null title comes out as the text null.
		if (d instanceof AlertDialog) {
			return shadowOf((AlertDialog) d).getTitle() + ": " + shadowOf((AlertDialog) d).getMessage();
		}
		return shadowOf(d).getTitle() + "";
	}

	/** The visible texts and buttons of the screen, then the dialog on top. */
	public static String describe(Activity activity) {
		StringBuilder sb = new StringBuilder(activity.getClass().getSimpleName()).append('\n');
		describe(activity.getWindow().getDecorView(), sb);
		Dialog d = shownDialog();
		if (d != null) {
			sb.append("dialog: ").append(dialogText(d)).append('\n');
		}
		return sb.toString();
	}

	private static void describe(View v, StringBuilder sb) {
		// An invisible or gone view hides its whole subtree, so nothing below it is listed.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			// Button extends TextView, so buttons pass the first test and are marked with
			// brackets: a button reading OK gives [OK]. Empty texts are skipped.
			sb.append(v instanceof Button ? "[" + ((TextView) v).getText() + "]" : ((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				describe(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}

	/** The code the stand-in gave the user's network. */
	static String code(String key, String net) throws Exception {
		String services = call("user.services", "user_key", key);
		// Takes the code element that follows the service element whose id is net. With no such
		// element the whole reply comes back unchanged.
		return services.replaceAll(".*<service id=\"" + net + "\"[^>]*><code>([^<]*)</code>.*", "$1");
	}

	/** Posts a status as the given user to one of its networks. */
	static void post(String key, String net, String body) throws Exception {
		// The networks field names the network as id, a dash and its code; the body is wrapped in
		// a paragraph element.
		call("user.post", "user_key", key, "body", "<p>" + body + "</p>", "networks", net + "-" + code(key, net));
	}

	static void touch(View v, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Builds a single-pointer event at view coordinates with the current time, dispatches it
		// through the view's touch handling and then recycles it.
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/**
	 * Intent of the activity last opened by start, which answer uses to hand the result back.
	 * start must run before answer, and each start replaces it.
	 */
	private static Intent sPending;

	/** Opens the activity started for a result; answer hands its result back. */
	static <T extends Activity> T start(Activity from, Class<T> cls) {
		// Consumes the next intent started for a result; if none was started, reading its intent
		// throws.
		sPending = shadowOf(from).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(cls, new Intent(sPending).setClass(from, cls)).setup().get();
	}

	static void answer(Activity from, Activity to) {
		// The pending intent identifies the request the result belongs to. The code and data are
		// those the opened activity set.
		shadowOf(from).receiveResult(sPending, shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
	}
}
