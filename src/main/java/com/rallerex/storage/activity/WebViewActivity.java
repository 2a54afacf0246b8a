/*
 * Displays a web page in a WebView under a custom action bar. newIntent packs the URL and title
 * into extras, and initViews reads them back, sets the title and loads the page. A progress bar is
 * visible until the first page finishes loading. Both the action bar's left button and its own
 * click handler close the screen.
 */
package com.rallerex.storage.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rallerex.storage.BaseActivity;
import com.rallerex.storage.R;
import com.rallerex.storage.view.CustomActionBar;

public class WebViewActivity extends BaseActivity
{

    private CustomActionBar actionBar;
    private WebView webView;
    private ProgressBar progressBar;
    private TextView leftButton;

    /**
     * The "URL" and "TITLE" keys must match the ones read in initViews.
     */
    public static Intent newIntent(Context context, String url, String title)
    {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("URL", url);
        intent.putExtra("TITLE", title);
        return intent;
    }

    private void initViews()
    {
        actionBar = findViewById(R.id.action_bar);
        webView = findViewById(R.id.webview);
        progressBar = findViewById(R.id.progress);
        // The left button is looked up inside the action bar, relabeled, and given its own
        // listener that closes the screen.
        leftButton = actionBar.findViewById(R.id.tv_left);
        leftButton.setText(R.string.global_complete);
        leftButton.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                finish();
            }
        });
        final String url = getIntent().getStringExtra("URL");
        final String title = getIntent().getStringExtra("TITLE");

        // The action bar's listener also finishes, so either handler closes the screen.
        actionBar.setLeftButtonClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                finish();
            }
        });
        actionBar.setTitle(title);
        // The progress bar is hidden once a page finishes and is never shown again, even for later
        // page loads.
        webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }
        });
        webView.loadUrl(url);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        initViews();
    }
}
