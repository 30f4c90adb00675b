/*
 * Shows the privacy policy page named by privacyUrl in the channel config inside a WebView, below
 * a row with back and reload buttons. The WebView runs with JavaScript, file access and content
 * access off. It opens only https links, cancels pages with certificate errors and shows a toast
 * when the main page fails to load.
 */
package com.syvora.game.channel233;

import android.app.Activity;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

public final class Channel233PrivacyActivity extends Activity {
    private WebView web;

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);

        LinearLayout controls = new LinearLayout(this);
        Button back = new Button(this);
        back.setText("返回游戏");
        back.setOnClickListener(view -> finish());
        controls.addView(back);
        Button reload = new Button(this);
        reload.setText("重新加载");
        // Re-reads the config asset on each tap, so the current privacyUrl is loaded.
        reload.setOnClickListener(view -> web.loadUrl(Channel233Config.read(this).optString("privacyUrl")));
        controls.addView(reload);
        page.addView(controls);

        web = new WebView(this);
        // Height 0 with weight 1 lets the WebView take all the space below the button row.
        page.addView(web, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(page);

        web.getSettings().setJavaScriptEnabled(false);
        web.getSettings().setAllowFileAccess(false);
        web.getSettings().setAllowContentAccess(false);
        web.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning true blocks the navigation, so only links whose scheme is exactly
                // https open; http, intent and other schemes go nowhere.
                return !"https".equals(Uri.parse(request.getUrl().toString()).getScheme());
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling refuses the page instead of proceeding past the certificate error;
                // the toast asks the user to check the network and retry.
                handler.cancel();
                Toast.makeText(
                        Channel233PrivacyActivity.this,
                        "证书校验失败，请检查网络后重试",
                        Toast.LENGTH_LONG
                ).show();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Errors in subresources such as images are ignored, so only a failed page load
                // shows the toast.
                if (request.isForMainFrame()) {
                    Toast.makeText(
                            Channel233PrivacyActivity.this,
                            "隐私政策加载失败，请检查网络后重试",
                            Toast.LENGTH_LONG
                    ).show();
                }
            }
        });
        web.loadUrl(Channel233Config.read(this).optString("privacyUrl"));
    }

    @Override
    protected void onDestroy() {
        if (web != null) {
            web.stopLoading();
            web.destroy();
        }
        super.onDestroy();
    }
}
