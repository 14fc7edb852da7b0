/*
 * Shows a payment-method page in a WebView and exposes this activity to the page's scripts under
 * the name tuling, so the page can choose how to pay. initView reads payParams, gameRoleInfo and
 * hlBillNo from the intent, sets up the WebView and loads the page with the bill number in its
 * query. Each script-callable method either finishes the screen or forwards a page-supplied URL or
 * the stored payment data to GooglePaymentManager, JyPayHelper or an external viewer. A public
 * static field and PayActivityCollector keep track of the live instance, and onDestroy undoes
 * both.
 */
package com.allalio.hlsdk.payment.jyoupay;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.allalio.hlsdk.entity.GameRoleInfo;
import com.allalio.hlsdk.entity.PayParams;
import com.allalio.hlsdk.helper.FsLocalSaveHelper;
import com.allalio.hlsdk.listener.SDKListener;
import com.allalio.hlsdk.payment.jyoupay.utils.JyPayHelper;
import com.allalio.hlsdk.resource.base.BaseActivity;

public class LiMaoWebPaymentActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Points at the most recently created instance; onDestroy clears it only if it still points at
	 * the one being destroyed, so an older screen closing never drops a newer one.
	 */
	public static LiMaoWebPaymentActivity LiMaoWebPaymentActivity;
	/**
	 * Same object as this, passed to JyPayHelper as the activity context.
	 */
	private LiMaoWebPaymentActivity instance;
	private WebView layoutContentWv;
	private SDKListener jySDKFsListener;
	private ImageView logo_close;
	private Intent payInfoIntent;
	private String hlBillNo;
	private PayParams payParams; // Payparams
	private GameRoleInfo gameRoleInfo; //GameRoleInfo

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, "jy_act_limao_webpay_layout");
		PayActivityCollector.addActivity(this);

		LiMaoWebPaymentActivity = this;
		instance = this;
		jySDKFsListener = FsLocalSaveHelper.getInstance().getFsListener();
		// payInfoIntent and payParams are assigned only in initView, so this call needs initView
		// to have run already, or payParams is null.
		setProductInfo(payInfoIntent);

	}

	@Override
	public void initView(View view) {
		//1.获取意图
		payInfoIntent = this.getIntent();
		payParams = (PayParams)payInfoIntent.getSerializableExtra("payParams");
		gameRoleInfo = (GameRoleInfo)payInfoIntent.getSerializableExtra("gameRoleInfo");
		hlBillNo = (String)payInfoIntent.getSerializableExtra("hlBillNo");
		//2.查找控件
		layoutContentWv = (WebView) view.findViewWithTag("layout_content_wv");
		logo_close = (ImageView) view.findViewWithTag("logo_close");

		//添加事件
		logo_close.setOnClickListener(this);

		//3.webview的基本配置
		WebSettings settings = layoutContentWv.getSettings();
		layoutContentWv.setVerticalScrollBarEnabled(false);
		settings.setSupportZoom(false);
		settings.setSaveFormData(false);
		settings.setJavaScriptEnabled(true);
		settings.setBuiltInZoomControls(false);
		settings.setAppCacheEnabled(true);
		settings.setAppCachePath(getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath());
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		settings.setAllowFileAccess(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			layoutContentWv.getSettings().setLoadsImagesAutomatically(true);
		} else {
			layoutContentWv.getSettings().setLoadsImagesAutomatically(false);
		}

		//4.webview的完全配置
		layoutContentWv.setWebChromeClient(mChromeClient);
		// Each public @JavascriptInterface method of this activity becomes callable from page
		// script as tuling.methodName; from API 17 on, methods without the annotation are not
		// exposed.
		layoutContentWv.addJavascriptInterface(this, "tuling");

		// The page learns which order to pay from the hlBillNo query parameter.
		loadUrl("https://sdk.example/androidpay/pay_index.html?hlBillNo=" + hlBillNo);

	}

	private void setProductInfo(Intent payInfoIntent) {
		String price = "" + payParams.getPayMoney();
		String propName = "";
		PayParams fsPayParams = FsLocalSaveHelper.getInstance().getFsPayParams();
		String exchangeRate = "10";//默认兑换比例;
		if (fsPayParams != null) {
			propName = fsPayParams.getGoodsName();
			exchangeRate = String.valueOf(fsPayParams.getExchangeGoldRate());
		}

		if (!TextUtils.isEmpty(price)) {
			Float priceForecast = Float.parseFloat(price);
			// Integer.parseInt throws NumberFormatException unless exchangeRate is plain integer
			// text such as the default 10.
			int rate = Integer.parseInt(exchangeRate);

		}
	}

	private WebChromeClient mChromeClient = new WebChromeClient() {
		public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
			callback.invoke(origin, true, false); // 注意个函数，第二个参数就是是否同意定位权限，第三个是是否希望内核记住
			super.onGeolocationPermissionsShowPrompt(origin, callback);
		}

	};

	private void loadUrl(String url) {
		if (layoutContentWv != null) {
			layoutContentWv.loadUrl(url);
		}
	}

	@Override
	public void onClick(View v) {
		// Only the close logo is wired to this listener.
		if (v == logo_close) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		PayActivityCollector.removeActivity(this);
		if (LiMaoWebPaymentActivity == this) {
			LiMaoWebPaymentActivity = null;
		}
	}

	@JavascriptInterface
	public void close() {
		// Lets page script close the screen; like the other bridge methods, it is called on the
		// WebView's JavaBridge thread rather than the main thread.
		finish();
	}

	/**
	 * 本地调起GooglePlay
	 */
	@JavascriptInterface
	public void GooglePay() {
		// Hands the intent's payParams and gameRoleInfo to GooglePaymentManager through the static
		// reference, which refers to this activity until it is destroyed.
		GooglePaymentManager.getInstance().openGooglePay(LiMaoWebPaymentActivity, payParams, gameRoleInfo, false);
	}

	/**
	 * h5支付宝支付
	 */
	@JavascriptInterface
	public void OpenAlipayWebUrl(String url) {
		// The page supplies the URL; JyPayHelper decides how to open it.
		JyPayHelper.getInstance().alipay(instance, url);
	}

	/**
	 * APP支付宝支付
	 */
	@JavascriptInterface
	public void OpenAlipayAppUrl(String url) {
		JyPayHelper.getInstance().alipayAPP(instance, url);
		Log.e("TAG", "url=====" + url);
	}

	/**
	 * h5微信支付
	 *
	 * @param url
	 */
	@JavascriptInterface
	public void OpenWeChatWebUrl(String url) {
		JyPayHelper.getInstance().weixinPay(instance, url, 2);
	}

	/**
	 * 浏览器支付
	 */
	@JavascriptInterface
	public void OpenWebBrowser(String url) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		Uri content_url = Uri.parse(url);
		intent.setData(content_url);
		// Opens the URL in whatever app handles ACTION_VIEW for it; with no such app,
		// startActivity throws ActivityNotFoundException.
		startActivity(intent);
	}

	/**
	 * Payssion支付
	 *
	 * @param url
	 */
	@JavascriptInterface
	public void OpenPayssionWebUrl(String url) {
		JyPayHelper.getInstance().webPay(instance, url);
	}

	/**
	 * Payermax支付
	 *
	 * @param url
	 */
	@JavascriptInterface
	public void OpenPayermaxWebUrl(String url) {
		JyPayHelper.getInstance().payermaxWebPay(instance, url);
	}
}
