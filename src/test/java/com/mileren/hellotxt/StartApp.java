package com.mileren.hellotxt;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.mileren.hellotxt.activities.LaunchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import apistub.ApiServer;

/**
 * The app's start as a device runs it: the launcher under Robolectric, with the API stand-in in
 * process (-Dserver=off leaves it down). Prints what the screen shows and saves it as
 * target/screen.png. Not a test: run it by name (README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		ApiServer server = "off".equals(System.getProperty("server")) ? null : AppDriver.startServer();
		try {
			AppDriver.hostService();
			Activity screen = AppDriver.launch(LaunchActivity.class);
			long quiet = System.currentTimeMillis();
			while (System.currentTimeMillis() - quiet < 2000) {
				AppDriver.waitFor(() -> false, 200);
				Activity next = AppDriver.follow(screen);
				if (next != null) {
					screen = next;
					quiet = System.currentTimeMillis();
				}
			}
			System.out.println("=== screen ===");
			System.out.print(AppDriver.describe(screen));
			save(screen);
		} finally {
			if (server != null) {
				server.stop();
			}
		}
	}

	private static void save(Activity screen) throws Exception {
		View root = screen.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		root.draw(canvas);
		Dialog d = AppDriver.shownDialog();
		if (d != null) {
			View dv = d.getWindow().getDecorView();
			canvas.translate((root.getWidth() - dv.getWidth()) / 2f, (root.getHeight() - dv.getHeight()) / 2f);
			dv.draw(canvas);
		}
		File out = new File("target/screen.png");
		FileOutputStream fos = new FileOutputStream(out);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
		fos.close();
		System.out.println("saved " + out.getAbsolutePath());
	}
}
