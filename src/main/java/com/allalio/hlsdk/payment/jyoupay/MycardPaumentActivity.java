/*
 * Loads a card-payment WAP page from the intent in a WebView, keeps http and https navigation
 * inside it, and hands other schemes to the system as intents. onCreate sets up the layout and
 * reads the URLs, then initView configures the WebView, its two clients and a tuling script bridge
 * whose only method closes the screen. A loading layout is shown while each page loads and swapped
 * for the content when it finishes. Destroying this activity finishes every activity registered
 * with PayActivityCollector, so closing it ends the whole payment flow.
 */
package com.allalio.hlsdk.payment.jyoupay;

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
import android.util.Log;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.allalio.hlsdk.helper.FsLocalSaveHelper;
import com.allalio.hlsdk.listener.SDKListener;
import com.allalio.hlsdk.resource.base.BaseActivity;
import com.allalio.hlsdk.resource.utils.CustomResourceMgmt;

public class MycardPaumentActivity extends BaseActivity {

    private LinearLayout contentLayout;
    private LinearLayout loadingLayout;
    private WebView mycardWebView;
    private View view;
    private SDKListener jySDKFsListener;
    private String mycardWapUrl;
    private String mycardSuccessUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A portrait request is kept; any other requested orientation is replaced by UNSPECIFIED.
        if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        // Registered so that finishAll from any payment screen closes this one as well.
        PayActivityCollector.addActivity(this);
        view = CustomResourceMgmt.getInstance(this).getYeepayLayout(this, "jy_act_mycard_layout");
        setContentView(view);
        jySDKFsListener = FsLocalSaveHelper.getInstance().getFsListener();
        mycardSuccessUrl = getIntent().getStringExtra("mycardSuccessUrl");
        mycardWapUrl = getIntent().getStringExtra("mycardWapUrl");
        initView();
    }

    private void initView() {
        mycardWebView = (WebView) view.findViewWithTag("mycard_content_wv");
        loadingLayout = (LinearLayout) view.findViewWithTag("mycard_loading_ly");
        contentLayout = (LinearLayout) view.findViewWithTag("mycard_content_ly");

        WebSettings settings = mycardWebView.getSettings();
        mycardWebView.setVerticalScrollBarEnabled(false);
        settings.setSupportZoom(false);
        settings.setSaveFormData(false);
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(false);
        settings.setAppCacheEnabled(true);
        settings.setAppCachePath(getApplicationContext()
                .getDir("cache", Context.MODE_PRIVATE).getPath());
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setAllowFileAccess(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Below KitKat, images stay off until onPageFinished enables them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mycardWebView.getSettings().setLoadsImagesAutomatically(true);
        } else {
            mycardWebView.getSettings().setLoadsImagesAutomatically(false);
        }

        mycardWebView.setWebChromeClient(mChromeClient);
        mycardWebView.setWebViewClient(mWebViewClient);
        // Page script can call only close through tuling, because no other method of this class
        // carries @JavascriptInterface.
        mycardWebView.addJavascriptInterface(this, "tuling");
        // Both clients and the bridge are attached before loading, so the first navigation already
        // uses them.
        loadUrl(mycardWapUrl);
    }

    private WebChromeClient mChromeClient = new WebChromeClient() {
        public void onGeolocationPermissionsShowPrompt(String origin,
                                                       GeolocationPermissions.Callback callback) {
            callback.invoke(origin, true, false); // 注意个函数，第二个参数就是是否同意定位权限，第三个是是否希望内核记住
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }

    };

    @JavascriptInterface
    public void close() {
        finish();
    }

    private WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load web URLs itself; only other schemes reach the
            // intent code below.
            if (url.startsWith("http:") || url.startsWith("https:")) {
                return false;
            }
            // Otherwise allow the OS to handle things like tel, mailto, etc.
            Intent intent;
            try {
                if (url.startsWith("android-app://")) {
                    intent = Intent.parseUri(url, Intent.URI_ANDROID_APP_SCHEME);
                } else if (url.startsWith("intent://")) {
                    intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                } else {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                }
                // Adding BROWSABLE and clearing the component and selector means the intent
                // resolves only to activities that declare themselves browsable, never to a
                // component named by the page.
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                // setSelector exists only from API 15, hence the version check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    intent.setSelector(null);
                }
                // Any failure, such as a malformed URI or no matching app, is swallowed by the
                // empty catch, and the link does nothing.
                MycardPaumentActivity.this.startActivity(intent);
            } catch (Exception e) {
            }
            // Non-web URLs are always consumed, so the WebView never tries to render them, even
            // when launching failed.
            return true;
        }

        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Undoes the pre-KitKat image hold set in initView.
            if (!view.getSettings().getLoadsImagesAutomatically()) {
                view.getSettings().setLoadsImagesAutomatically(true);
            }

            loadingLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // 进度条显示
            loadingLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            // 提示用户证书无效，并取消加载
            AlertDialog.Builder builder = new AlertDialog.Builder(MycardPaumentActivity.this);
            builder.setMessage("warning, the web SSL is invalid");
            DialogInterface.OnClickListener cancelLoad = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Both buttons share this listener, so the load is cancelled whichever button
                    // is pressed.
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
        if (mycardWebView != null) {
            mycardWebView.loadUrl(url);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PayActivityCollector.removeActivity(this);
        // After unregistering itself, finishAll closes every other payment activity still
        // registered, so leaving this page also closes the screens that led to it.
        PayActivityCollector.finishAll();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only logs; the new intent's extras are not read, so the page already loaded stays as it
        // is.
        Log.e("TAG", "测试！！！！！！！！！！！！！！！！！！！！！！！！");
    }
}
