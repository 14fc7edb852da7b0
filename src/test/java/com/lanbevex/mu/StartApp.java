package com.lanbevex.mu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app with Robolectric as its Android host, as a device would: the manifest's launcher,
 * the splash through its images, then the started game activity, whose Init() the game's scripts
 * call on start. The app's log lines go to stdout, so what reached Unity shows (tag Unity).
 * Not part of the tests: run it with mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		ShadowLog.stream = System.out;
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity splash = Robolectric.buildActivity(activityClass(launch), launch).setup().get();
		Intent next;
		while ((next = shadowOf(splash).getNextStartedActivity()) == null) {
			shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		}
		ISDK game = (ISDK) Robolectric.buildActivity(activityClass(next), next).setup().get();
		game.Init();
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
		return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
	}
}
