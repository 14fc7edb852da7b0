/*
 * Runs the launcher splash under Robolectric with native graphics, so the shown bitmaps have real
 * pixels to read. The images sit in a separate window, found as a RelativeLayout among the window
 * views, and each is told apart by its top-left pixel colour.
 */
package com.lanbevex.mu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SplashActivityTest {
	@Test
	public void showsEachImageForTwoSecondsThenStartsTheGame() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertEquals(0xff1e3a8a, shownColor());
		// Two seconds bring the second image with nothing started yet; two more start the game
		// activity, finish the splash and remove the overlay.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals(0xfff59e0b, shownColor());
		assertNull(shadowOf(splash).getNextStartedActivity());

		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals(CommonBaseActivity.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
		assertNull(overlay());
	}

	@Test
	public void leavingDuringTheSplashRemovesItAndStartsNothing() {
		ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
		// Destroying the splash removes the overlay at once, and even four seconds later no game
		// activity starts.
		controller.pause().stop().destroy();
		ShadowLooper.idleMainLooper();
		assertNull(overlay());
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
		assertNull(shadowOf(controller.get()).getNextStartedActivity());
	}

	/**
	 * Returns null when no RelativeLayout window is open.
	 */
	private static RelativeLayout overlay() {
		for (View view : WindowManagerGlobal.getInstance().getWindowViews()) {
			if (view instanceof RelativeLayout) {
				return (RelativeLayout) view;
			}
		}
		return null;
	}

	private static int shownColor() {
		ImageView image = (ImageView) overlay().getChildAt(0);
		return ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0);
	}
}
