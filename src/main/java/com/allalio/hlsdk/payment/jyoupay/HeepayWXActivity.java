/*
 * Runs a hosted H5 payment page in a WebView, hands weixin: links to the WeChat app, and reports
 * the outcome to the listener held by FsLocalSaveHelper. onCreate reads the page URL and the
 * result URL from the intent, and initView configures and loads the WebView. The WebViewClient
 * works with two shared fields: mOrderUrl and mWXPayUrl are set when WeChat launches,
 * onActivityResult clears mWXPayUrl when the user returns, and onPageFinished clears mOrderUrl
 * when the merchant host loads. onPageFinished also matches each loaded URL against the result URL
 * and, guarded by isCallback, reports success or failure once. Registration with
 * PayActivityCollector lets a success close every collected payment screen.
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
 * 汇付微信支付;
 */
public class HeepayWXActivity extends Activity {
    /**
     * Set after the first success or failure report, so reloading a result page never notifies the
     * listener a second time.
     */
    private boolean isCallback = false;
    private WebView heepPayWebView;
    private LinearLayout loadingLayout;
    private LinearLayout contentLayout;
    private SDKListener jySDKFsListener;
    private String heepPayUrl;
    private String heepPaySuccessUrl;
    private View view;
    /**
     * Non-null from the moment WeChat launches until a page on the merchant host finishes loading;
     * while it is set, wx.tenpay.com navigations are intercepted.
     */
    protected String mOrderUrl = null;
    /**
     * Set together with mOrderUrl on launch and cleared by onActivityResult, so null here while
     * mOrderUrl is set means the user has come back from WeChat.
     */
    protected String mWXPayUrl = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A portrait request is kept; any other requested orientation is replaced by UNSPECIFIED
        // so the system chooses.
        if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        // Registered so PayActivityCollector.finishAll, called on success, closes this screen
        // together with the rest of the payment flow; onDestroy unregisters it.
        PayActivityCollector.addActivity(this);
        view = CustomResourceMgmt.getInstance(this).getYeepayLayout(this, "jy_act_heepay_layout");
        setContentView(view);

        heepPayUrl = getIntent().getStringExtra("heePayH5Url");
        heepPaySuccessUrl = getIntent().getStringExtra("heePayH5SuccessUrl");

        // Legacy extra names are read only when both new extras are absent or empty; if just one
        // new extra is present, the other stays empty.
        if (TextUtils.isEmpty(heepPayUrl) && TextUtils.isEmpty(heepPaySuccessUrl)) {
            //老版本参数；
            heepPaySuccessUrl = getIntent().getStringExtra("heePaySuccessUrl");
            heepPayUrl = getIntent().getStringExtra("heepayUrl");
        }

        jySDKFsListener = FsLocalSaveHelper.getInstance().getFsListener();
        // No WeChat launch is pending at start, so tenpay URLs load normally until one happens.
        mOrderUrl = null;
        mWXPayUrl = null;
        initView();
    }

    private void initView() {
        this.heepPayWebView = (WebView) view.findViewWithTag("heepay_content_wv");
        this.loadingLayout = (LinearLayout) view.findViewWithTag("heepay_loading_ly");
        this.contentLayout = (LinearLayout) view.findViewWithTag("heepay_content_ly");

        WebSettings settings = heepPayWebView.getSettings();
        heepPayWebView.setVerticalScrollBarEnabled(false);
        settings.setSupportZoom(false);
        settings.setSaveFormData(false);
        settings.setJavaScriptEnabled(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setDomStorageEnabled(true);
        settings.setBuiltInZoomControls(false);
        settings.setAppCacheEnabled(true);
        settings.setAppCachePath(getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath());
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setAllowFileAccess(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Below KitKat, images are held back during the first load and switched on once
        // onPageFinished runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            heepPayWebView.getSettings().setLoadsImagesAutomatically(true);
        } else {
            heepPayWebView.getSettings().setLoadsImagesAutomatically(false);
        }

        heepPayWebView.setWebChromeClient(mChromeClient);
        heepPayWebView.setWebViewClient(mWebViewClient);
        // Both clients are attached before this call, so the very first navigation already goes
        // through them.
        loadUrl(heepPayUrl);

    }

    private WebChromeClient mChromeClient = new WebChromeClient() {
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            // Every origin is granted location without the WebView remembering it, so each request
            // prompts this callback again.
            callback.invoke(origin, true, false); // 注意个函数，第二个参数就是是否同意定位权限，第三个是是否希望内核记住
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }

    };

    private WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            JyLog.e("shouldOverrideUrlLoading =" + url);
            // A weixin: link goes to an external app; request code 1 makes onActivityResult run
            // when the user comes back.
            if (url.startsWith("weixin:")) { //微信
                final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    startActivityForResult(intent, 1);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(HeepayWXActivity.this, "亲，当前设备未安装微信，请安装后重试！", Toast.LENGTH_SHORT).show();
                    // Returning true stops the WebView from trying to load the weixin: link
                    // itself; the markers stay unset because WeChat never opened.
                    return true;
                }
                mOrderUrl = url;
                mWXPayUrl = url;
            } else {
                if (url.contains("//wx.tenpay.com/") && mOrderUrl != null) {
                    if (mWXPayUrl == null){
                        Toast.makeText(HeepayWXActivity.this, "正在同步資訊，請稍後", Toast.LENGTH_LONG).show();
                    }
                }else {
                    // Every other URL, and tenpay URLs when no launch is pending, gets the default
                    // handling.
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }

            return true;
        }

        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            JyLog.e("onPageFinished =" + url);

            //回到商家页面时清除订单地址
            if (url.contains("zhongxin.junka.com")) {
                // With mOrderUrl null again, later wx.tenpay.com navigations load normally.
                mOrderUrl = null;
            }
            // Undoes the pre-KitKat image hold from initView; on newer versions images are already
            // on.
            if (!view.getSettings().getLoadsImagesAutomatically()) {
                view.getSettings().setLoadsImagesAutomatically(true);
            }

            loadingLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);

            //汇付宝
            if (url.contains(heepPaySuccessUrl + "?result=1")) { //成功
                if (!isCallback) {
                    if (jySDKFsListener != null) {
                        jySDKFsListener.onPaySuccess();
                    }
                    isCallback = true;
                    // Success closes every registered payment activity, not just this one.
                    PayActivityCollector.finishAll();
                }
            }

            //汇付宝
            if (url.contains(heepPaySuccessUrl + "?result=0")) { //失败
                if (!isCallback) {
                    if (jySDKFsListener != null) {
                        jySDKFsListener.onPayFailed(2, JySDKStateCode.JYSDK_PAY_FAIL, "支付失败");
                    }
                    isCallback = true;
                    // Failure closes only this screen and leaves the rest of the payment flow
                    // open.
                    finish();
                }
            }

        }

        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            JyLog.e("onPageStarted =" + url);
            // The spinner is shown for each navigation, including redirects, and hidden again by
            // onPageFinished.
            loadingLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);

        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            AlertDialog.Builder builder = new AlertDialog.Builder(HeepayWXActivity.this);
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

    private void loadUrl(String url) {
        // Guards against a load before initView has found the WebView.
        if (heepPayWebView != null) {
            heepPayWebView.loadUrl(url);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PayActivityCollector.removeActivity(this);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Clearing mWXPayUrl marks the return from WeChat, which changes how the next tenpay
        // navigation is handled; the request code, result code and data are not examined.
        mWXPayUrl = null;
        super.onActivityResult(requestCode, resultCode, data);
    }

}
