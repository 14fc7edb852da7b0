/*
 * Forwards calls to Unity through UnityPlayer.UnitySendMessage and logs each through
 * CommonBaseActivity.Print. SendMessage always targets SDKInterface.OnMessage with "ordinal;msg",
 * e.g. ordinal 3 with "wifi" gives "3;wifi", so reordering MessageType changes the codes Unity
 * sees.
 */
package com.lanbevex.mu;

import com.unity3d.player.UnityPlayer;

public class U3DInterface {
	public static final String u3dObjName = "SDKInterface";
	public static final String callBackMethodName = "OnMessage";

	public static void Call(String UnityObjName, String method, String param) {
		CommonBaseActivity.Print("U3DInterface.Call: " + UnityObjName + ", " + method + ", " + param);
		UnityPlayer.UnitySendMessage(UnityObjName, method, param);
	}

	public static void Call(String method, String param) {
		CommonBaseActivity.Print("U3DInterface.Call: " + method + ", " + param);
		UnityPlayer.UnitySendMessage(u3dObjName, method, param);
	}

	public static void SendMessage(MessageType mstType, String msg) {
		CommonBaseActivity.Print("U3DInterface.SendMessage-----mstType: " + mstType.ordinal() + "; msg: "
				+ msg);
		UnityPlayer.UnitySendMessage(u3dObjName, callBackMethodName, mstType.ordinal() + ";" + msg);
	}
}
