/*
 * Loads typefaces through FontProviderQueries and caches successes in a 16-entry cache keyed by
 * query identifier and index. The synchronous path runs the query either on the calling thread or
 * on the shared executor with a timeout. The asynchronous path merges concurrent requests for the
 * same key: the first request starts one fetch, and every caller waiting on that key receives its
 * result. Results come back as FontResult, where code 0 means a typeface was built.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

public class FontLoader {

    public static final BoundedCache<String, Typeface> typefaceCache = new BoundedCache<String, Typeface>(16);
    /**
     * Used when fetchFontAsync gets a null executor, and always used by the timed path of
     * fetchFontSync.
     */
    public static final ExecutorService fetchExecutor = BackgroundExecutors.newExecutor("fonts-androidx", 10, 10000);
    /**
     * Guards pendingCallbacks, which both request threads and fetch-completion callbacks modify.
     */
    public static final Object lock = new Object();
    // Callbacks waiting for a font that is already being fetched, keyed by cache key
    public static final SmallArrayMap<String, ArrayList<ValueConsumer<FontResult>>> pendingCallbacks = new SmallArrayMap<String, ArrayList<ValueConsumer<FontResult>>>();

    /**
     * Reduces a fetch status to one code. A status other than 0 gives -2 for status 1 and -3 for
     * anything else. Status 0 with no fonts gives 1. Otherwise the first nonzero font code
     * decides: [0, 2, -1] gives 2, [0, -5] gives -3, and all zeros give 0.
     */
    @SuppressLint({"WrongConstant"})
    public static int resultCodeFromStatus(FontFetchContract.FetchResult fetchStatus) {

        if (fetchStatus.getStatusCode() != 0) {
            if (fetchStatus.getStatusCode() != 1) {
                return -3;
            }

            return -2;
        }

        int n = 1;
        FontFetchContract.FontEntry[] entries = fetchStatus.getFonts();
        if (entries == null || entries.length == 0) {
            return n;
        }

        int i = 0;
        n = 0;

        while (i < entries.length) {

            int code = entries[i].getResultCode();
            if (code != 0) {
                if (code < 0) {
                    n = -3;
                }
                else {
                    n = code;
                }
                break;
            }
            else{
                i++;
            }

        }
        return n;
    }

    /**
     * Returns a cached hit directly. Otherwise it queries the provider and returns -1 when the
     * package is not found, or the non-zero code from resultCodeFromStatus. It then builds the
     * typeface from the fonts, caches and returns it on success, and returns -3 if building fails.
     */
    public static FontResult fetchFontTypeface(String cacheKey, Context context, FontQuery request, int typefaceIndex) {
        Typeface typeface = typefaceCache.get(cacheKey);
        if (typeface != null) {
            return new FontResult(typeface);
        }

        FontFetchContract.FetchResult fetchStatus;
        try {
            fetchStatus = FontProviderQueries.fetchFonts(context, request, null);
        }
        catch (PackageManager.NameNotFoundException e) {
            return new FontResult(-1);
        }

        int resultCode = resultCodeFromStatus(fetchStatus);
        if (resultCode != 0) {
            return new FontResult(resultCode);
        }

        Typeface resultTypeface = TypefaceFactory.createFromFonts(context, null, fetchStatus.getFonts(), typefaceIndex);
        if (resultTypeface != null) {
            typefaceCache.put(cacheKey, resultTypeface);
            return new FontResult(resultTypeface);
        }

        return new FontResult(-3);
    }

    /**
     * Returns a typeface only on a cache hit, after delivering it to fontCallback on the calling
     * thread. On a miss it returns null, and the result reaches fontCallback later from the fetch
     * completion.
     */
    public static Typeface fetchFontAsync(
            final Context context,
            final FontQuery request,
            final int typefaceIndex,
            final Executor executor,
            final FontCallbackDispatcher fontCallback
    ) {
        final String cacheKey = buildCacheKey(request, typefaceIndex);
        Typeface typeface = typefaceCache.get(cacheKey);
        if (typeface != null) {
            fontCallback.deliver(new FontResult(typeface));
            return typeface;
        }

        ValueConsumer<FontResult> callback = new ValueConsumer<FontResult>() {
            @Override
            public void accept(FontResult result) {
                // A null result is turned into code -3, so fontCallback always receives a
                // FontResult.
                if (result == null) {
                    result = new FontResult(-3);
                }
                fontCallback.deliver(result);
            }
        };
        synchronized (lock) {
            SmallArrayMap<String, ArrayList<ValueConsumer<FontResult>>> callbacks = pendingCallbacks;
            ArrayList<ValueConsumer<FontResult>> pendingListeners = callbacks.get(cacheKey);

            // A fetch for this key is already running, so this caller just waits on its result and
            // starts no second fetch.
            if (pendingListeners != null) {
                pendingListeners.add(callback);
                return null;
            }

            pendingListeners = new ArrayList<>();
            pendingListeners.add(callback);
            callbacks.put(cacheKey, pendingListeners);
        }

        Callable<FontResult> callFunction = new Callable<FontResult>() {
            @Override
            public FontResult call() {
                FontResult loadResult = null;
                try {
                    loadResult = fetchFontTypeface(cacheKey, context, request, typefaceIndex);
                } catch (Throwable e) {
                    loadResult = new FontResult(-3);
                }
                return (loadResult);
            }
        };
        Executor useExecutor = executor == null ? fetchExecutor : executor;
        ValueConsumer loaderCallback = new ValueConsumer<FontResult>() {
            @Override
            public void accept(FontResult result) {
                ArrayList<ValueConsumer<FontResult>> choice;

                // The waiters are removed under the lock and called after it is released. A
                // callback that asks for the same key again therefore starts a fresh fetch instead
                // of joining the list being drained.
                synchronized (lock) {
                    SmallArrayMap<String, ArrayList<ValueConsumer<FontResult>>> callbacks = pendingCallbacks;
                    choice = callbacks.get(cacheKey);
                    if (choice == null) {
                        return;
                    }
                    callbacks.remove(cacheKey);
                }

                for (int i = 0; i < choice.size(); i++) {
                    choice.get(i).accept(result);
                }
            }
        };

        BackgroundExecutors.execute(useExecutor, callFunction, loaderCallback);
        return null;
    }

    public static Typeface fetchFontSync(final Context context, final FontQuery request, final FontCallbackDispatcher fontCallback, final int typefaceIndex, final int timeoutMilliSec) {
        final String cacheKey = buildCacheKey(request, typefaceIndex);
        Typeface typeface = typefaceCache.get(cacheKey);
        if (typeface != null) {
            fontCallback.deliver(new FontResult(typeface));
            return typeface;
        }

        // A timeout of -1 means no background work: the query runs on the calling thread.
        if (timeoutMilliSec == -1) {
            FontResult result = fetchFontTypeface(cacheKey, context, request, typefaceIndex);
            fontCallback.deliver(result);
            return result.typeface;
        }

        Callable<FontResult> callable = new Callable<FontResult>() {
            @Override
            public FontResult call() {
                return fetchFontTypeface(cacheKey, context, request, typefaceIndex);
            }
        };

        try {
            FontResult result = (FontResult) BackgroundExecutors.submitAndWait(
                    fetchExecutor, callable, timeoutMilliSec);
            fontCallback.deliver(result);
            return result.typeface;
        } catch (InterruptedException e) {
            // If the wait is interrupted, -3 is delivered and null is returned.
            fontCallback.deliver(new FontResult(-3));
            return null;
        }
    }

    public static String buildCacheKey(FontQuery request, int typefaceIndex) {
        // For example, identifier "abc" with index 2 gives the key "abc-2".
        return request.getIdentifier() + "-" + typefaceIndex;
    }

    /**
     * Either a typeface with code 0 or a code with no typeface. isSuccess checks only the code.
     */
    public static final class FontResult {

        public final Typeface typeface;
        public final int resultCode;

        @SuppressLint({"WrongConstant"})
        public FontResult(Typeface typeface) {
            this.typeface = typeface;
            this.resultCode = 0;
        }

        public FontResult(int resultCode) {
            this.typeface = null;
            this.resultCode = resultCode;
        }

        @SuppressLint({"WrongConstant"})
        public boolean isSuccess() {
            return this.resultCode == 0;
        }
    }



}
