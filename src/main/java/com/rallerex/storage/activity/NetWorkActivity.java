/*
 * Shows a page that loads an HTML file bundled in the app's assets into a WebView. The close
 * button simply finishes the activity.
 */
package com.rallerex.storage.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.rallerex.storage.BaseActivity;
import com.rallerex.storage.R;

public class NetWorkActivity extends BaseActivity {
    private WebView webView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_net_work);
        webView = findViewById(R.id.webview);
        findViewById(R.id.close_btn).setOnClickListener(v -> finish());
        webView.loadUrl("file:///android_asset/local.html");
    }
}
