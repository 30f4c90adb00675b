/*
 * Checks Channel233PrivacyActivity: what it loads, its back and reload buttons, which links it
 * lets the WebView follow, and how load and certificate errors are reported. The fields pick the
 * layout apart by position, so they break if the order of the views changes.
 */
package com.syvora.game.channel233;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PrivacyPageTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Channel233PrivacyActivity page =
            Robolectric.buildActivity(Channel233PrivacyActivity.class).setup().get();
    /**
     * Content is a control row at index 0, back then reload, and the WebView at index 1.
     */
    private final ViewGroup content = (ViewGroup) shadowOf(page).getContentView();
    private final ViewGroup controls = (ViewGroup) content.getChildAt(0);
    private final WebView web = (WebView) content.getChildAt(1);
    private final WebViewClient client = shadowOf(web).getWebViewClient();

    /**
     * A minimal request where only the URL and the main-frame flag vary, enough for the client's
     * checks.
     */
    private static WebResourceRequest request(String url, boolean mainFrame) {
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return mainFrame; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return true; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    @Test
    public void loadsPrivacyUrlReloadsFromConfigAndGoesBack() throws Exception {
        assertEquals("https://syvora.example/privacy", shadowOf(web).getLastLoadedUrl());

        // Reload reads the config again, so the override applied after the page opened is what it
        // loads.
        ConfigOverride.set(app, "privacyUrl", "https://syvora.example/privacy-v2");
        controls.getChildAt(1).performClick();
        assertEquals("https://syvora.example/privacy-v2", shadowOf(web).getLastLoadedUrl());

        controls.getChildAt(0).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void onlyHttpsLinksNavigate() {
        // False lets the WebView load the page itself; true stops it, as for plain http and an
        // intent URL.
        assertFalse(client.shouldOverrideUrlLoading(web, request("https://syvora.example/terms", true)));
        assertTrue(client.shouldOverrideUrlLoading(web, request("http://syvora.example/terms", true)));
        assertTrue(client.shouldOverrideUrlLoading(web, request("intent://pay#Intent;end", true)));
    }

    @Test
    public void sslErrorCancelsAndMainFrameErrorsToast() {
        boolean[] cancelled = {false};
        client.onReceivedSslError(web, new SslErrorHandler() {
            @Override public void cancel() { cancelled[0] = true; }
            @Override public void proceed() { throw new AssertionError("proceeded past an SSL error"); }
        }, null);
        assertTrue(cancelled[0]);
        assertEquals("证书校验失败，请检查网络后重试", ShadowToast.getTextOfLatestToast());

        // Clears the earlier toast so the next checks see only what the errors produce.
        ShadowToast.reset();
        // An error for a sub-resource is ignored; only a main-frame failure raises a toast.
        client.onReceivedError(web, request("https://syvora.example/logo.png", false), null);
        assertNull(ShadowToast.getTextOfLatestToast());
        client.onReceivedError(web, request("https://syvora.example/privacy", true), null);
        assertEquals("隐私政策加载失败，请检查网络后重试", ShadowToast.getTextOfLatestToast());
    }
}
