/*
 * Drives the doodle screen under Robolectric as a signed-in user. Each test opens a post, reaches
 * DoodleActivity through the handwriting button and a numbered context-menu action, then works its
 * DrawingPanel with touches and menu clicks. Child screens (stamps, colour picker, camera) are
 * built with AppDriver.start and closed with AppDriver.answer before the parent is checked. The
 * state checked is the application's doodle, picture and stamp fields and the panel's graphics,
 * colour and stamp lists.
 */
package com.mileren.hellotxt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.mileren.hellotxt.activities.CameraActivity;
import com.mileren.hellotxt.activities.ColorPickerActivity;
import com.mileren.hellotxt.activities.DoodleActivity;
import com.mileren.hellotxt.activities.PostActivity;
import com.mileren.hellotxt.activities.StampsActivity;
import com.mileren.hellotxt.gesture.DrawingPanel;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Doodle with lines, colours and stamps, its sources, and the in-app camera. */
@RunWith(RobolectricTestRunner.class)
public class DoodleTest {

	@Rule
	public final AppDriver.Server mServer = new AppDriver.Server();
	/**
	 * The Robolectric application cast to the app's class, so tests can read and set the doodle
	 * and picture bitmaps and reach the context-menu listener.
	 */
	private MyApplication mApp;

	@Before
	public void up() throws Exception {
		mApp = (MyApplication) RuntimeEnvironment.getApplication();
		// Every test starts with a user signed in and holding one twitter network, before any
		// activity is built.
		AppDriver.signedIn("liz@mail.example", "secret1", "twitter");
	}

	/**
	 * Gives the panel one stroke as down, move and up at three points. Each call adds one graphics
	 * entry: two calls give a size of 2 in the first test.
	 */
	static void line(DrawingPanel panel) {
		AppDriver.touch(panel, MotionEvent.ACTION_DOWN, 10, 10);
		AppDriver.touch(panel, MotionEvent.ACTION_MOVE, 60, 40);
		AppDriver.touch(panel, MotionEvent.ACTION_UP, 90, 80);
	}

	/** Picks the stamp at the given place of the stamps screen. */
	private static void pickStamp(DoodleActivity doodle, int i) {
		// The menu click queues the stamps screen, and AppDriver.start then builds that
		// StampsActivity from the doodle.
		shadowOf(doodle).clickMenuItem(R.id.menu_doodle_stamp);
		StampsActivity stamps = AppDriver.start(doodle, StampsActivity.class);
		((GridView) stamps.findViewById(R.id.stampGridView)).performItemClick(null, i, i);
		// The stamps screen's answer is what puts the picked stamp on the panel, as get_stamp's
		// size shows in stampsArePlacedDraggedAndLimited.
		AppDriver.answer(doodle, stamps);
	}

	/**
	 * Opens a doodle as the post does: tap the handwriting image, pass action 503 to the
	 * application's listener, then build the DoodleActivity the post started.
	 */
	private DoodleActivity blankDoodle(PostActivity post) {
		post.findViewById(R.id.imgHandwriting).performClick();
		mApp.getCtxMenuDialogActionTakenListener().onCtxMenuActionTaken(503);
		return AppDriver.start(post, DoodleActivity.class);
	}

	@Test
	public void linesAreDrawnUndoneClearedAndTheDoodleBecomesThePostPicture() throws Exception {
		PostActivity post = AppDriver.openPost().get();
		DoodleActivity doodle = blankDoodle(post);
		DrawingPanel panel = doodle.findViewById(R.id.customView);
		line(panel);
		line(panel);
		// Two strokes leave two graphics entries, and undo drops the last one.
		assertEquals(2, panel.get_graphics().size());
		shadowOf(doodle).clickMenuItem(R.id.menu_doodle_undo);
		assertEquals(1, panel.get_graphics().size());
		// Clear asks first, and the positive button confirms. The panel is then polled with
		// waitFor for up to 1000 ms rather than checked at once.
		shadowOf(doodle).clickMenuItem(R.id.menu_doodle_clear);
		((AlertDialog) AppDriver.shownDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(AppDriver.waitFor(() -> panel.get_graphics().isEmpty(), 1000));
		line(panel);
		// tvUsed finishes the doodle. The picture bitmap, as wide as the panel, is set only after
		// the doodle's result is answered to the post.
		doodle.findViewById(R.id.tvUsed).performClick();
		assertTrue(doodle.isFinishing());
		AppDriver.answer(post, doodle);
		assertEquals(panel.getWidth(), mApp.getPictureBitmap().getWidth());
	}

	@Test
	public void aDoodleStoredAgainIsKept() throws Exception {
		// Storing the very bitmap that is already held must not recycle it, so the setter cannot
		// recycle the old bitmap when it is the new one.
		mApp.setDoodleBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		mApp.setDoodleBitmap(mApp.getDoodleBitmap());
		assertFalse(mApp.getDoodleBitmap().isRecycled());
	}

	@Test
	public void aTouchInStampModeWithNoStampLeftMovesNothing() throws Exception {
		DoodleActivity doodle = blankDoodle(AppDriver.openPost().get());
		DrawingPanel panel = doodle.findViewById(R.id.customView);
		// A stamp is placed and then undone, so no stamp is left. A touch after that must not
		// create a stamp position.
		pickStamp(doodle, 0);
		shadowOf(doodle).clickMenuItem(R.id.menu_doodle_undo);
		AppDriver.touch(panel, MotionEvent.ACTION_DOWN, 30, 30);
		assertTrue(panel.get_stampPosition().isEmpty());
	}

	@Test
	public void theColourPickedIsUsedForTheNextLines() throws Exception {
		DoodleActivity doodle = blankDoodle(AppDriver.openPost().get());
		shadowOf(doodle).clickMenuItem(R.id.menu_doodle_color);
		ColorPickerActivity picker = AppDriver.start(doodle, ColorPickerActivity.class);
		View circle = picker.findViewById(R.id.colorcircle);
		// The radius is half the circle's shorter side, and the touch is 85% of it right of
		// centre. For example, a 200x200 circle gives r=100 and a touch at (185, 100).
		float r = Math.min(circle.getWidth(), circle.getHeight()) / 2f;
		AppDriver.touch(circle, MotionEvent.ACTION_DOWN, circle.getWidth() / 2f + r * 0.85f, circle.getHeight() / 2f);
		View shade = picker.findViewById(R.id.saturation);
		// The saturation strip is touched at its left edge, half way down.
		AppDriver.touch(shade, MotionEvent.ACTION_DOWN, 1, shade.getHeight() / 2f);
		picker.findViewById(R.id.tvUsed).performClick();
		AppDriver.answer(doodle, picker);
		DrawingPanel panel = doodle.findViewById(R.id.customView);
		line(panel);
		// get_color holds one colour per stroke, so index 0 is the colour of the line drawn after
		// the picker answered.
		assertEquals(0xFF800000, (int) panel.get_color().get(0));
	}

	@Test
	public void stampsArePlacedDraggedAndLimited() throws Exception {
		DoodleActivity doodle = blankDoodle(AppDriver.openPost().get());
		DrawingPanel panel = doodle.findViewById(R.id.customView);
		shadowOf(doodle).clickMenuItem(R.id.menu_doodle_stamp);
		StampsActivity stamps = AppDriver.start(doodle, StampsActivity.class);
		// Large size is chosen before the pick, so the selected id is stamp_101_large for item 0.
		shadowOf(stamps).clickMenuItem(R.id.menu_stamps_large);
		GridView grid = stamps.findViewById(R.id.stampGridView);
		grid.performItemClick(null, 0, 0);
		assertEquals(com.mileren.hellotxt.R.drawable.stamp_101_large, mApp.getSelectedStampId());
		AppDriver.answer(doodle, stamps);
		assertEquals(1, panel.get_stamp().size());
		// A new stamp starts at the panel's horizontal centre.
		assertEquals(panel.getWidth() / 2, (int) panel.get_stampPosition().get(0).getX());
		assertEquals(doodle.getString(R.string.use_it), ((TextView) doodle.findViewById(R.id.tvUsed)).getText().toString());
		// A drag from (30,30) to (40,50) moves the stamp, and its x follows the touch to 40.
		AppDriver.touch(panel, MotionEvent.ACTION_DOWN, 30, 30);
		AppDriver.touch(panel, MotionEvent.ACTION_UP, 40, 50);
		assertEquals(40, (int) panel.get_stampPosition().get(0).getX());
		// While a stamp is being placed, tvUsed (labelled use_it) puts the panel back into
		// DM_LINE.
		doodle.findViewById(R.id.tvUsed).performClick();
		assertEquals(MyApplication.DoodleMode.DM_LINE, panel.getActualState());

		// Starting at 1, this adds max_number_of_stamps minus one stamps. Together with the first
		// stamp, the panel then holds exactly the limit.
		for (int i = 1; i < doodle.getResources().getInteger(R.integer.max_number_of_stamps); i++) {
			pickStamp(doodle, i);
		}
		// Drains every queued start, so the next check sees only what the following menu click
		// does.
		while (shadowOf(doodle).getNextStartedActivity() != null) {
		}
		shadowOf(doodle).clickMenuItem(R.id.menu_doodle_stamp);
		// At the limit the stamp menu starts nothing and shows a dialog with the too-many-stamps
		// message.
		assertNull(shadowOf(doodle).getNextStartedActivity());
		assertTrue(AppDriver.dialogText(AppDriver.shownDialog()).contains(doodle.getString(R.string.message_doodle_too_many_stamps)));
	}

	@Test
	public void galleryAndCameraPicturesBecomeTheDoodleBackground() throws Exception {
		// Registers the media store holding a 64x48 PNG.
		GalleryProvider.install();
		PostActivity post = AppDriver.openPost().get();
		post.findViewById(R.id.imgHandwriting).performClick();
		// Action 501 makes the post start a pick. Its result carries GalleryProvider.PICTURE, and
		// the doodle bitmap takes that picture's 64 px width.
		mApp.getCtxMenuDialogActionTakenListener().onCtxMenuActionTaken(501);
		Intent pick = shadowOf(post).getNextStartedActivityForResult().intent;
		shadowOf(post).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(GalleryProvider.PICTURE));
		assertEquals(64, mApp.getDoodleBitmap().getWidth());
		assertNotNull(AppDriver.start(post, DoodleActivity.class));

		post.findViewById(R.id.imgHandwriting).performClick();
		// Action 500 must start an ACTION_IMAGE_CAPTURE intent.
		mApp.getCtxMenuDialogActionTakenListener().onCtxMenuActionTaken(500);
		Intent capture = shadowOf(post).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// The doodle bitmap is cleared first, so a width of 64 after a result with null data can
		// only come from this capture being handled.
		mApp.cleanDoodleBitmap();
		shadowOf(post).receiveResult(capture, Activity.RESULT_OK, null);
		assertEquals(64, mApp.getDoodleBitmap().getWidth());
		assertNotNull(AppDriver.start(post, DoodleActivity.class));
	}

	@Test
	public void theInAppCameraTakesThePicturePostedNext() throws Exception {
		GalleryProvider.install();
		ActivityController<PostActivity> controller = AppDriver.openPost();
		PostActivity post = controller.get();
		post.findViewById(R.id.imgImageAbsent).performClick();
		// Action 201's capture intent must resolve to the app's own CameraActivity. peek leaves it
		// queued, so AppDriver.start can still build the camera from it.
		mApp.getCtxMenuDialogActionTakenListener().onCtxMenuActionTaken(201);
		Intent capture = shadowOf(post).peekNextStartedActivityForResult().intent;
		assertEquals(CameraActivity.class.getName(),
				post.getPackageManager().resolveActivity(capture, 0).activityInfo.name);
		CameraActivity camera = AppDriver.start(post, CameraActivity.class);
		SurfaceView surface = camera.findViewById(R.id.surface_camera);
		SurfaceHolder holder = surface.getHolder();
		// Robolectric makes no real surface, so each registered holder callback is told by hand
		// that the surface exists at 320x240. That is the size the taken picture then has.
		for (SurfaceHolder.Callback cb : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			cb.surfaceCreated(holder);
			cb.surfaceChanged(holder, 0, 320, 240);
		}
		camera.findViewById(R.id.shutter_button).performClick();
		assertTrue(camera.isFinishing());
		AppDriver.answer(post, camera);
		// The post is paused and resumed before its imgPicture view is compared with the
		// application's picture bitmap.
		controller.pause().resume();
		assertEquals(320, mApp.getPictureBitmap().getWidth());
		assertEquals(240, mApp.getPictureBitmap().getHeight());
		ImageView picture = post.findViewById(R.id.imgPicture);
		assertEquals(mApp.getPictureBitmap(), ((BitmapDrawable) picture.getDrawable()).getBitmap());
	}
}
