package com.allalio.hlsdk.resource.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.allalio.hlsdk.resource.utils.CustomResourceMgmt;

/**
 * A screen whose content is the SDK layout of the given name.
 */
public class BaseActivity extends Activity {
	protected void onCreate(Bundle savedInstanceState, String layoutName) {
		super.onCreate(savedInstanceState);
		View view = CustomResourceMgmt.getInstance(this).getYeepayLayout(this, layoutName);
		setContentView(view);
		initView(view);
	}

	/**
	 * Called with the layout once it is the content view.
	 */
	public void initView(View view) {
	}
}
