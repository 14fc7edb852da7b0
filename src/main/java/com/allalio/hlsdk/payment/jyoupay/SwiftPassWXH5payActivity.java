/*
 * Hosts a portrait WebView that loads the payment URL from the starting Intent and sends WeChat
 * payment links to the installed WeChat app. The WebViewClient shows a loading layout when each
 * page starts and the content layout when it finishes. When a loaded URL contains successpay.html,
 * it reports success to the SDK listener kept by FsLocalSaveHelper and closes every activity
 * registered with PayActivityCollector. The activity joins that collector in onCreate and leaves
 * it in onDestroy. A layout-change listener treats a shift of the bottom edge by more than a third
 * of the screen height as the soft keyboard opening or closing, and adjusts the content margins.
 */
package com.allalio.hlsdk.payment.jyoupay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.webkit.GeolocationPermissions;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.allalio.hlsdk.helper.FsLocalSaveHelper;
import com.allalio.hlsdk.helper.JyGameHelper;
import com.allalio.hlsdk.listener.SDKListener;
import com.allalio.hlsdk.payment.PayManagement;
import com.allalio.hlsdk.resource.utils.CustomResourceMgmt;

/**
 * 微信H5支付
 * 
 */
public class SwiftPassWXH5payActivity extends Activity implements
		View.OnLayoutChangeListener {

	// 自定义yee pay 的布局 view
	private View view;
	// 加载布局
	private LinearLayout loadingLayout;
	// 页面内容布局
	private LinearLayout contentLayout;
	private int screenHeight = 0;// 屏幕高度
	/**
	 * Zero until onCreate. With a 1920-pixel display it becomes 640, so only a bottom-edge shift
	 * larger than 640 pixels counts as a keyboard change.
	 */
	private int keyHeight = 0; // 软件盘弹起后所占高度阀值

	private WebView webView;

	// 获取web传过来的支付成功后跳转的url
	private String successUrl;
	// 获取web传过来的要访问的支付url
	private String payUrl;

	// 自动授予定位权限，页面关闭窗口时结束界面
	private WebChromeClient mChromeClient = new WebChromeClient() {

		@Override
		public void onGeolocationPermissionsShowPrompt(String origin,
				GeolocationPermissions.Callback callback) {
			// Grants location to the requesting origin without remembering the grant (the last
			// argument is false).
			callback.invoke(origin, true, false);
			super.onGeolocationPermissionsShowPrompt(origin, callback);
		}

		@Override
		public void onCloseWindow(WebView window) {
			super.onCloseWindow(window);
			// Runs when page script closes the window, including through the doCallback function
			// injected in onPageFinished, and ends the activity.
			finish();
		}
	};

	/**
	 * 自定义 webViewClient 功能
	 */
	private WebViewClient mWebViewClient = new WebViewClient() {

		// 截取URL地址，当URL地址是微信支付地址的时候，就跳转到微信，其他地址就本页打开
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			if (url.contains("wei" + "xin://wa" + "p/pa" + "y?")) {

				if (JyGameHelper.hasInstallApk(SwiftPassWXH5payActivity.this,
						PayManagement.WXPackageName)) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					Uri content_url = Uri.parse(url);
					intent.setData(content_url);
					startActivity(intent);
				} else {
					Toast.makeText(SwiftPassWXH5payActivity.this,
							"亲，当前设备未安装微信，请安装后重试！",
							Toast.LENGTH_SHORT).show();
					// Without WeChat, the WebView returns to the starting payment page.
					loadUrl(payUrl);
				}

			} else {
				// Every other URL is loaded explicitly in this WebView. Returning true below stops
				// the WebView's default handling, so the URL is loaded once.
				webView.loadUrl(url);
			}

			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Defines a global doCallback after every page load. A page can call it to run
			// window.close(), which mChromeClient turns into finish().
			view.loadUrl("javascript:var doCallback = function () {window.close();};");

			// Before KitKat, initView turns automatic image loading off, so images are enabled
			// here only after the first page finishes.
			if (!view.getSettings().getLoadsImagesAutomatically()) {
				view.getSettings().setLoadsImagesAutomatically(true);
			}

			// Looks the two layouts up again by tag if either reference is null, so the visibility
			// calls below have targets.
			if (null == loadingLayout || null == contentLayout){
				loadingLayout = (LinearLayout) SwiftPassWXH5payActivity.this.view
						.findViewWithTag("yeepay_loading_ly");
				contentLayout = (LinearLayout) SwiftPassWXH5payActivity.this.view
						.findViewWithTag("yeepay_content_ly");
			}

			loadingLayout.setVisibility(View.GONE);// 加载布局消失
			contentLayout.setVisibility(View.VISIBLE);// 内容布局显示

			// Success is recognized only by the URL containing successpay.html. finishAll closes
			// this activity along with any other registered payment screens.
			if (url.contains("successpay.html")) {
				SDKListener jySDKFsListener = FsLocalSaveHelper.getInstance()
						.getFsListener();
				if (null != jySDKFsListener) {
					jySDKFsListener.onPaySuccess();
				}
				PayActivityCollector.finishAll();

			}

		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap bitmap) {
			super.onPageStarted(view, url, bitmap);

			if (null == loadingLayout || null == contentLayout){
				loadingLayout = (LinearLayout) SwiftPassWXH5payActivity.this.view.findViewWithTag("yeepay_loading_ly");
				contentLayout = (LinearLayout) SwiftPassWXH5payActivity.this.view.findViewWithTag("yeepay_content_ly");
			}

			loadingLayout.setVisibility(View.VISIBLE);// 加载布局显示
			contentLayout.setVisibility(View.GONE);// 内容布局消失

		}

		// 证书无效时提示用户，并取消加载
		@Override
		public void onReceivedSslError(WebView view,
				final SslErrorHandler handler, SslError error) {
			// Both buttons use the same listener and call handler.cancel(), so the page never
			// loads past an SSL error whichever button is pressed.
			AlertDialog.Builder builder = new AlertDialog.Builder(
					SwiftPassWXH5payActivity.this);
			builder.setMessage("warning, the web SSL is invalid");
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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		// Registering lets PayActivityCollector.finishAll close this screen after a successful
		// payment.
		PayActivityCollector.addActivity(SwiftPassWXH5payActivity.this);
		// The layout comes from CustomResourceMgmt instead of a resource ID, so its children are
		// found by view tag in initView and in the client callbacks.
		view = CustomResourceMgmt.getInstance(SwiftPassWXH5payActivity.this)
				.getYeepayLayout(this, "jy_act_yeepay_layout");
		setContentView(view);
		view.addOnLayoutChangeListener(this);
		WindowManager manager = this.getWindowManager();
		screenHeight = manager.getDefaultDisplay().getHeight();
		// 阀值设置为屏幕高度的1/3
		keyHeight = screenHeight / 3;

		successUrl =getIntent().getStringExtra("paySuccessUrl");
		// payUrl is loaded first and again when WeChat is missing, so it is read once here and
		// kept for the activity's lifetime.
		payUrl = getIntent().getStringExtra("payUrl");

		// Must run after setContentView, because initView looks up the WebView and layouts inside
		// view.
		initView();

	}

	// 初始化控件
	private void initView() {

		// initView requires all three tags to exist in the layout built by CustomResourceMgmt.
		webView = (WebView) view.findViewWithTag("yeepay_content_wv");
		loadingLayout = (LinearLayout) view
				.findViewWithTag("yeepay_loading_ly");
		contentLayout = (LinearLayout) view
				.findViewWithTag("yeepay_content_ly");
		
		WebSettings webSettings = webView.getSettings();
		webView.setVerticalScrollBarEnabled(false);
		// 禁用缩放
		webSettings.setSupportZoom(false);
		webSettings.setSaveFormData(false);
		// JavaScript is needed both for the payment page and for the doCallback script injected
		// after each load.
		webSettings.setJavaScriptEnabled(true);
		// 关闭内置的缩放按钮
		webSettings.setBuiltInZoomControls(false);
		// 开启 Application Caches 功能
		webSettings.setAppCacheEnabled(true);
		// 设置 Application Caches 缓存目录
		webSettings.setAppCachePath(SwiftPassWXH5payActivity.this
				.getApplicationContext().getDir("cache", Context.MODE_PRIVATE)
				.getPath());
		// 使用默认缓存模式
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

		// 允许访问文件
		webSettings.setAllowFileAccess(true);

		// Lets page script open and close windows. Closing reaches onCloseWindow, which ends the
		// activity.
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

		// KitKat and later load images at once. Older versions start with images off until
		// onPageFinished enables them.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			webView.getSettings().setLoadsImagesAutomatically(true);
		} else {
			webView.getSettings().setLoadsImagesAutomatically(false);
		}

		// Both clients are set before the first loadUrl, so the first navigation already gets
		// WeChat-link routing and loading-layout switching.
		webView.setWebChromeClient(mChromeClient);
		webView.setWebViewClient(mWebViewClient);

		loadUrl(payUrl);// 加载支付的
	}

	/**
	 * Does nothing if initView has not yet assigned webView.
	 */
	private void loadUrl(String url) {

		if (webView != null) {
			webView.loadUrl(url);
		}
	}

	/**
	 * 监听布局变化
	 */
	@Override
	public void onLayoutChange(View v, int left, int top, int right,
			int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = getResources().getDisplayMetrics().density;
		// 12 dp converted to pixels. At density 3.0 this is 36 pixels.
		int margin = (int) (12 * density);
		// Both bottoms must be non-zero so the first layout pass, where oldBottom is 0, is not
		// read as a keyboard change. Example: with keyHeight 640, a bottom moving from 1800 to
		// 1000 (a drop of 800) counts as opening and sets all four margins.
		if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom > keyHeight)) {
			// 软键盘弹起
			if (null != view) {
				LinearLayout.LayoutParams parm = (LinearLayout.LayoutParams) contentLayout
						.getLayoutParams();
				parm.setMargins(margin, margin, margin, margin);
				contentLayout.setLayoutParams(parm);
			}
		} else if (oldBottom != 0 && bottom != 0
				&& (bottom - oldBottom > keyHeight)) {
			// 软键盘关闭
			if (null != view) {
				LinearLayout.LayoutParams parm = (LinearLayout.LayoutParams) contentLayout
						.getLayoutParams();
				// On close, the bottom margin goes back to 0 while the other three sides keep 12
				// dp.
				parm.setMargins(margin, margin, margin, 0);
				contentLayout.setLayoutParams(parm);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops this instance from the collector so a later finishAll does not reach it.
		PayActivityCollector.removeActivity(SwiftPassWXH5payActivity.this);
	}

}
