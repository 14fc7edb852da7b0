package com.allalio.hlsdk.resource.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Finds the SDK's layouts by name, so that the screens need no R class.
 */
public class CustomResourceMgmt {
	private static final CustomResourceMgmt instance = new CustomResourceMgmt();

	public static CustomResourceMgmt getInstance(Context context) {
		return instance;
	}

	public View getYeepayLayout(Context context, String name) {
		int id = context.getResources().getIdentifier(name, "layout", context.getPackageName());
		return LayoutInflater.from(context).inflate(id, null);
	}
}
