/*
 * Runs each web payment screen under Robolectric and drives its WebViewClient directly, the way
 * page loads would, recording what the caller's listener hears. The two WeChat H5 screens share
 * helpers for a paid run and a failed run. The SwiftPass and Mycard screens have their own tests
 * for link handling and for closing the flow, and a last test puts a certificate error to every
 * screen. Closing the flow shows in an extra activity registered with PayActivityCollector, which
 * must finish along with the screen.
 */
package com.allalio.hlsdk.payment.jyoupay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.allalio.hlsdk.define.JySDKStateCode;
import com.allalio.hlsdk.payment.PayManagement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebPayScreensTest {
	private static final String PAY = "https://pay.example/h5";
	private static final String DONE = "https://shop.example/done";

	/** Another screen of the payment flow, to see the flow close. */
	private static Activity otherPayScreen() {
		// A bare activity registered like any pay screen; if it is finishing, the screen under
		// test closed the whole collected flow.
		Activity other = Robolectric.buildActivity(Activity.class).setup().get();
		PayActivityCollector.addActivity(other);
		return other;
	}

	private static WebView webView(Activity activity, String tag) {
		return (WebView) activity.getWindow().getDecorView().findViewWithTag(tag);
	}

	private static WebViewClient client(WebView webView) {
		return shadowOf(webView).getWebViewClient();
	}

	/**
	 * The newer extras give the page to load and the URL whose finished load ends the payment,
	 * with the outcome read from its result query.
	 */
	private static void paysOnceThroughWeChat(Class<? extends Activity> screen) {
		RecordingListener listener = RecordingListener.handIn();
		Activity other = otherPayScreen();
		Intent intent = new Intent().putExtra("heePayH5Url", PAY).putExtra("heePayH5SuccessUrl", DONE);
		Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
		WebView webView = webView(activity, "heepay_content_wv");
		assertEquals(PAY, shadowOf(webView).getLastLoadedUrl());

		// checkActivities(true) makes Robolectric refuse intents that no installed app can take,
		// so the weixin link finds no WeChat and the screen shows its not-installed toast; the
		// client returns true both times, keeping the link out of the WebView.
		shadowOf(activity.getApplication()).checkActivities(true);
		assertTrue(client(webView).shouldOverrideUrlLoading(webView, "weixin://wap/pay?prepay=1"));
		assertEquals("亲，当前设备未安装微信，请安装后重试！", ShadowToast.getTextOfLatestToast());
		// With the check off, the same link starts an ACTION_VIEW intent that carries the link as
		// data.
		shadowOf(activity.getApplication()).checkActivities(false);
		assertTrue(client(webView).shouldOverrideUrlLoading(webView, "weixin://wap/pay?prepay=1"));
		Intent weChat = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, weChat.getAction());
		assertEquals("weixin://wap/pay?prepay=1", weChat.getDataString());

		// The success URL with result=1 finishes twice, yet the listener hears one success, and
		// both the screen and the other pay screen finish.
		client(webView).onPageFinished(webView, DONE + "?result=1");
		client(webView).onPageFinished(webView, DONE + "?result=1");
		assertEquals(1, listener.successes);
		assertTrue(activity.isFinishing());
		assertTrue(other.isFinishing());
	}

	/**
	 * The older extra names heepayUrl and heePaySuccessUrl still load the page; result=0 ends it
	 * as a failure with pay type 2, and the later result=1 adds nothing, giving one failure and no
	 * success.
	 */
	private static void failsOnceWithOldExtras(Class<? extends Activity> screen) {
		RecordingListener listener = RecordingListener.handIn();
		Intent intent = new Intent().putExtra("heepayUrl", PAY).putExtra("heePaySuccessUrl", DONE);
		Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
		WebView webView = webView(activity, "heepay_content_wv");
		assertEquals(PAY, shadowOf(webView).getLastLoadedUrl());

		client(webView).onPageFinished(webView, DONE + "?result=0");
		client(webView).onPageFinished(webView, DONE + "?result=1");
		assertEquals(Collections.singletonList("2," + JySDKStateCode.JYSDK_PAY_FAIL + ",支付失败"), listener.failures);
		assertEquals(0, listener.successes);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void heepayPaysOnceThroughWeChat() {
		paysOnceThroughWeChat(HeepayWXActivity.class);
	}

	@Test
	public void heepayFailsOnceWithOldExtras() {
		failsOnceWithOldExtras(HeepayWXActivity.class);
	}

	@Test
	public void wftPaysOnceThroughWeChat() {
		paysOnceThroughWeChat(WftWXActivity.class);
	}

	@Test
	public void wftFailsOnceWithOldExtras() {
		failsOnceWithOldExtras(WftWXActivity.class);
	}

	@Test
	public void swiftPassOpensWeChatOrReloadsAndClosesTheFlowOnSuccess() {
		RecordingListener listener = RecordingListener.handIn();
		Activity other = otherPayScreen();
		Activity activity = Robolectric.buildActivity(SwiftPassWXH5payActivity.class,
				new Intent().putExtra("payUrl", PAY)).setup().get();
		WebView webView = webView(activity, "yeepay_content_wv");
		WebViewClient client = client(webView);
		assertEquals(PAY, shadowOf(webView).getLastLoadedUrl());

		// An ordinary link is loaded into the same WebView rather than handed on.
		client.shouldOverrideUrlLoading(webView, "https://pay.example/step2");
		assertEquals("https://pay.example/step2", shadowOf(webView).getLastLoadedUrl());
		// With no package of WeChat's name installed, the screen toasts, reloads the first pay URL
		// and starts nothing.
		client.shouldOverrideUrlLoading(webView, "weixin://wap/pay?prepay=1");
		assertEquals("亲，当前设备未安装微信，请安装后重试！", ShadowToast.getTextOfLatestToast());
		assertEquals(PAY, shadowOf(webView).getLastLoadedUrl());
		assertNull(shadowOf(activity).getNextStartedActivity());

		// Once a package under WeChat's package name is installed, the same link goes out as an
		// intent with the link as data.
		PackageInfo weChat = new PackageInfo();
		weChat.packageName = PayManagement.WXPackageName;
		shadowOf(activity.getPackageManager()).installPackage(weChat);
		client.shouldOverrideUrlLoading(webView, "weixin://wap/pay?prepay=1");
		assertEquals("weixin://wap/pay?prepay=1", shadowOf(activity).getNextStartedActivity().getDataString());

		// A finished page named successpay.html counts as paid: one success, and both the screen
		// and the other pay screen finish.
		client.onPageFinished(webView, "https://pay.example/successpay.html");
		assertEquals(1, listener.successes);
		assertTrue(activity.isFinishing());
		assertTrue(other.isFinishing());
	}

	/**
	 * Each link handed on must be claimed by the client and leave as a browsable intent.
	 */
	private static Intent handedOn(Activity activity, WebView webView, String link) {
		assertTrue(client(webView).shouldOverrideUrlLoading(webView, link));
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertTrue(started.hasCategory(Intent.CATEGORY_BROWSABLE));
		return started;
	}

	@Test
	public void mycardKeepsWebLinksHandsOthersOnAndClosesTheFlowAtItsEnd() throws Exception {
		Activity other = otherPayScreen();
		ActivityController<MycardPaumentActivity> controller = Robolectric.buildActivity(
				MycardPaumentActivity.class, new Intent().putExtra("mycardWapUrl", PAY)).setup();
		MycardPaumentActivity activity = controller.get();
		WebView webView = webView(activity, "mycard_content_wv");
		WebViewClient client = client(webView);
		assertEquals(PAY, shadowOf(webView).getLastLoadedUrl());
		// The screen registers itself as the page's tuling bridge.
		assertEquals(activity, shadowOf(webView).getJavascriptInterface("tuling"));

		// https links stay in the WebView, so the client returns false and nothing starts.
		assertFalse(client.shouldOverrideUrlLoading(webView, "https://pay.example/card"));
		assertNull(shadowOf(activity).getNextStartedActivity());
		// An intent: link is parsed into its own intent: scheme and path become the data, and the
		// named package is kept.
		Intent app = handedOn(activity, webView, "intent://pay#Intent;scheme=alipays;package=com.alipay;end");
		assertEquals("alipays://pay", app.getDataString());
		assertEquals("com.alipay", app.getPackage());
		// An android-app: link names the package and then the scheme, which land in the intent's
		// package and scheme.
		app = handedOn(activity, webView, "android-app://com.alipay/alipays/pay");
		assertEquals("alipays", app.getScheme());
		assertEquals("com.alipay", app.getPackage());
		// Any other scheme becomes a plain view intent with the link as data.
		app = handedOn(activity, webView, "alipays://platformapi/startapp?id=1");
		assertEquals(Intent.ACTION_VIEW, app.getAction());
		assertEquals("alipays://platformapi/startapp?id=1", app.getDataString());

		// close() finishes only this screen; the other pay screen finishes once this one is
		// destroyed, so the flow closes at the end of the lifecycle, not at close().
		activity.close();
		assertTrue(activity.isFinishing());
		assertFalse(other.isFinishing());
		controller.pause().stop().destroy();
		assertTrue(other.isFinishing());
	}

	/** Taps the warning's "continue" after a certificate error, and returns what the page answered. */
	private static List<String> answerToBadCertificate(Class<? extends Activity> screen, String tag) {
		WebView webView = webView(Robolectric.buildActivity(screen).setup().get(), tag);
		final List<String> answers = new ArrayList<String>();
		// The client shows a dialog for the error. Its positive button is clicked and the main
		// looper idled, because the dialog runs its click listener through a posted message.
		client(webView).onReceivedSslError(webView, new SslErrorHandler() {
			@Override
			public void proceed() {
				answers.add("proceed");
			}

			@Override
			public void cancel() {
				answers.add("cancel");
			}
		}, null);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return answers;
	}

	@Test
	public void anInvalidCertificateCancelsThePageOnEveryScreen() {
		List<String> cancelled = Collections.singletonList("cancel");
		assertEquals(cancelled, answerToBadCertificate(HeepayWXActivity.class, "heepay_content_wv"));
		assertEquals(cancelled, answerToBadCertificate(WftWXActivity.class, "heepay_content_wv"));
		assertEquals(cancelled, answerToBadCertificate(SwiftPassWXH5payActivity.class, "yeepay_content_wv"));
		assertEquals(cancelled, answerToBadCertificate(MycardPaumentActivity.class, "mycard_content_wv"));
	}
}
