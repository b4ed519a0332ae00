/*
 * Runs the app once under Robolectric against a local OnlineQaServer and reports what its first
 * screen shows. The address that the server's start returns goes into the wenba.server system
 * property before any activity exists. launch then resolves the launcher activity and takes it
 * through setup, save renders its decor view into a PNG, and printTexts walks the view tree
 * printing visible text. The server is stopped in a finally block, so a failed launch or render
 * still releases it. launch is static and returns the controller because StartTest reuses it.
 */
package com.hp.phone.answer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import onlineqa.OnlineQaServer;

/**
 * The program's start (README): brings up the backend replacement on loopback, points the app at it,
 * launches the manifest's launcher activity as the host does, saves the screen to target/start.png and
 * prints the texts on it. Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		OnlineQaServer server = new OnlineQaServer();
		// The property has to be set before launch, because the app reads its backend address from
		// it. The port comes from -Dport and is 0 when that property is absent.
		System.setProperty("wenba.server", server.start(Integer.getInteger("port", 0)));
		System.out.println("backend replacement: " + System.getProperty("wenba.server"));
		try {
			Activity activity = launch().get();
			View root = activity.getWindow().getDecorView();
			File png = new File("target/start.png");
			save(root, png);
			System.out.println("screen of " + activity.getClass().getName() + " saved to " + png.getAbsolutePath());
			printTexts(root);
		} finally {
			server.stop();
		}
	}

	/** Starts the activity that the manifest names as MAIN/LAUNCHER, as the host starts it. */
	static ActivityController<? extends Activity> launch() throws ClassNotFoundException {
		Context context = RuntimeEnvironment.getApplication();
		// The intent is the MAIN/LAUNCHER one declared in the manifest. Without such an activity
		// it is null and the next line throws a NullPointerException.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// asSubclass throws ClassCastException if the launcher class is not an Activity.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() runs create, start, postCreate, resume and visible, and the launch intent is
		// passed so getIntent() in the activity sees it.
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
		// Runs work the activity posted during setup, so the caller inspects a settled first
		// screen.
		ShadowLooper.idleMainLooper();
		return controller;
	}

	static void save(View root, File png) throws Exception {
		// The size comes from the laid-out root; createBitmap rejects a zero width or height. The
		// class's NATIVE graphics mode is what makes draw produce real pixels.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// A failed mkdirs is not checked here; FileOutputStream then throws instead.
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality argument of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	static void printTexts(View view) {
		// INVISIBLE and GONE views are skipped together with their whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// An empty text falls back to the hint, so an empty input field prints its hint
			// instead of nothing.
			CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
			if (shown != null && shown.length() > 0) {
				System.out.println("  " + shown);
			}
		}
		// This check is independent of the TextView one, and children are visited depth-first in
		// child order.
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
