/*
 * Runs the app without a device. main starts StandInServer, routes HTTP through it as a proxy, and
 * runs the run test under Robolectric with native graphics. The test launches the game activity
 * and polls the main looper until an X5WebView appears, then prints the URL that view loaded. It
 * then advances three seconds of looper time, builds the SDK activity from the intent recorded in
 * that time, and saves a PNG of its window.
 */
package com.norlaza.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.norlaza.h5.chuanqi.X5WebView;
import com.norlaza.h5.dashenglunhui.MainActivity;
import com.norlaza.loginsdk.NorlaZaMainActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import standin.StandInServer;

/** Starts the stand-in server and the app under Robolectric, prints what it does, saves a screenshot. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	public static void main(String[] args) {
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		// Without an argument 0 is passed, and the port StandInServer returns is the one the proxy
		// settings use.
		int port = StandInServer.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + port);
		System.out.println("stand-in server on 127.0.0.1:" + port);
		Result result = JUnitCore.runClasses(StartApp.class);
		result.getFailures().forEach(f -> System.out.println(f.getTrace()));
		// The exit code is 0 when the test passed and 1 when it failed.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
		System.out.println("started " + game.getClass().getName());
		X5WebView web = null;
		// Up to 100 tries 50 ms apart, about five seconds of real time, with the looper drained
		// each time.
		for (int i = 0; i < 100 && web == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			web = find(game.getWindow().getDecorView());
		}
		// The cast takes getView's result as a system WebView, whose shadow records the last URL
		// loaded.
		System.out.println("game view loads " + shadowOf((android.webkit.WebView) web.getView()).getLastLoadedUrl());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// Robolectric only records a started activity as an intent, so the SDK activity is built
		// by hand from that intent.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Activity sdk = Robolectric.buildActivity(NorlaZaMainActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("SDK screen opens: " + ((NorlaZaMainActivity) sdk).getSupportFragmentManager().getFragments());
		View root = sdk.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot saved to target/screenshot.png");
	}

	private static X5WebView find(View view) {
		if (view instanceof X5WebView) {
			return (X5WebView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				X5WebView found = find(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
