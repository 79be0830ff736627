/*
 * Robolectric test that starts MainActivity from its launcher intent, checks that the bridge's
 * WebView opens localhost on port 8080, then passes links to the WebView's client. Links that
 * leave that origin are overridden and sent out as ACTION_VIEW intents, and same-origin links stay
 * in the WebView.
 */
package com.milalin.player;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import java.lang.reflect.Proxy;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private WebView view;

    @Test
    public void opensFlintAndHandlesLinks() {
        PackageInfo webView = new PackageInfo();
        webView.versionName = "120.0";
        // Set before the activity is built, so it is in place during setup.
        ShadowWebView.setCurrentWebViewPackage(webView);
        var context = RuntimeEnvironment.getApplication();
        var app = shadowOf(context);
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage("com.milalin.player");
        view = Robolectric.buildActivity(MainActivity.class, launcher).setup().get().getBridge().getWebView();
        assertEquals("http://localhost:8080", view.getUrl());

        // A changed scheme, host or port, or a non-web scheme, each count as leaving the origin.
        for (String link : new String[] {"https://localhost:8080/a", "http://example.org:8080/a", "http://localhost:9090/a", "mailto:a@b"}) {
            assertTrue(link, click(link));
            assertTrue(link, new Intent(Intent.ACTION_VIEW, Uri.parse(link)).filterEquals(app.getNextStartedActivity()));
        }
        assertFalse(click("http://localhost:8080/b"));
        // From here, only activities that resolve are started, so the unhandled link below is
        // still overridden but starts nothing.
        app.checkActivities(true);
        assertTrue(click("http://example.org/"));
        assertNull(app.getNextStartedActivity());
    }

    private boolean click(String link) {
        // Every proxied method returns the parsed link, so this request only serves callers of
        // getUrl.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(
                WebResourceRequest.class.getClassLoader(), new Class<?>[] {WebResourceRequest.class}, (p, m, a) -> Uri.parse(link));
        return shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, request);
    }
}
