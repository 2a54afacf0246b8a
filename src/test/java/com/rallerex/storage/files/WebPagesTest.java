package com.rallerex.storage.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.rallerex.storage.R;
import com.rallerex.storage.activity.NetWorkActivity;
import com.rallerex.storage.activity.WebViewActivity;
import com.rallerex.storage.activity.login.WelcomeActivity;
import com.rallerex.storage.util.ApiUrls;
import com.rallerex.storage.view.CustomActionBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/** The web page screen (the privacy link) and the local help page shipped as an asset. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    @Test
    public void privacyLinkOpensItsPage() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        welcome.findViewById(R.id.tv_privacy).performClick();
        Intent intent = shadowOf(welcome).getNextStartedActivity();
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals(ApiUrls.getPrivacyUrl(), shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals(welcome.getString(R.string.login_protocol), ((CustomActionBar) page.findViewById(R.id.action_bar)).getTitle());
        page.findViewById(R.id.tv_left).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void localHelpPageIsInTheApp() throws Exception {
        NetWorkActivity help = Robolectric.buildActivity(NetWorkActivity.class).setup().get();
        String url = shadowOf((WebView) help.findViewById(R.id.webview)).getLastLoadedUrl();
        assertEquals("file:///android_asset/local.html", url);
        try (InputStream in = help.getAssets().open("local.html")) {
            assertTrue(new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next().contains("Wi-Fi"));
        }
        help.findViewById(R.id.close_btn).performClick();
        assertTrue(help.isFinishing());
    }
}
