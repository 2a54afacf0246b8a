/*
 * Hosts a web page whose address comes in the "baidu_url" intent extra, inside a WebView with a
 * progress bar and a toolbar. onCreate finds the views and applies the first WebView settings in
 * initViews. loadBaiduUrl then loads the page and installs the clients that drive the progress bar
 * and file uploads. A page's file input stores its callback in filePathCallback and opens a system
 * picker, and onActivityResult answers it with the picked Uri. Back keys walk the page history
 * before leaving, and onDestroy wipes cookies, cache and history and destroys the WebView.
 */
package com.rallerex.storage.activity.me.showMineFunctionTransActivity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import android.support.v4.content.ContextCompat;

import com.rallerex.storage.BaseActivity;
import com.rallerex.storage.R;
import com.rallerex.storage.util.LogUtil;

public class BaiduCloudWebViewActivity extends BaseActivity {

    String TAG = "BaiduCloudWebViewActivity :";
    ProgressBar progressBar;
    WebView webView;

    /**
     * Set by onShowFileChooser and held until onActivityResult answers it; a new chooser request
     * replaces one that is still pending.
     */
    ValueCallback<Uri[]> filePathCallback;
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Order matters: cookies and page content are dropped while the view still works, then the
     * view is detached from its parent before destroy. The WebView must still have a parent here.
     * The field is nulled so that the guard in onDestroy runs this only once.
     */
    private void clearWebViewData() {
        CookieSyncManager.createInstance(BaiduCloudWebViewActivity.this);
        CookieManager.getInstance().removeAllCookie();
        webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
        webView.clearHistory();
        webView.clearCache(true);
        ViewGroup parent = (ViewGroup) webView.getParent();
        parent.removeView(webView);
        webView.destroy();
        webView = null;
    }

    /**
     * Backs up one page in the WebView's history; with no history left, it falls back to the
     * activity's back handling.
     */
    private void webViewGoBack() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            onBackPressed();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void loadBaiduUrl() {
        String webUrl = getIntent().getStringExtra("baidu_url");
        // Without the extra, a toast is shown and nothing is loaded, so the clients and extra
        // settings below are never installed.
        if (webUrl == null){
            showToast(R.string.web_url_null);
            return;
        }

        LogUtil.debug(TAG + " webUrl : " + webUrl);
        webView.loadUrl(webUrl);
        webView.setBackgroundColor(ContextCompat.getColor(BaiduCloudWebViewActivity.this, android.R.color.transparent));
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // These settings add to those from initViews: script may open windows, images load
        // automatically, and file access is turned off.
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setAllowFileAccess(false);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.bringToFront();
                    view.bringToFront();
                }
                super.onPageStarted(view, url, favicon);
            }
        });
        webView.setWebChromeClient(new WebChromeClient(){


            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                BaiduCloudWebViewActivity.this.filePathCallback = filePathCallback;
                BaiduCloudWebViewActivity.this.openFileChooser();
                // Returning true tells the WebView that the app will answer filePathCallback,
                // which onActivityResult does.
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (progressBar != null) {
                    // Example: progress 40 makes a hidden bar visible and sets it to 40; progress
                    // 100 hides it, as onPageFinished also does.
                    if (newProgress == 100) {
                        progressBar.setVisibility(View.GONE);
                    } else {
                        if (progressBar.getVisibility() == View.GONE) {
                            progressBar.setVisibility(View.VISIBLE);

                        }
                        progressBar.setProgress(newProgress);
                    }
                }
            }
        });
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initViews() {
        TextView barTextView = findViewById(R.id.tv_bar);
        barTextView.setText(getString(R.string.baidu_cloud));
        findViewById(R.id.img_nav_back).setOnClickListener(view -> {
            BaiduCloudWebViewActivity.this.finish();
        });

        // The forward button steps back through the page history, or leaves once none remains.
        findViewById(R.id.img_go_forward).setOnClickListener(view -> {
            webViewGoBack();
        });

        progressBar = findViewById(R.id.progressbar);
        webView = findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setJavaScriptEnabled(true);
        //设置是否支持HTML5 新增的本地存储方式
        webSettings.setDomStorageEnabled(true);
        //设置是否允许应用程序弹出多屏幕。
        webSettings.setSupportMultipleWindows(false);
        //设置是否以概览模式加载WebView内容。
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        // No caching, plus clearing the cache and history, makes each start fetch the page fresh
        // with an empty back list.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.clearCache(true);
        webView.clearHistory();
    }

    /**
     * Asks for any openable file of any MIME type through a chooser; request code 0 is the one
     * onActivityResult forwards to filePathCallback.
     */
    final void openFileChooser() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        startActivityForResult(Intent.createChooser(i, "上传文件"), 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with request code 0 are forwarded, null when not picked, and the callback is cleared so
        // it is answered once. A null data intent yields a one-element array holding null.
        if (requestCode == 0) {
            if (null == filePathCallback) return;
            Uri result = data == null ? null : data.getData();
            filePathCallback.onReceiveValue(resultCode == RESULT_OK ? new Uri[]{result} : null);
            filePathCallback = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview_layout);
        // This is a static switch, so in a debuggable build it turns on content debugging for
        // every WebView in the process.
        WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        // initViews must come first, since it assigns webView and progressBar, which loadBaiduUrl
        // uses.
        initViews();
        loadBaiduUrl();

    }

    @Override
    protected void onDestroy() {
        // clearWebViewData nulls the field, so this guard stops a second teardown.
        if (null != webView)
            clearWebViewData();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key pops page history while any remains; otherwise it gets default handling,
        // which may finish the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
