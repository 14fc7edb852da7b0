/*
 * Base Unity player activity that implements the ISDK calls, mostly as logging stubs, and bridges
 * device state to Unity through U3DInterface. It keeps the current role's data, parsed from
 * space-separated strings, and reports network type and phone details to Unity. It also lets the
 * player pick a gallery image, copies it into app storage and passes the new path back, and shows
 * exit and retry dialogs on the UI thread. onCreate must run first because it opens the
 * SharedPreferences that onStop and onDestroy write the last login time into, and Init must be
 * called to start watching connectivity changes.
 */
package com.lanbevex.mu;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class CommonBaseActivity extends UnityPlayerActivity implements ISDK {
	/**
	 * 设置是否开启调试模式
	 */
	private static boolean isDebug = true;

	public interface OnSureExitListener {
		public void onSureExit();
	}

	// 角色相关数据
	public String roleId = "0";
	public String roleName = "";
	public String roleLevel = "1";
	public String zoneId = "1";
	public String zoneName = "\ufffd\ufffd\ufffd\u0537\ufffd";
	public String balance = "0";
	public String vip = "0";
	public String partyName = "\ufffd\ufffd";
	public String roleCTime;
	/**
	 * Called by the exit dialog's confirm button just before the process ends with System.exit(0).
	 */
	public OnSureExitListener exitListener;
	private SharedPreferences mSharedPreferences;
	private Context mcontext;
	private String textReslut;
	/**
	 * Set only by Init; onDestroy checks it because unregistering a receiver that was never
	 * registered throws IllegalArgumentException.
	 */
	private boolean receiverRegistered = false;
	int ret = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Print("CommanBaseActivity.onCreate");
		super.onCreate(savedInstanceState);
		mcontext=this;
		// Seconds since the epoch, used as the role creation time until CreateRole or
		// UpdatePlayerInfo supplies one.
		roleCTime = String.valueOf( System.currentTimeMillis() / 1000L);
		// 屏幕常亮
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// 强制横屏
		int current = getRequestedOrientation();
		if (current != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		// SaveLastLoginTime writes through this instance, so onStop and onDestroy depend on
		// onCreate having run.
		mSharedPreferences = getSharedPreferences("com.zheasou.xmb", Context.MODE_PRIVATE);
	}

	@Override
	protected void onDestroy() {
		SaveLastLoginTime();
		super.onDestroy();
		if (receiverRegistered) {
			unregisterReceiver(unityBroadcastReceiver);
		}
		Print("\ufffd\ufffd\ufffd\u067c\ufffd\ufffd\ufffd-----------------");
	}
	@Override
	public void Init() {
		Print("CommanBaseActivity.Init");
		GetNetState();
		GetMobileInfo();
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		// From here on the receiver re-reports the network state to Unity whenever the connection
		// type changes.
		this.registerReceiver(unityBroadcastReceiver, filter);
		receiverRegistered = true;
	}

	@Override
	public void Login() {
		Print("CommanBaseActivity.Login");
	}

	public void Login(String platform) {
		Print("CommanBaseActivity.LoginBylatform");
	}

	public void ShowCenter() {
		Print("CommanBaseActivity.ShowCenter");
		// SendMessage concatenates the message, so a null message reaches Unity as the text "null"
		// after the ordinal and ';'.
		U3DInterface.SendMessage(MessageType.ON_LOGOUT, null);
		Print("CommanBaseActivity.ShowCenter11111111");
	}

	public void SwitchUser() {
		Print("CommanBaseActivity.SwitchUser");
	}

	public void LoginOut() {
		Print("CommanBaseActivity.LoginOut");
	}

	public void CreateRole(String parm) {
		Print("CommanBaseActivity.CreateRole--" + parm);
		// Expects at least nine space-separated fields in the order roleId, roleName, roleLevel,
		// zoneId, zoneName, balance, vip, partyName, roleCTime, e.g. "100 Ann 5 2 East 0 1 Guild
		// 12345". With fewer fields the indexing throws ArrayIndexOutOfBoundsException after the
		// earlier fields are already assigned, and a value that contains a space shifts every
		// later field.
		String[] info = parm.split(" ");
		roleId = info[0];
		roleName = info[1];
		roleLevel = info[2];
		zoneId = info[3];
		zoneName = info[4];
		balance = info[5];
		vip = info[6];
		partyName = info[7];
		roleCTime = info[8];
	}

	public void UpdatePlayerInfo(String parm) {
		Print("CommanBaseActivity.UpdatePlayerInfo--" + parm);
		// Same nine-field layout and failure behaviour as CreateRole.
		String[] info = parm.split(" ");
		roleId = info[0];
		roleName = info[1];
		roleLevel = info[2];
		zoneId = info[3];
		zoneName = info[4];
		balance = info[5];
		vip = info[6];
		partyName = info[7];
		roleCTime = info[8];
	}

	public void UpdateLevel(int level) {
		Print("CommanBaseActivity.UpdateLevel:" + level + "," + roleName);
		roleLevel = String.valueOf(level);
	}

	public void OpenAlbum() {
		Print("CommanBaseActivity.--OpenAlbum");
		Intent openAlbumIntent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		int PICTURE = 1;
		// Request code 1 must match selectCode in onActivityResult, which ignores any other code.
		startActivityForResult(openAlbumIntent, PICTURE);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		int selectCode=1;
		if (requestCode == selectCode && resultCode == Activity.RESULT_OK && null != data) {
			Uri uri = data.getData();
			String[] filepathcolumn = {MediaStore.Images.Media.DATA};
			ContentResolver cr = getContentResolver();
			// The DATA column gives the picked image's file-system path, used here for logging and
			// to derive the destination file name.
			Cursor cursor = cr.query(uri,filepathcolumn,null,null,null);
			cursor.moveToFirst();
			String filePath = cursor.getString(cursor.getColumnIndex(filepathcolumn[0]));
			cursor.close();
			Log.e("lylx","上传头像地址 : "+filePath);
			// The file name is the last '/'-separated segment of the picked path, placed in the app's
			// external pictures directory.
			String path= mcontext.getExternalFilesDir(Environment.DIRECTORY_PICTURES)+"/"+filePath.split("\\/")[filePath.split("\\/").length-1];
			try {
				// The bytes come from the content URI's stream, not from filePath; a pick at
				// /storage/emulated/0/DCIM/a.jpg is copied into the app's external pictures
				// directory as a.jpg, and Unity's SDKInterface.OnOpenAlbum receives that new path
				// only when the copy succeeds.
				if(copyFile(filePath,path,(FileInputStream) getContentResolver().openInputStream(uri))){
					Log.e("lylx","上传头像 androidQ 图片保存成功");
					U3DInterface.Call("OnOpenAlbum",path);
					File file2 = new File(path);
					Log.e("lylx", "file2:" + file2.exists()+"   "+file2.canRead());
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Copies the stream into destFileName in 1024-byte chunks until read returns -1, then closes
	 * both streams and returns true; any exception is printed and yields false.
	 */
	public boolean copyFile(String srcFileName,String destFileName,FileInputStream inputStream) {
		FileOutputStream fileOutputStream=null;
		try {
			fileOutputStream = new FileOutputStream(destFileName);
			byte[] buf=new byte[1024];
			int ins=0;
			while (-1!=(ins=inputStream.read(buf))){
				fileOutputStream.write(buf,0,ins);
			}
			Log.e("lylx", "copyFile:  finish " );
			inputStream.close();
			fileOutputStream.flush();
			fileOutputStream.close();
			return  true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * Set when Exit posts the exit dialog and cleared on cancel, so repeated Exit calls do not stack
	 * dialogs.
	 */
	protected boolean isOpenExit = false;

	@Override
	public void Exit() {
		if (isOpenExit) {
			return;
		}

		Print("CommanBaseActivity.Exit");
		isOpenExit = true;
		// The dialog is built and shown on the UI thread of UnityPlayer.currentActivity, as
		// Android dialogs must be.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(CommonBaseActivity.this).setTitle("關閉遊戲")
						.setMessage("確定關閉遊戲嗎?").setCancelable(false)
						.setPositiveButton("關閉", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (exitListener != null) {
									exitListener.onSureExit();
								}
								dialog.dismiss();
								// isOpenExit is not cleared on this path because the process ends
								// here.
								System.exit(0);
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						isOpenExit = false;
					}
				}).create().show();
			}
		});
	}

	@Override
	public void Pay(String orderObj) {
		Print("CommanBaseActivity.Pay: " + orderObj);
	}

	String dialogData;

	@Override
	public void PopupDialog(String dialogStr) {
		// Kept in a field because the Runnable reads it later on the UI thread; the click handler
		// clears it.
		dialogData = dialogStr;
		final Activity currentActivity = UnityPlayer.currentActivity;
		currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Only the first two space-separated tokens are used: "OK Network" gives button OK
				// and message Network, while in "OK Network error" the word error is dropped;
				// fewer than two tokens throws on the UI thread.
				String[] dataStr = dialogData.split(" ");
				String okStr = dataStr[0];
				String title = dataStr[1];
				Print("CommanBaseActivity.PopupDialog: " + okStr + "-" + title);
				AlertDialog.Builder dialog = new AlertDialog.Builder(currentActivity).setTitle("\ufffd\ufffd\u02be").setCancelable(false)
						.setMessage(title).setPositiveButton(okStr, new AlertDialog.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Print("CommanBaseActivity.PopupDialog: onClick");
								dialog.dismiss();
								// Tells Unity the player chose to retry; the message is empty, so
								// Unity receives just the ordinal followed by ';'.
								U3DInterface.SendMessage(MessageType.ON_CLICK_RETRY, "");
								dialogData = null;
							}
						});
				AlertDialog initDialog = dialog.create();
				// TYPE_APPLICATION keeps the dialog an ordinary application window tied to the
				// activity.
				initDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION);
				initDialog.show();
			}
		});
	}

	private void GetMobileInfo() {

		String phoneModel = Build.MODEL;

		String phoneSystem = Build.VERSION.RELEASE;

		WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager == null ? null : wifiManager.getConnectionInfo();
		String macAddress = wifiInfo != null ? wifiInfo.getMacAddress():"";
		// Sent as tilde-separated fields, model~release~MAC~free memory in MB~IMEI, where IMEI is
		// the public field that defaults to "0".
		String phoneInfo = phoneModel + "~" + phoneSystem + "~" + getWifiMacAddress()
				+ "~" + GetAvailMemory() + "~" + IMEI;
		U3DInterface.SendMessage(MessageType.ON_GET_PHONE_INFO, phoneInfo);
	}

	public String IMEI = "0";
	public String MAC = "";

	private String getWifiMacAddress() {
		try {
			// Only the interface named wlan0 is used; each byte becomes two lowercase hex digits
			// joined by colons, so bytes 0x0a, 0x1b, 0xff give "0a:1b:ff". Any exception is
			// swallowed and MAC keeps its previous value, initially empty.
			List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface nif : interfaces) {
				if (nif.getName().equalsIgnoreCase("wlan0")) {
					byte[] macBytes = nif.getHardwareAddress();
					if (macBytes == null) {
						MAC = "";
					}

					StringBuilder hexPairs = new StringBuilder();
					for (byte b : macBytes) {
						hexPairs.append(String.format("%02x:", b));
					}

					if (hexPairs.length() > 0) {
						// Drops the colon left after the last pair.
						hexPairs.deleteCharAt(hexPairs.length() - 1);
					}
					MAC = hexPairs.toString();
				}
			}
		} catch (Exception ex) {
		}
		return this.MAC;
	}

	// 网络类型变化时重新上报网络状态
	private BroadcastReceiver unityBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Print("CommanBaseActivity.onReceive" + intent.getAction());
			ConnectivityManager manager = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
			NetworkInfo info = manager.getActiveNetworkInfo();

			// No active network, or background data turned off, counts as type -1; GetNetState
			// runs only when the type differs from lastType, so repeated broadcasts for an
			// unchanged connection send nothing to Unity.
			if (info == null || !manager.getBackgroundDataSetting()) {
				if (lastType != -1) {
					lastType = -1;
					GetNetState();
				}
			} else {
				if (lastType != info.getType()) {
					lastType = info.getType();
					GetNetState();
				}
			}
		}
	};

	/**
	 * Last connection type the receiver reported, where -1 means none; it starts at -1.
	 */
	int lastType = -1;

	public String GetNetState() {
		ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		// Stays "null" when not connected, for connection types other than mobile and Wi-Fi, and
		// for mobile subtypes not listed below; the result is both returned and sent to Unity as
		// ON_CHANGE_NET_STATE, e.g. LTE gives "4g" and HSDPA gives "3g".
		String netState = "null";
		if (manager != null) {
			NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
			if (activeNetwork != null && activeNetwork.isConnected()
					&& activeNetwork.getState() == NetworkInfo.State.CONNECTED) {
				int type = activeNetwork.getType();
				switch (type) {
					case ConnectivityManager.TYPE_MOBILE:
						int networkType = activeNetwork.getSubtype();
						switch (networkType) {
							case TelephonyManager.NETWORK_TYPE_GPRS:
							case TelephonyManager.NETWORK_TYPE_EDGE:
							case TelephonyManager.NETWORK_TYPE_CDMA:// 2g
								netState = "2g";
								break;
							case TelephonyManager.NETWORK_TYPE_EVDO_B:
							case TelephonyManager.NETWORK_TYPE_UMTS:
							case TelephonyManager.NETWORK_TYPE_EVDO_0:
							case TelephonyManager.NETWORK_TYPE_EVDO_A:// 3g
								netState = "3g";
								break;
							case TelephonyManager.NETWORK_TYPE_HSDPA: // 3.5g
								netState = "3g";
								break;
							case TelephonyManager.NETWORK_TYPE_LTE: // 4g
								netState = "4g";
								break;
						}
						break;
					case ConnectivityManager.TYPE_WIFI:
						netState = "wifi";
						break;
				}
			}
		}
		Print("CommanBaseActivity.GetNetState: " + netState);
		U3DInterface.SendMessage(MessageType.ON_CHANGE_NET_STATE, netState);
		return netState;
	}

	@Override
	public void ShieldPush(String shield) {
		Print("CommanBaseActivity.ShieldPush: " + shield);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Saved on every stop as well as on destroy, so the stored value is the time the activity
		// last stopped.
		SaveLastLoginTime();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	public static void Print(String msg) {
		if (isDebug) {
			Log.d("lylx", msg);
		}
	}

	private long GetAvailMemory() {
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		// availMem is in bytes; integer division by 1048576 gives whole megabytes, e.g. 1610612736
		// becomes 1536.
		return mi.availMem / (1024 * 1024);
	}

	private long GetTotalMemory() {

		String memInfoPath = "/proc/meminfo";// 系统内存信息文件
		String firstLine;

		String[] tokens;
		long totalMemory = 0;
		try {
			FileReader fileReader = new FileReader(memInfoPath);
			BufferedReader bufferedReader = new BufferedReader(fileReader, 8192);
			firstLine = bufferedReader.readLine();// 读取meminfo第一行，系统总内存大小

			tokens = firstLine.split("\\s+");
			for (String num : tokens) {
				Log.i(firstLine, num + "\t");
			}

			// The first meminfo line's second whitespace token is in kB, so "MemTotal: 3906252 kB"
			// gives 3906252 / 1024 = 3814 MB; any failure leaves the result at 0.
			totalMemory = Integer.parseInt(tokens[1]) / 1024;// 系统总内存，由KB换算为MB
			bufferedReader.close();

		} catch (Exception e) {

		}
		return totalMemory;
	}

	private void SaveLastLoginTime(){
		// Seconds since the epoch, as roleCTime is kept.
		mSharedPreferences.edit().putString("lastLoginTime", String.valueOf(System.currentTimeMillis() / 1000L)).apply();
	}

	/**
	 * Returns the meta-data value's toString(), so numeric values come back as text, or null when
	 * the key is absent, the manifest has no meta-data, or the package lookup fails.
	 */
	public static String getManifestMeta(Context context, String key) {
		Object v = null;
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			v = info.metaData == null ? null : info.metaData.get(key);
			if (v == null) {
				CommonBaseActivity.Print("not found meta key = " + key);
				return null;
			}
			return v.toString();
		} catch (PackageManager.NameNotFoundException e) {
			CommonBaseActivity.Print("NameNotFoundException : not found meta key = " + key);
			return null;
		}
	}

	protected void setClipboard(final String content) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
				ClipData clip = ClipData.newPlainText("data", content);
				cmb.setPrimaryClip(clip);
			}
		});
	}

	public String getFromAssets(String fileName) {
		String result = "";
		try {
			// Sizes the buffer from available(), fills it with a single read and decodes it as
			// UTF-8; any exception returns the empty string.
			InputStream in = getResources().getAssets().open(fileName);
			// 获取文件的字节数
			int lenght = in.available();
			// 创建byte数组
			byte[] buffer = new byte[lenght];
			// 将文件中的数据读到byte数组中
			in.read(buffer);
			in.close();
			result = new String(buffer, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public void onBeginSpeaking() {
		Print("开始语音");
	}

	public void onStopSpeaking() {
		Print("\ufffd\u01b4\ufffd\u0476\ufffd\ufffdSDK----\ufffd\u0238\ufffd\ufffd\ufffd\ufffd\u05a7\ufffd\ufffd");
	}

	private HashMap<String, String> mIatResults = new LinkedHashMap<String, String>();
	private String mEngineType = "cloud";

}
