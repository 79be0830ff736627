/*
 * Sets the bridge's WebView client after the Capacitor activity starts, so each http or https
 * navigation is checked against the origin of the bridge's server URL; only web links from another
 * origin go to an external ACTION_VIEW intent.
 */
package com.milalin.player;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.getcapacitor.BridgeActivity;
import com.getcapacitor.BridgeWebViewClient;

/**
 * The Flint web app lives inside this WebView. Without this client override,
 * any external http(s) link clicked inside the WebView would navigate *inside*
 * the app instead of opening the user's real browser.
 */
public class MainActivity extends BridgeActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The base onCreate must run first, because it sets up the bridge that getBridge() returns
        // below.
        super.onCreate(savedInstanceState);

        final Uri flintOrigin = Uri.parse(getBridge().getServerUrl());

        getBridge().setWebViewClient(new BridgeWebViewClient(getBridge()) {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri url = request.getUrl();
                String scheme = url.getScheme();
                boolean isWeb = "https".equals(scheme) || "http".equals(scheme);
                boolean sameOrigin = isWeb
                        && flintOrigin.getScheme().equals(scheme)
                        && flintOrigin.getHost().equals(url.getHost())
                        && flintOrigin.getPort() == url.getPort();
                if (isWeb && !sameOrigin) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, url));
                    } catch (ActivityNotFoundException ignored) {
                    }
                    // This returns true even when no app handled the intent, so the WebView still
                    // never loads the foreign page.
                    return true;
                }
                // Same-origin pages and non-web schemes such as "tel" fall through to the bridge's
                // own handling.
                return super.shouldOverrideUrlLoading(view, request);
            }
        });
    }
}
