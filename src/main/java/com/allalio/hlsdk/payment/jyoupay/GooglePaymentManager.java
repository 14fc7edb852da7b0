package com.allalio.hlsdk.payment.jyoupay;

import android.app.Activity;

import com.allalio.hlsdk.define.JySDKStateCode;
import com.allalio.hlsdk.entity.GameRoleInfo;
import com.allalio.hlsdk.entity.PayParams;
import com.allalio.hlsdk.helper.FsLocalSaveHelper;
import com.allalio.hlsdk.listener.SDKListener;
import com.google.play.billing.GooglePlayBilling;

/**
 * Buys the order's goods through Google Play billing and tells the SDK's caller the answer.
 */
public class GooglePaymentManager {
	/**
	 * The pay type reported in onPayFailed for Google Play.
	 */
	public static final int GOOGLE_PAY_TYPE = 3;
	private static final GooglePaymentManager instance = new GooglePaymentManager();

	public static GooglePaymentManager getInstance() {
		return instance;
	}

	/**
	 * @param flag passed as false by the pay page; nothing here reads it
	 */
	public void openGooglePay(Activity activity, PayParams payParams, GameRoleInfo gameRoleInfo, boolean flag) {
		GooglePlayBilling.purchase(payParams.getGoodsName(), new GooglePlayBilling.PurchaseListener() {
			@Override
			public void onPurchaseResult(boolean paid, String message) {
				SDKListener listener = FsLocalSaveHelper.getInstance().getFsListener();
				if (listener == null) {
					return;
				}
				if (paid) {
					listener.onPaySuccess();
				} else {
					listener.onPayFailed(GOOGLE_PAY_TYPE, JySDKStateCode.JYSDK_PAY_FAIL, message);
				}
			}
		});
	}
}
