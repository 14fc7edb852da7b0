/*
 * Tests the game's SDK activity under Robolectric through the calls the game's scripts make,
 * reading what reached Unity from the log lines tagged Unity. Each message is a MessageType
 * ordinal, a semicolon and a payload, so 0 is logout, 1 retry, 2 phone info and 3 net state. A
 * fresh activity is built before each test and the log is cleared, so lines from setup never
 * count.
 */
package com.lanbevex.mu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class CommonBaseActivityTest {
	private ActivityController<CommonBaseActivity> controller;
	private CommonBaseActivity activity;
	private ConnectivityManager connectivity;

	@Before
	public void start() {
		controller = Robolectric.buildActivity(CommonBaseActivity.class).setup();
		activity = controller.get();
		connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getBackgroundDataSetting then reports true to the activity.
		shadowOf(connectivity).setBackgroundDataSetting(true);
		ShadowLog.clear();
	}

	/** What reached Unity's SDKInterface.OnMessage, in order. */
	static List<String> unityMessages() {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
			if (item.msg.startsWith("SDKInterface.OnMessage(")) {
				// 23 is the length of "SDKInterface.OnMessage(", and the last character dropped is
				// the closing parenthesis, so "SDKInterface.OnMessage(3;wifi)" yields "3;wifi".
				messages.add(item.msg.substring(23, item.msg.length() - 1));
			}
		}
		return messages;
	}

	/**
	 * Installs a connected active network of the given type and subtype; for mobile the subtype
	 * picks the label, LTE giving 4g.
	 */
	private void connect(int type, int subtype) {
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED));
	}

	private void broadcastConnectivity() {
		activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Idling lets the registered receiver run before the log is read.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void initReportsNetStateAndPhoneInfo() {
		connect(ConnectivityManager.TYPE_WIFI, 0);
		// Init sends the net state first, then phone info as five tilde-joined fields, the fourth
		// all digits and the last 0.
		activity.Init();
		List<String> messages = unityMessages();
		assertEquals("3;wifi", messages.get(0));
		assertTrue(messages.get(1), messages.get(1).matches("2;[^~]*~[^~]*~[^~]*~\\d+~0"));
	}

	@Test
	public void connectivityBroadcastReportsOnlyWhenTheTypeChanges() {
		connect(ConnectivityManager.TYPE_WIFI, 0);
		activity.Init();
		ShadowLog.clear();
		// Init's own report does not stop the first broadcast from sending wifi again. The second
		// broadcast, still on wifi, sends nothing, and of the two broadcasts with no network only
		// the first sends 3;null.
		broadcastConnectivity();
		broadcastConnectivity();
		connect(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
		broadcastConnectivity();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		broadcastConnectivity();
		broadcastConnectivity();
		assertEquals(Arrays.asList("3;wifi", "3;4g", "3;null"), unityMessages());
	}

	@Test
	public void roleCallsFillTheRoleFields() {
		// The role string is nine space-separated fields, in the order roleFields lists them; in
		// UpdatePlayerInfo a tenth word is ignored.
		activity.CreateRole("7 Ann 5 2 East 100 3 Wolves 1700000000");
		assertArrayEquals(new String[] {"7", "Ann", "5", "2", "East", "100", "3", "Wolves", "1700000000"}, roleFields());
		activity.UpdatePlayerInfo("8 Bob 6 3 West 200 4 Bears 1700000001 extra");
		assertArrayEquals(new String[] {"8", "Bob", "6", "3", "West", "200", "4", "Bears", "1700000001"}, roleFields());
		// UpdateLevel stores the number as text in roleLevel.
		activity.UpdateLevel(9);
		assertEquals("9", activity.roleLevel);
	}

	private String[] roleFields() {
		return new String[] {activity.roleId, activity.roleName, activity.roleLevel, activity.zoneId,
				activity.zoneName, activity.balance, activity.vip, activity.partyName, activity.roleCTime};
	}

	@Test
	public void showCenterSendsLogout() {
		activity.ShowCenter();
		// ShowCenter sends a logout whose payload is the text null.
		assertEquals(Collections.singletonList("0;null"), unityMessages());
	}

	@Test
	public void popupDialogButtonSendsRetry() {
		// The dialog's message is the second word; the positive button sends a retry with an empty
		// payload once the looper runs the click.
		activity.PopupDialog("Retry Offline");
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Offline", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Collections.singletonList("1;"), unityMessages());
	}

	@Test
	public void exitDialogShowsOnceUntilCancelled() {
		activity.Exit();
		activity.Exit();
		// A second Exit while the dialog is up shows nothing new; after the negative button
		// dismisses it, the next Exit shows a second dialog.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		activity.Exit();
		assertEquals(2, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void openAlbumCopiesThePickedImageForUnity() throws Exception {
		activity.OpenAlbum();
		// Opening the album goes out as an ACTION_PICK for result.
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());

		File picked = new File(activity.getCacheDir(), "face.png");
		Files.write(picked.toPath(), new byte[] {1, 2, 3});
		Uri uri = Uri.parse("content://gallery.example/images/5");
		// The cursor's DATA path names no file on the host while the content stream carries the
		// real bytes, so a copy with matching bytes shows the activity read the stream.
		shadowOf(activity.getContentResolver()).setCursor(uri, new BaseCursor() {
			@Override
			public boolean moveToFirst() {
				return true;
			}

			@Override
			public int getColumnIndex(String column) {
				return MediaStore.Images.Media.DATA.equals(column) ? 0 : -1;
			}

			@Override
			public String getString(int index) {
				return "/storage/DCIM/face.png";
			}

			@Override
			public void close() {
			}
		});
		shadowOf(activity.getContentResolver()).registerInputStream(uri, new FileInputStream(picked));
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));

		// The first Unity line is SDKInterface.OnOpenAlbum with the copy's path; the copy keeps
		// the name face.png and the picked bytes.
		String copy = ShadowLog.getLogsForTag("Unity").get(0).msg;
		String path = copy.substring("SDKInterface.OnOpenAlbum(".length(), copy.length() - 1);
		assertTrue(path.endsWith("face.png"));
		assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(new File(path).toPath()));
	}

	@Test
	public void clipboardAssetsAndManifestMeta() throws Exception {
		activity.setClipboard("invite-42");
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("invite-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		// An existing asset comes back as text holding the PNG signature; a missing one gives an
		// empty string rather than throwing.
		assertTrue(activity.getFromAssets("sdk_splash/splash_1.png").contains("PNG"));
		assertEquals("", activity.getFromAssets("missing.txt"));

		Bundle meta = new Bundle();
		meta.putString("channel", "7");
		// The meta-data is placed on the package's application info; a present key returns its
		// string and an absent one returns null.
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
				.applicationInfo.metaData = meta;
		assertEquals("7", CommonBaseActivity.getManifestMeta(activity, "channel"));
		assertNull(CommonBaseActivity.getManifestMeta(activity, "absent"));
	}

	@Test
	public void stopSavesTheLastLoginTime() {
		// The saved time is in seconds and must fall within five seconds after the test began.
		long before = System.currentTimeMillis() / 1000L;
		controller.pause().stop();
		String saved = activity.getSharedPreferences("com.zheasou.xmb", Context.MODE_PRIVATE)
				.getString("lastLoginTime", null);
		assertTrue(saved, Long.parseLong(saved) >= before && Long.parseLong(saved) <= before + 5);
	}
}
