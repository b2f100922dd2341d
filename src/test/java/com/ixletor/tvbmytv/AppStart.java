package com.ixletor.tvbmytv;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixletor.tvbmytv.app.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start: launches LandingActivity from the launcher intent with App as the application, against the
 * content stand-in, and plays the host's part by following each activity the app starts. Prints the screen it
 * reached with its visible texts and saves a screenshot. Run by `mvn -Pstart test` (not part of the test run).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	/** Idles the main looper for about the given time while background answers arrive. */
	public static void run(long millis) {
		for (long t = 0; t < millis; t += 50) {
			try { Thread.sleep(20); } catch (InterruptedException e) { return; }
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	/** Starts the given intent and follows each activity started after it; returns the last one. */
	public static Activity follow(Intent intent, long millis) throws Exception {
		return follow(null, intent, millis);
	}

	static Activity follow(Activity act, Intent intent, long millis) throws Exception {
		while (intent != null) {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			act = Robolectric.buildActivity(cls, intent).setup().get();
			System.out.println("START " + cls.getSimpleName() + " " + intent.getExtras());
			intent = null;
			for (long t = 0; t < millis && intent == null; t += 500) {
				run(500);
				intent = next(act);
			}
		}
		return act;
	}

	/** The next activity the app started, skipping intents for other apps (a store, a browser). */
	static Intent next(Activity act) {
		Intent intent = shadowOf(act).getNextStartedActivity();
		while (intent != null && intent.getComponent() == null) intent = shadowOf(act).getNextStartedActivity();
		return intent;
	}

	static void texts(View v, StringBuilder out) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.append(" | ").append(((TextView) v).getText());
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
	}

	@Test
	public void start() throws Exception {
		com.ixletor.stub.server.ContentServer.start();
		// Landing's poster columns scroll without end: frames come every 16 ms of the looper's clock
		// as it is idled, instead of each frame moving the clock on (a frame every millisecond)
		org.robolectric.shadows.ShadowChoreographer.setPaused(true);
		org.robolectric.shadows.ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.ixletor.tvbmytv");
		long wait = Long.getLong("start.wait", 15000);
		Activity act = follow(launch, wait);
		// What a person taps, by view id name (-Dstart.tap=text_skip,...), each followed like the start.
		for (String name : System.getProperty("start.tap", "").split(",")) {
			if (name.isEmpty()) continue;
			View v = act.findViewById(act.getResources().getIdentifier(name, "id", act.getPackageName()));
			System.out.println("TAP " + name);
			v.performClick();
			run(500);
			act = follow(act, next(act), wait);
		}
		View root = act.getWindow().getDecorView();
		StringBuilder out = new StringBuilder();
		texts(root, out);
		System.out.println("SCREEN " + act.getClass().getSimpleName());
		System.out.println("TEXTS" + out);
		int w = root.getWidth(), h = root.getHeight();
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		File png = new File("target/start.png");
		try (FileOutputStream fo = new FileOutputStream(png)) { bmp.compress(Bitmap.CompressFormat.PNG, 100, fo); }
		System.out.println("SCREENSHOT " + png.getAbsolutePath());
	}
}
