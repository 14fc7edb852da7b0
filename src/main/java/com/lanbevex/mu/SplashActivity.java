package com.lanbevex.mu;

import android.content.Intent;
import android.graphics.Color;

/**
 * The launcher: shows the splash images, then starts the game.
 */
public class SplashActivity extends BaseSplashActivity {
	@Override
	public int getBackgroundColor() {
		return Color.BLACK;
	}

	@Override
	public void onSplashStop() {
		startActivity(new Intent(this, CommonBaseActivity.class));
		finish();
	}
}
