/*
 * Drives the pay page activity under Robolectric with a fixed order, then calls its JavaScript
 * bridge the way the loaded page would. The tests cover three outcomes: the bill number reaching
 * the loaded URL and both ways of closing, each payment method landing on its screen or an outside
 * app, and the Google Play result reaching a recorded listener. Started intents are popped one at
 * a time, so each check reads the intent started by the call just before it.
 */
package com.allalio.hlsdk.payment.jyoupay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.allalio.hlsdk.define.JySDKStateCode;
import com.allalio.hlsdk.entity.GameRoleInfo;
import com.allalio.hlsdk.entity.PayParams;
import com.google.play.billing.GooglePlayBilling;

import java.lang.reflect.Field;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LiMaoWebPaymentActivityTest {
	private static final String URL = "https://pay.example/order/9";

	/**
	 * Each call builds a fresh page whose extras carry the order, the role and bill number B123;
	 * the page's first load must carry B123 as hlBillNo.
	 */
	private static LiMaoWebPaymentActivity open() {
		PayParams payParams = new PayParams();
		payParams.setPayMoney(30);
		payParams.setGoodsName("gold_300");
		payParams.setExchangeGoldRate(10);
		Intent intent = new Intent().putExtra("payParams", payParams)
				.putExtra("gameRoleInfo", new GameRoleInfo()).putExtra("hlBillNo", "B123");
		return Robolectric.buildActivity(LiMaoWebPaymentActivity.class, intent).setup().get();
	}

	/** The page's JavaScript interface, as the page reaches it. */
	private static LiMaoWebPaymentActivity tuling(LiMaoWebPaymentActivity page) {
		// The bridge is found on the WebView by the name tuling and cast back to the activity, so
		// the page object itself answers the page's calls.
		WebView webView = (WebView) page.getWindow().getDecorView().findViewWithTag("layout_content_wv");
		return (LiMaoWebPaymentActivity) shadowOf(webView).getJavascriptInterface("tuling");
	}

	@Test
	public void opensWithTheBillNumberAndCloses() {
		LiMaoWebPaymentActivity page = open();
		WebView webView = (WebView) page.getWindow().getDecorView().findViewWithTag("layout_content_wv");
		assertEquals("https://sdk.example/androidpay/pay_index.html?hlBillNo=B123", shadowOf(webView).getLastLoadedUrl());
		page.getWindow().getDecorView().findViewWithTag("logo_close").performClick();
		assertTrue(page.isFinishing());

		page = open();
		// A second page is needed because the first is already finishing.
		tuling(page).close();
		assertTrue(page.isFinishing());
	}

	@Test
	public void eachPaymentWayReachesItsScreenOrApp() {
		LiMaoWebPaymentActivity page = open();
		tuling(page).OpenAlipayWebUrl(URL);
		assertScreen(page, MycardPaumentActivity.class, "mycardWapUrl");
		tuling(page).OpenPayssionWebUrl(URL);
		assertScreen(page, MycardPaumentActivity.class, "mycardWapUrl");
		tuling(page).OpenPayermaxWebUrl(URL);
		assertScreen(page, MycardPaumentActivity.class, "mycardWapUrl");
		tuling(page).OpenWeChatWebUrl(URL);
		assertScreen(page, SwiftPassWXH5payActivity.class, "payUrl");
		tuling(page).OpenAlipayAppUrl(URL);
		// The Alipay app and the browser both leave the SDK through an ACTION_VIEW intent whose
		// data is the URL.
		assertView(page);
		tuling(page).OpenWebBrowser(URL);
		assertView(page);
	}

	private static void assertScreen(LiMaoWebPaymentActivity page, Class<?> screen, String extra) {
		Intent started = shadowOf(page).getNextStartedActivity();
		assertEquals(screen.getName(), started.getComponent().getClassName());
		assertEquals(URL, started.getStringExtra(extra));
	}

	private static void assertView(LiMaoWebPaymentActivity page) {
		Intent started = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals(URL, started.getDataString());
	}

	@Test
	public void googlePayReportsTheStoresAnswer() throws Exception {
		RecordingListener listener = RecordingListener.handIn();
		LiMaoWebPaymentActivity page = open();
		tuling(page).GooglePay();
		// With the billing class's paid flag false, the purchase fails and the listener hears the
		// pay type, the failure code and the store's message, joined by commas.
		assertEquals(Collections.singletonList(GooglePaymentManager.GOOGLE_PAY_TYPE + ","
				+ JySDKStateCode.JYSDK_PAY_FAIL + ",Google Play billing is not available"), listener.failures);

		// The static flag is reached by reflection, and the finally puts it back so later tests
		// start unpaid.
		Field paid = GooglePlayBilling.class.getDeclaredField("paid");
		paid.setAccessible(true);
		paid.set(null, true);
		try {
			tuling(page).GooglePay();
		} finally {
			paid.set(null, false);
		}
		// The second purchase adds one success and leaves the earlier failure as the only one.
		assertEquals(1, listener.successes);
		assertEquals(1, listener.failures.size());
	}
}
