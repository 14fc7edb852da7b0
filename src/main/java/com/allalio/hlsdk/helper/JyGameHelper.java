package com.allalio.hlsdk.helper;

import android.content.Context;
import android.content.pm.PackageManager;

public class JyGameHelper {
	/**
	 * True when the package manager knows the package.
	 */
	public static boolean hasInstallApk(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
