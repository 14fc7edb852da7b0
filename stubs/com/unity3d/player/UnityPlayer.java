package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for Unity's player, the engine that hosts this app and is not had here. It keeps the
 * current activity and logs each message sent to a GameObject under the tag "Unity", so that a
 * run can read what reached Unity.
 */
public class UnityPlayer {
	public static Activity currentActivity;

	public static void UnitySendMessage(String gameObject, String method, String message) {
		Log.i("Unity", gameObject + "." + method + "(" + message + ")");
	}
}
