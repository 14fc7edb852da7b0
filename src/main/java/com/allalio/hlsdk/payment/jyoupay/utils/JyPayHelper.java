package com.allalio.hlsdk.payment.jyoupay.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.allalio.hlsdk.payment.jyoupay.MycardPaumentActivity;
import com.allalio.hlsdk.payment.jyoupay.SwiftPassWXH5payActivity;

/**
 * Hands each payment way of the pay page to the screen or app that takes it.
 */
public class JyPayHelper {
	private static final JyPayHelper instance = new JyPayHelper();

	public static JyPayHelper getInstance() {
		return instance;
	}

	/**
	 * H5 Alipay.
	 */
	public void alipay(Activity activity, String url) {
		openWebPay(activity, url);
	}

	/**
	 * Alipay app: the url goes to the app that takes it.
	 */
	public void alipayAPP(Activity activity, String url) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	/**
	 * H5 WeChat, in the SDK's WeChat H5 screen. payType is what the screens report in
	 * onPayFailed (2 for WeChat); that screen reads no such extra.
	 */
	public void weixinPay(Activity activity, String url, int payType) {
		activity.startActivity(new Intent(activity, SwiftPassWXH5payActivity.class).putExtra("payUrl", url));
	}

	/**
	 * Payssion.
	 */
	public void webPay(Activity activity, String url) {
		openWebPay(activity, url);
	}

	/**
	 * Payermax.
	 */
	public void payermaxWebPay(Activity activity, String url) {
		openWebPay(activity, url);
	}

	/**
	 * The web page hands app links on to their apps and closes through tuling.close().
	 */
	private void openWebPay(Activity activity, String url) {
		activity.startActivity(new Intent(activity, MycardPaumentActivity.class).putExtra("mycardWapUrl", url));
	}
}
