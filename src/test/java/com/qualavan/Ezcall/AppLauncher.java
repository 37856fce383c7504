/*
 * Runs the app once under Robolectric with native graphics and prints where it ends up, rather
 * than asserting anything. It grants the app's permissions and sets ServiceServer's latest version
 * to the app's own. It fits a SIM whose country and number come from the sim.country and
 * sim.number system properties, starts HomeActivity, and follows it to the activity it starts when
 * it finishes. The final screen's visible text is printed by walking the view tree, and its decor
 * view is drawn to target/screen.png.
 */
package com.qualavan.Ezcall;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qualavan.Ezcall.activity.HomeActivity;
import com.qualavan.Ezcall.helpers.DeviceHelper;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.ServiceServer;

/**
 * Starts the app in its host, Robolectric (see README): the service stand-in, a phone with a SIM
 * (-Dsim.country, -Dsim.number), HomeActivity until its splash has routed; prints the screen it
 * ends on and writes it to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
	@Test
	public void start() throws Exception {
		ServiceServer server = ServiceServer.shared();
		TestPhone.install();
		server.latestVersion = DeviceHelper.getCurrentVersion(TestPhone.app());
		TestPhone.sim(System.getProperty("sim.country", "us"), System.getProperty("sim.number", "12125550123"),
				"310150123456789", "310150");

		final Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Ends once home has either finished, having routed elsewhere, or shown its own layout
		// with lbFooter.
		TestPhone.waitFor(() -> home.isFinishing() || home.findViewById(R.id.lbFooter) != null);
		Activity shown = home;
		Intent next = shadowOf(home).getNextStartedActivity();
		if (home.isFinishing() && next != null) {
			// The next activity is built from the started intent itself, so it receives that
			// intent's extras.
			shown = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
					.setup().get();
			// An always-true condition idles the main looper once, letting work posted by the new
			// activity run.
			TestPhone.waitFor(() -> true);
		}

		System.out.println("On screen: " + shown.getClass().getName());
		View root = shown.getWindow().getDecorView();
		print(root);
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The target directory must already exist, or FileOutputStream throws
		// FileNotFoundException.
		File png = new File("target", "screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen written to " + png.getAbsolutePath());
	}

	private static void print(View v) {
		// isShown is false when the view or any ancestor is not visible, so hidden subtrees are
		// skipped whole.
		if (!v.isShown()) {
			return;
		}
		// This also matches TextView subclasses such as buttons and edit fields; empty ones print
		// nothing.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println("  " + v.getClass().getSimpleName() + ": " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
