/*
 * Displays a page in a WebView inside an activity with a title bar, a progress bar and a close
 * icon. onCreate takes the address from the COLUMN_URL intent extra and enables JavaScript, DOM
 * storage, plugins and zoom while turning off file access. It then installs a client that shows
 * the progress bar while a page loads and puts the page title into tv_title when the page
 * finishes. Back steps through the WebView history before it leaves the activity, while the close
 * icon finishes it at once.
 */
package com.school.optimize.activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.school.optimize.R;
import com.school.optimize.helpers.HelpWebView;
import com.school.optimize.utils.Utils;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.internal.Reflection;

public final class WebViewActivity extends AppCompatActivity {
    /**
     * View lookup cache keyed by resource id, filled by findCachedView.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();
    public Context context;
    /**
     * Stays empty when the intent has no COLUMN_URL extra, and that empty string is still passed
     * to loadUrl.
     */
    public String url = "";

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Utils.changeTheme(this);
        setContentView(R.layout.activity_web_view);
        this.context = this;
        // Both checks are needed because the activity can be started without any extras.
        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle extras = getIntent().getExtras();
            if (extras.getString("COLUMN_URL") != null) {
                Bundle extras2 = getIntent().getExtras();
                this.url = String.valueOf(extras2.getString("COLUMN_URL"));
            }
        }
        ((HelpWebView) findCachedView(R.id.webView)).getSettings().setJavaScriptEnabled(true);
        ((HelpWebView) findCachedView(R.id.webView)).getSettings().setDomStorageEnabled(true);
        ((HelpWebView) findCachedView(R.id.webView)).getSettings().setPluginState(WebSettings.PluginState.ON);
        ((HelpWebView) findCachedView(R.id.webView)).getSettings().setAllowFileAccess(false);
        ((HelpWebView) findCachedView(R.id.webView)).getSettings().setSupportZoom(true);
        ((HelpWebView) findCachedView(R.id.webView)).getSettings().setBuiltInZoomControls(true);
        ((HelpWebView) findCachedView(R.id.webView)).setWebViewClient(new WebViewClient() {
            // Hides the progress bar and copies the finished page's title into tv_title; webView
            // is checked for null before its title is read.
            @Override
            public void onPageFinished(WebView webView, String url) {
                ((ProgressBar) findCachedView(R.id.progress_bar)).setVisibility(View.GONE);
                if (webView != null) {
                    ((TextView) findCachedView(R.id.tv_title)).setText(webView.getTitle());
                }
                super.onPageFinished(webView, url);
            }

            // Shows the progress bar again at every page start, including history navigation.
            @Override
            public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                ((ProgressBar) findCachedView(R.id.progress_bar)).setVisibility(View.VISIBLE);
                super.onPageStarted(webView, url, bitmap);
            }
        });
        ((HelpWebView) findCachedView(R.id.webView)).setWebChromeClient(new ChromeClient());
        // Logs the URL about to load, using the class's simple name as the tag.
        Log.e(Reflection.getOrCreateKotlinClass(WebViewActivity.class).getSimpleName(), "URL Is : " + this.url);
        ((HelpWebView) findCachedView(R.id.webView)).loadUrl(this.url);
        ((ImageView) findCachedView(R.id.iv_close)).setOnClickListener(v -> closeWebView(this, v));
    }

    /**
     * Ends the activity whatever WebView history remains.
     */
    private static void closeWebView(WebViewActivity webViewActivity, View view) {
        webViewActivity.finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        Utils.setStatusBarColor(this);
    }

    @Override
    public void onBackPressed() {
        // Steps back in WebView history while any remains, and only then lets the normal back
        // action close the activity; any exception is swallowed, so a failed lookup makes the
        // press do nothing.
        try {
            if (((HelpWebView) findCachedView(R.id.webView)).canGoBack()) {
                ((HelpWebView) findCachedView(R.id.webView)).goBack();
            } else {
                super.onBackPressed();
            }
        } catch (Exception unused) {
        }
    }

    // Looks a view up once by id and caches it.
    public View findCachedView(int id) {
        Map<Integer, View> cache = viewCache;
        View view = cache.get(id);
        // Only found views are cached; a missing id is searched for again on every call.
        if (view == null) {
            view = findViewById(id);
            if (view == null) {
                view = null;
            } else {
                cache.put(id, view);
            }
        }
        return view;
    }
}
