/*
 * Runs a kiosk-style browser page. onCreate reads a start URL and black- and white-list values
 * from the kiosk content provider, falling back to a fixed address, then initWebView installs the
 * clients, configures the WebView and loads the URL. The WebViewClient refuses any navigation
 * whose URL contains the blacklist text and shows a toast instead. A background InactivityThread,
 * fed by onUserInteraction, waits until the page has been idle past five minutes after the user
 * touched it, then clears history, form data, cache and cookies on the UI thread. The options menu
 * adds back, forward, reload and a reset that re-reads the URL from the provider.
 */
package com.school.optimize.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.school.optimize.R;
import com.school.optimize.helpers.HelpWebView;
import com.school.optimize.utils.Utils;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import kotlin.text.StringsKt;

public final class PaymentWebViewActivity extends Activity {
    /**
     * View lookup cache keyed by resource id, filled lazily by findCachedView.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();
    public final String tag = "PaymentWebView";
    /**
     * url is set in onCreate; blackListUrl stays empty unless the provider supplies one, and an
     * empty or blank value turns blocking off.
     */
    public String url = "", blackListUrl = "", whiteListUrl = "";
    /**
     * Set to this in onCreate; the anonymous clients use it for titles and toasts.
     */
    public Activity activity;

    /**
     * Provider queried in onCreate and by the reset menu item; only the first row of the cursor is
     * read.
     */
    public final Uri kioskUri = Uri.parse("content://com.packagemanager.cloud.kiosk/browserkiosk");

    @SuppressLint("SetJavaScriptEnabled")
    public final void initWebView() {
        // Clients are installed before any load, so the first navigation already goes through the
        // blacklist check and the progress titles.
        setupWebViews();
        WebSettings settings = ((HelpWebView) findCachedView(R.id.webView)).getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDomStorageEnabled(true);
        settings.setSupportZoom(true);
        // Presents a desktop Linux Chrome user agent instead of the WebView default.
        settings.setUserAgentString(
                "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/535.21 (KHTML, like Gecko) Chrome/19.0.1042.0 Safari/535.21");

        CookieManager.getInstance().setAcceptCookie(true);

        Log.d(tag, "Loading: " + url);
        ((HelpWebView) findCachedView(R.id.webView)).loadUrl(url);

        // The timer starts only after the load is requested, so idle time counts from when the
        // page first opens.
        startInactivityTimer();
    }

    public final void startInactivityTimer() {
        // 300000 ms is five minutes. Idle time is measured after each 5 s sleep, so the reset
        // lands up to about 5 s past the five minutes.
        inactivityThread = new InactivityThread(300000);
        inactivityThread.start();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Utils.changeTheme(this);

        setContentView(R.layout.activity_payment_web_view);
        activity = this;

        // Default address, kept when the provider is absent or the query returns null.
        url = "https://portal.vendor.example/register/user/price_PLACEHOLDER";
        try {
            Cursor query = getContentResolver().query(kioskUri, null, null, null, null);
            if (query != null) {
                try {
                    // On an empty cursor moveToFirst fails and the getString calls throw; the
                    // outer catch then restores the default URL.
                    query.moveToFirst();
                    String url = query.getString(query.getColumnIndexOrThrow("COLUMN_URL"));
                    // url is assigned before the list columns are read, so a failure on a later
                    // column sends url back to the default while any list value already read is
                    // kept.
                    this.url = url;
                    String blackList = query.getString(query.getColumnIndexOrThrow("COLUMN_BLACK_LIST_URL"));
                    this.blackListUrl = blackList;
                    Log.e("blacklisturl", String.valueOf(blackList));
                    String whiteList = query.getString(query.getColumnIndexOrThrow("COLUMN_WHITE_LIST_URL"));
                    this.whiteListUrl = whiteList;
                } finally {
                    // Closes the cursor even when a column read throws; the exception still
                    // reaches the outer catch.
                    query.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            url = "https://portal.vendor.example/register/user/price_PLACEHOLDER";
        }
        try {
            // A failure during WebView setup is only logged, which leaves the activity open
            // without a loaded page or an idle timer.
            initWebView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Resets the browser once the page has stayed idle past the timeout after a user interaction.
    public final class InactivityThread extends Thread {
        /**
         * Wall-clock time of the last interaction or of the last restart of the idle count;
         * changed under this thread object's lock by markActivity and by the check after each
         * sleep.
         */
        public long lastActivityTime;
        /**
         * Becomes true once any interaction is marked; while it is false, passing the timeout only
         * restarts the count.
         */
        public boolean interacted;
        /**
         * Set right after a reset is posted and ends the loop, so each thread performs at most one
         * reset.
         */
        public boolean finished;
        public final long timeoutMillis;
        public final String tag = PaymentWebViewActivity.InactivityThread.class.getName();

        public InactivityThread(long timeoutMillis) {
            super();
            this.timeoutMillis = timeoutMillis;
        }

        /**
         * Called from onUserInteraction on the UI thread; it locks the thread object so it cannot
         * interleave with the timeout check in run().
         */
        public final synchronized void markActivity() {
            lastActivityTime = System.currentTimeMillis();
            interacted = true;
        }

        @Override
        public void run() {
            // Counting starts when the thread starts, with no interaction recorded yet.
            lastActivityTime = System.currentTimeMillis();
            interacted = false;

            do {
                // This value only feeds the log line; the decision uses the value recomputed after
                // the sleep.
                long idleTime = System.currentTimeMillis() - lastActivityTime;

                Log.d(tag, "Web Viewer was idle for " + idleTime + " ms");

                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    Log.d(tag, "InactivityThread interrupted");
                    // An interrupt from onDestroy ends the loop without a reset.
                    break;
                }

                synchronized (this) {
                    idleTime = System.currentTimeMillis() - lastActivityTime;
                    // With the five-minute timeout, a tap at 0 s followed by silence first passes
                    // this test at the check after 300 s; a reset is then posted and the loop
                    // ends.
                    if (idleTime > timeoutMillis) {
                        if (interacted) {
                            resetBrowserOnUiThread();
                            finished = true;
                        } else {
                            // reset count and keep going
                            lastActivityTime = System.currentTimeMillis();
                        }
                    }
                }
            } while (!finished);

            Log.d(tag, "Finishing InactivityThread");
        }
    }

    /**
     * Created by startInactivityTimer and interrupted in onDestroy.
     */
    public InactivityThread inactivityThread;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_back:
                // Back and forward do nothing when there is no history in that direction, yet the
                // item is still reported as handled.
                if (((HelpWebView) findCachedView(R.id.webView)).canGoBack()) {
                    ((HelpWebView) findCachedView(R.id.webView)).goBack();
                }
                return true;
            case R.id.action_forward:
                if (((HelpWebView) findCachedView(R.id.webView)).canGoForward()) {
                    ((HelpWebView) findCachedView(R.id.webView)).goForward();
                }
                return true;
            // Reload goes back to the stored url, not to the page currently shown.
            case R.id.action_reload:
                ((HelpWebView) findCachedView(R.id.webView)).loadUrl(url);
                return true;
            // Re-reads only COLUMN_URL into url; if the query or the read fails, the error is
            // logged and the previous url is kept.
            case R.id.menu_reset:
                Cursor query = null;
                try {
                    query = getContentResolver().query(kioskUri, null, null, null, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (query != null) {
                    try {
                        query.moveToFirst();
                        String url = query.getString(query.getColumnIndexOrThrow("COLUMN_URL"));
                        this.url = url;
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        query.close();
                    }
                }
                ((HelpWebView) findCachedView(R.id.webView)).reload();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Utils.setStatusBarColor(this);
    }

    @Override
    public void onDestroy() {
        // Null when initWebView failed before the timer was created.
        if (inactivityThread != null) {
            // Wakes the thread from its sleep so that run() breaks out without posting a reset to
            // the destroyed activity.
            inactivityThread.interrupt();
        }
        super.onDestroy();
    }

    public final void setupWebViews() {
        WebChromeClient webChromeClient = new WebChromeClient() {
            @Override
            public void getVisitedHistory(ValueCallback<String[]> callback) {
                Log.e(tag, "getVisitedHistory");
                // Reports an empty visited list, so the WebView marks no links as visited.
                callback.onReceiveValue(new String[0]);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The title stays "Loading..." during progress and switches to the stored url, not
                // the page's own address, at 100.
                activity.setTitle("Loading...");
                if (newProgress == 100) {
                    activity.setTitle(url);
                }
            }
        };

        final WebViewClient webViewClient = new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                Log.e("PaymentWebView", "onReceivedError: Error : " + error);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The default handler cancels the load, so pages with certificate errors are not
                // shown.
                super.onReceivedSslError(view, handler, error);
                Log.e("PaymentWebView", "onReceivedError: Error : " + error);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Blocking is skipped when blackListUrl is empty or blank, or when the request
                // carries no URL.
                if (TextUtils.isEmpty(blackListUrl) || StringsKt.trim(blackListUrl).toString().length() <= 0 || request == null || request.getUrl() == null)
                    return super.shouldOverrideUrlLoading(view, request);
                if (request.getUrl().toString().toLowerCase().contains(blackListUrl)) {
                    Utils.showToast(activity, "Can't access");
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                if (!TextUtils.isEmpty(blackListUrl) && StringsKt.trim(blackListUrl).toString().length() > 0) {
                    String lowerCase = url.toLowerCase(Locale.getDefault());
                    // The false argument makes this a case-sensitive substring match against
                    // blackListUrl.
                    if (StringsKt.contains(lowerCase, blackListUrl, false)) {
                        Utils.showToast(activity, "Can't access");
                        return true;
                    }
                }
                return false;
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                Log.e(tag, "doUpdateVisitedHistory : " + url);
            }

        };

        ((HelpWebView) findCachedView(R.id.webView)).setWebViewClient(webViewClient);
        ((HelpWebView) findCachedView(R.id.webView)).setWebChromeClient(webChromeClient);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_web_view, menu);
        return true;
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        InactivityThread inactivityThread = this.inactivityThread;
        // Each touch, key or trackball event on the activity lands here, restarting the idle count
        // and arming the reset.
        inactivityThread.markActivity();
    }

    private static void ignoreResult(Boolean bool) {
    }

    // Looks a view up once by id and caches it.
    public View findCachedView(int id) {
        Map<Integer, View> cache = this.viewCache;
        View view = cache.get(id);
        // Only non-null results are cached, so an id that is not found is searched for again on
        // each call.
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

    public final void resetBrowserOnUiThread() {
        // The WebView must be touched on the UI thread, but the caller is InactivityThread.
        // History, form data, the cache including disk files and all cookies are cleared, while
        // the page on screen is not reloaded.
        runOnUiThread(() -> {
            Log.d(tag, "Browser resetting");
            ((HelpWebView) findCachedView(R.id.webView)).clearHistory();
            ((HelpWebView) findCachedView(R.id.webView)).clearFormData();
            ((HelpWebView) findCachedView(R.id.webView)).clearCache(true);


            // Discard all cookies and session cookies
            CookieManager.getInstance().removeAllCookies((ValueCallback<Boolean>)value -> ignoreResult(value));
        });
    }

}
