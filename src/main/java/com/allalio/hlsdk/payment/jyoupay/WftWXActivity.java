/*
 * Runs a WebView payment page whose URL comes from the starting Intent and routes weixin: links to
 * the WeChat app. shouldOverrideUrlLoading and onActivityResult share two fields. mOrderUrl
 * records that WeChat was launched, and mWXPayUrl is cleared when WeChat returns. Together they
 * block later wx.tenpay.com loads and, once back from WeChat, show a syncing toast instead.
 * onPageFinished shows the content, clears mOrderUrl on one domain, and reads the result query
 * value appended to the success URL, reporting it to the SDK listener once through isCallback. The
 * activity joins PayActivityCollector in onCreate and leaves it in onDestroy.
 */
package com.allalio.hlsdk.payment.jyoupay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.allalio.hlsdk.define.JySDKStateCode;
import com.allalio.hlsdk.helper.FsLocalSaveHelper;
import com.allalio.hlsdk.listener.SDKListener;
import com.allalio.hlsdk.resource.utils.CustomResourceMgmt;
import com.allalio.hlsdk.util.JyLog;

/**
 * 汇付宝微信WAP支付
 * 
 */
public class WftWXActivity extends Activity{

	// 自定义yee pay 的布局 view
	private View view;
	// 加载布局
	private LinearLayout loadingLayout;
	// 页面内容布局
	private LinearLayout contentLayout;

	// heepPay 回调相关
	private boolean isCallback = false;
	private WebView heepPayWebView;
	// 获取web传过来的支付成功后跳转的url
	private String heepPaySuccessUrl;
	// 获取web传过来的要访问的支付url
	private String heepPayUrl;
	// 成功传递
	private SDKListener jySDKFsListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}
		
		// Registration lets finishAll in onPageFinished close this screen and any other registered
		// payment activity after success.
		PayActivityCollector.addActivity(WftWXActivity.this);
		view = CustomResourceMgmt.getInstance(WftWXActivity.this)
				.getYeepayLayout(this, "jy_act_heepay_layout");
		setContentView(view);

		// The H5 extra names are tried first. The fallback pair is read only when both H5 values
		// are empty, so one non-empty H5 value blocks the fallback even if the other is missing.
		heepPayUrl = getIntent().getStringExtra("heePayH5Url");
		heepPaySuccessUrl = getIntent().getStringExtra("heePayH5SuccessUrl");

		if (TextUtils.isEmpty(heepPayUrl)&&TextUtils.isEmpty(heepPaySuccessUrl)){
			heepPaySuccessUrl = getIntent().getStringExtra("heePaySuccessUrl");
			heepPayUrl = getIntent().getStringExtra("heepayUrl");
		}


		// The listener is captured once, so one registered with FsLocalSaveHelper after launch is
		// not seen by the result checks.
		jySDKFsListener = FsLocalSaveHelper.getInstance().getFsListener();
		// Starts each instance with no recorded WeChat order.
		mOrderUrl = null;
		mWXPayUrl = null;
		initView();
	}

	// 初始化控件
	private void initView() {

		// These tags use the heepay_ prefix, matching the layout name passed in onCreate.
		heepPayWebView = (WebView) view.findViewWithTag("heepay_content_wv");
		loadingLayout = (LinearLayout) view
				.findViewWithTag("heepay_loading_ly");
		contentLayout = (LinearLayout) view
				.findViewWithTag("heepay_content_ly");

		WebSettings webSettings = heepPayWebView.getSettings();
		heepPayWebView.setVerticalScrollBarEnabled(false);
		// 禁用缩放
		webSettings.setSupportZoom(false);
		webSettings.setSaveFormData(false);
		webSettings.setJavaScriptEnabled(true);

		webSettings
				.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSettings.setDomStorageEnabled(true);
		// 关闭内置的缩放按钮
		webSettings.setBuiltInZoomControls(false);
		// 开启 Application Caches 功能
		webSettings.setAppCacheEnabled(true);
		// 设置 Application Caches 缓存目录
		webSettings.setAppCachePath(WftWXActivity.this
				.getApplicationContext().getDir("cache", Context.MODE_PRIVATE)
				.getPath());
		// 使用默认缓存模式
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

		// 允许访问文件
		webSettings.setAllowFileAccess(true);

		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

		// Before KitKat, images stay off until onPageFinished enables them.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			heepPayWebView.getSettings().setLoadsImagesAutomatically(true);
		} else {
			heepPayWebView.getSettings().setLoadsImagesAutomatically(false);
		}

		heepPayWebView.setWebChromeClient(mChromeClient);
		heepPayWebView.setWebViewClient(mWebViewClient);

		// heepPayUrl comes from whichever pair of extras was read in onCreate.
		loadUrl(heepPayUrl);// 加载支付的
	}

	private void loadUrl(String url) {

		if (heepPayWebView != null) {
			heepPayWebView.loadUrl(url);
		}
	}

	// 自动授予定位权限
	private WebChromeClient mChromeClient = new WebChromeClient() {

		@Override
		public void onGeolocationPermissionsShowPrompt(String origin,
				GeolocationPermissions.Callback callback) {
			callback.invoke(origin, true, false);
			super.onGeolocationPermissionsShowPrompt(origin, callback);
		}

	};

	/**
	 * 自定义 webViewClient 功能
	 */
	private WebViewClient mWebViewClient = new WebViewClient() {


		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			JyLog.e("shouldOverrideUrlLoading ="+url);
			// Any weixin: link goes to an external app. Request code 1 makes onActivityResult run
			// on return, which clears mWXPayUrl.
			if (url.startsWith("weixin:")) { // 如果是微信Scheme协议

				/**
				 * 当点击微信Scheme时:
				 * 打开微信, 并记录该订单地址
				 */
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				try {
					startActivityForResult(intent, 1);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(WftWXActivity.this, "亲，当前设备未安装微信，请安装后重试！", Toast.LENGTH_SHORT).show();
					// Returning here leaves both order fields unset, so tenpay pages still load
					// normally after the toast.
					return true;
				}
				// Both fields are set only once WeChat actually started.
				mOrderUrl = url;
				mWXPayUrl = url;

			} else if (url.contains("//wx.tenpay.com/")) { // 如果是微信Wap接口

				/**
				 * 当点击WAP支付界面的微信时:
				 * 1/没有记录订单时(mOrderUrl为空), 正常加载
				 * 2/已记录订单时, 不再进入支付页面
				 * 3/第2步中, 如果已从微信返回(mWXPayUrl为空), 提示用户正在同步
				 */
				if (mOrderUrl != null) {
					// A recorded order with mWXPayUrl null means the user came back from WeChat.
					// In both branches the tenpay page is not loaded, because the method returns
					// true below.
					if (mWXPayUrl == null) {
						Toast.makeText(WftWXActivity.this, "正在同步信息, 請稍後", Toast.LENGTH_LONG).show();
					}
				} else {
					// With no recorded order, the default handling lets the WebView load the
					// tenpay URL itself.
					return super.shouldOverrideUrlLoading(view, url);
				}

			} else {
				return super.shouldOverrideUrlLoading(view, url);
			}

			// Returning true keeps the WebView from loading the URL.
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			JyLog.e("onPageFinished ="+url);
			// 进入该页面时清除订单记录
			if (url.contains("zhongxin.junka.com")){
				// Reaching this domain clears the order record, so a later tenpay link loads again
				// instead of being blocked.
				mOrderUrl = null;
			}


			if (!view.getSettings().getLoadsImagesAutomatically()) {
				view.getSettings().setLoadsImagesAutomatically(true);
			}

			loadingLayout.setVisibility(View.GONE);// 加载布局消失
			contentLayout.setVisibility(View.VISIBLE);// 内容布局显示


			// 根据回调地址判断支付结果
			if (url.contains(heepPaySuccessUrl + "?result=1") && !isCallback) {
				if (null != jySDKFsListener) {
					jySDKFsListener.onPaySuccess();
				}
				isCallback = true;
				// Success closes every registered payment activity. Failure below finishes only
				// this one.
				PayActivityCollector.finishAll();
			}
			if (url.contains(heepPaySuccessUrl + "?result=0")
					&& !isCallback) {
				if (null != jySDKFsListener) {
					jySDKFsListener.onPayFailed(2,
							JySDKStateCode.JYSDK_PAY_FAIL, "支付失败");
				}
				isCallback = true;
				WftWXActivity.this.finish();
			}

		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap bitmap) {
			super.onPageStarted(view, url, bitmap);
			JyLog.e("onPageStarted ="+url);
			// Unlike onPageFinished's lookups elsewhere, this relies on initView having set both
			// layouts.
			loadingLayout.setVisibility(View.VISIBLE);// 加载布局显示
			contentLayout.setVisibility(View.GONE);// 内容布局消失

		}

		// 证书无效时提示用户，并取消加载
		@Override
		public void onReceivedSslError(WebView view,
				final SslErrorHandler handler, SslError error) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					WftWXActivity.this);
			builder.setMessage("warning, the web SSL is invalid");
			// Both buttons share this listener, so either one cancels the load.
			DialogInterface.OnClickListener cancelLoad = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					handler.cancel();
				}
			};
			builder.setPositiveButton("continue", cancelLoad);
			builder.setNegativeButton("cancel", cancelLoad);
			builder.create().show();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		PayActivityCollector.removeActivity(WftWXActivity.this);
	}

	/**
	 * Set together with mWXPayUrl when WeChat launches. Cleared in onCreate and when a page on the
	 * specific domain finishes.
	 */
	protected String mOrderUrl = null;
	/**
	 * Non-null only between launching WeChat and returning from it.
	 */
	protected String mWXPayUrl = null;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any request or result code marks the return from WeChat. The payment outcome is still
		// taken from the page URL, not from resultCode.
		mWXPayUrl = null;
		super.onActivityResult(requestCode, resultCode, data);
	}

}
