/*
 * Bundles many unrelated callbacks into one class: each constructor fixes the `type` byte and the
 * `target` object, and the interface methods cast `target` to the class that type implies,
 * switching on `type` where one method serves several roles. The larger paths are remote product
 * config parsed into MainActivity preferences, an HTTP loop that sends conditional cache headers,
 * retries once and sorts errors by status, and conversion of a value map into boxed form; the rest
 * forward ad, web view, progress and toggle events to the target. `instance`, built by
 * getInstance, wraps the shared PreferenceStore, and getInstance and clearVendorIds both lock on
 * the class. Calling a method on an instance built for another role throws ClassCastException, so
 * each method must be paired with its matching constructor.
 */
package unnamed;

import ads.ActivityListener;
import base.BaseActivity;
import billing.FeatureCatalog;
import billing.ProductsListener;
import core.ProductInfo;
import dialog.ProgressHelper;

import android.content.ClipDescription;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;

import dev.soldavo.android.netblocker.MainActivity;
import dev.soldavo.android.netblocker.R;
import dev.soldavo.android.netblocker.setting.SettingsActivity;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class AppEventHandler implements ResultCallback, ProductsListener, RestoreListener, ActivityListener,
        ProgressListener, AdReloader, RequestNetwork, RequestErrorListener, ValueProvider, TimedPayloadConsumer,
        WebErrorListener, ListenerAction, AdLoadCallback {

    /**
     * Process-wide type-0 handler, created lazily by getInstance under the class lock; it wraps
     * the PreferenceStore used by clearVendorIds.
     */
    public static AppEventHandler instance = null;
    /**
     * Fixed at construction; selects the switch branch in multi-role methods and decides which
     * class the methods expect `target` to have.
     */
    public final byte type;
    /**
     * The object every callback acts on or hands out; its class depends on the constructor used
     * and on `type`.
     */
    public Object target;

    /**
     * Type 8 leaves target null, 16 uses an immutable empty list, 18 a ConcurrentHashMap, and any
     * other type a HashMap, which is what copyValues writes into.
     */
    public AppEventHandler(byte type) {
        this.type = type;
        switch (type) {
            case 8: {
                break;
            }
            case 16: {
                target = Collections.emptyList();
                break;
            }
            case 18: {
                target = new ConcurrentHashMap<String, Object>();
                new AtomicInteger(0);
                break;
            }
            default: {
                target = new HashMap<>();
            }
        }
    }

    /**
     * For roles whose target is built by the caller, such as a FeatureCatalog or MainActivity for
     * the product callbacks or a CompatHolder for writeBytes.
     */
    public AppEventHandler(Object target, byte type) {
        this.type = type;
        this.target = target;
    }

    /**
     * Type 20: only the callback is kept, the loader is not stored; deliver sends errors through
     * this callback.
     */
    public AppEventHandler(RemoteAdLoader loader, RemoteAdCallback callback) {
        this.type = 20;
        target = callback;
    }

    /**
     * Type 0: reuses the PreferenceStore singleton or creates it with argument 3 and publishes it,
     * then initializes ContextInitializer with the same context; this check-then-create is covered
     * by the class lock only when reached through getInstance.
     */
    public AppEventHandler(Context context) {
        this.type = 0;
        PreferenceStore store = PreferenceStore.instance;
        if (store == null) {
            store = new PreferenceStore(context, (byte) 3);
            PreferenceStore.instance = store;
        }
        target = store;
        ContextInitializer.initialize(context);
    }

    /**
     * Type 15, used by performRequest: the executor argument is not stored, because requests go
     * through the static HttpExecutor.execute; target becomes the BytePool that supplies read
     * buffers for response bodies.
     */
    public AppEventHandler(HttpExecutor executor) {
        this.type = 15;
        target = new BytePool((byte) 0);
    }

    /**
     * Type 6: on API 25 and later the three values are wrapped in ContentInfoWrapper, on older
     * releases in CompatHolder, holding the same values.
     */
    public AppEventHandler(Uri uri, ClipDescription clipDescription, Uri uri1) {
        this.type = 6;
        if (Build.VERSION.SDK_INT >= 25) {
            target = new ContentInfoWrapper(uri, clipDescription, uri1);
        } else {
            target = new CompatHolder(uri, clipDescription, uri1);
        }
    }

    /**
     * Type 19; a null host throws NullPointerException here rather than later when refresh
     * dereferences it.
     */
    public AppEventHandler(BannerAdHost value) {
        this.type = 19;
        Objects.requireNonNull(value);
        target = value;
    }

    /**
     * Only the context of the first call is used; later calls return the existing instance and
     * ignore their argument.
     */
    public static final AppEventHandler getInstance(Context context) {
        synchronized (AppEventHandler.class) {
            if (instance == null) {
                instance = new AppEventHandler(context);
            }
            return instance;
        }
    }
    /**
     * Type 13 sends the payload to the TrackSet's outputs; any other type expects a CompatHolder
     * whose payload is an OutputTrack array.
     */
    @Override public final void writeBytes(long time, ParsableBytes data) {
        switch (type) {
            case 13: {
                SeiConsumer.consume(time, data, ((TrackSet) target).outputs);
                break;
            }
            default:  {
                SeiConsumer.consume(time, data, (OutputTrack[]) ((CompatHolder) target).payload);
                break;
            }
        }
    }

    /**
     * Type 3 only logs the count for a FeatureCatalog. Every other type treats target as
     * MainActivity and stores the two known products' details as preferences; products with other
     * ids are ignored and an empty list changes nothing.
     */
    @Override
    public final void onProductsLoaded(ArrayList list) {
        switch (type) {
            case 3: {
                AppLog.d(((FeatureCatalog) target).tag + "onProductsLoaded: list=" + list.size());
                break;
            }
            default: {
                MainActivity mainActivity = (MainActivity) target;
                AppLog.d("MainActivity: onProductsLoaded:" + list.size());
                if (!list.isEmpty()) {
                    Iterator<ProductInfo> it = list.iterator();
                    while (it.hasNext()) {
                        ProductInfo product = it.next();
                        // The first catalog id carries a host list: its details, with newlines
                        // removed, are stored verbatim as one preference.
                        if (FeatureCatalog.productIds.get(0).equals(product.productId)) {
                            try {
                                String value = product.productDetails.replace("\n", "");
                                mainActivity.prefs.putPreference("config_admob_hosts", value);
                            } catch (final Exception e) {
                                AppLog.e("MainActivity: onProductsLoaded: parse configs0 failed: " + e);
                            }
                        } else if (FeatureCatalog.productIds.get(1).equals(product.productId)) {
                            // The second id carries pipe-separated name:value fields in fixed
                            // order, usage delay, limit delay, banner flags. For example
                            // "a:30|b:60|c:1,0,1,1" stores 30, 60, in-app banner true, collapsible
                            // false, always-collapsible true and large banner true. Any exception,
                            // such as a missing colon or a non-number, skips the later fields,
                            // while fields already stored stay.
                            try {
                                String value = product.productDetails.replace("\n", "");
                                String[] configParts = value.split("\\|");
                                if (configParts.length > 0 && !TextUtils.isEmpty(configParts[0])) {
                                    String delayCheckAppUsageConfig = configParts[0].split(":")[1];
                                    // Parsing then printing both rejects non-numeric text before
                                    // anything is stored and normalizes the number, so "007" is
                                    // stored as "7".
                                    int delayCheckAppUsage = Integer.parseInt(delayCheckAppUsageConfig);
                                    mainActivity.prefs.putPreference(
                                            "config_delay_check_app_usage",
                                            Integer.toString(delayCheckAppUsage));
                                }
                                if (configParts.length > 1 && !TextUtils.isEmpty(configParts[1])) {
                                    String delayCheckAppLimitConfig = configParts[1].split(":")[1];
                                    int delayCheckAppLimit = Integer.parseInt(delayCheckAppLimitConfig);
                                    mainActivity.prefs.putPreference(
                                            "config_delay_check_app_limit",
                                            Integer.toString(delayCheckAppLimit));
                                }
                                if (configParts.length > 2 && !TextUtils.isEmpty(configParts[2])) {
                                    String showBannerInConfig = configParts[2].split(":")[1];
                                    // The first two comma values are required, or indexing throws
                                    // and the catch logs it; the third and fourth are optional and
                                    // count as false when absent.
                                    String[] showBannerConfig = showBannerInConfig.split(",");
                                    boolean showBannerInAppItem;
                                    boolean showBannerCollapsible;
                                    boolean showAlwaysBannerCollapsible;
                                    boolean showLargeAdaptiveBanner;
                                    // Only the exact text "1" counts as true; "true", " 1" or "2"
                                    // all become false.
                                    showBannerInAppItem = "1".equals(showBannerConfig[0]);
                                    showBannerCollapsible = "1".equals(showBannerConfig[1]);
                                    showAlwaysBannerCollapsible = (showBannerConfig.length > 2) && "1".equals(showBannerConfig[2]);
                                    showLargeAdaptiveBanner = (showBannerConfig.length > 3) && "1".equals(showBannerConfig[3]);
                                    mainActivity.prefs.putPreference(
                                            "config_delay_hide_ad_banner_in_app_item",
                                            Boolean.toString(showBannerInAppItem));
                                    mainActivity.prefs.putPreference(
                                            "config_delay_hide_ad_banner_collapsible",
                                            Boolean.toString(showBannerCollapsible));

                                    mainActivity.prefs.putPreference(
                                            "config_always_show_ad_banner_collapsible",
                                            Boolean.toString(showAlwaysBannerCollapsible));

                                    mainActivity.prefs.putPreference(
                                            "config_show_large_adaptive_banner",
                                            Boolean.toString(showLargeAdaptiveBanner));

                                    // The adapter and banner may not exist yet; in that case only
                                    // the preferences are updated.
                                    if (mainActivity.appListAdapter != null) {
                                        mainActivity.appListAdapter.updateHideBannerAd();
                                    }
                                    if (mainActivity.bannerAds != null) {
                                        if (showLargeAdaptiveBanner) {
                                            AppLog.i("MainActivity: " + "onProductsLoaded: banner large show by remote");
                                        }
                                        // The collapsible flag wins over always-show. If neither
                                        // is set, collapsible keeps its current value.
                                        if (showBannerCollapsible) {
                                            mainActivity.bannerAds.collapsible = false;
                                            AppLog.i("MainActivity: " + "onProductsLoaded: banner collapsible hidden by remote");
                                        } else if (showAlwaysBannerCollapsible) {
                                            mainActivity.bannerAds.collapsible = true;
                                            AppLog.i("MainActivity: " + "onProductsLoaded: banner collapsible always show by remote");
                                        }
                                    }
                                }
                            } catch (final Exception e) {
                                AppLog.e("MainActivity: onProductsLoaded: parse configs1 failed: " + e);
                            }
                        }
                    }

                }
                break;
            }
        }
    }

    @Override
    public final void onRestoreRequested(ProfileResult paymentBackupInfo) {
        // Shows the please-wait dialog first, then runs the restore as a type-12 DispatchRunnable
        // on a new thread so the caller's thread is not blocked.
        final SettingsActivity settingsActivity = ((RestoreHandler) target).parent.activity;
        ProgressHelper progressDialog = settingsActivity.progressDialogHelper;
        progressDialog.show(((BaseActivity) progressDialog.owner).getString(R.string.please_wait), false, null);
        Thread thread = new Thread(new DispatchRunnable(
                settingsActivity,
                paymentBackupInfo,
                (byte)/*type*/  12, false));
        thread.start();
    }

    @Override
    public final void onFinishActivityNeeded() {
        // Both branches only log; nothing is finished here.
        switch (type) {
            case 3: {
                AppLog.d(((FeatureCatalog) target).tag + "onFinishActivityNeeded");
                break;
            }
            default: {
                AppLog.d("MainActivity: onFinishActivityNeeded");
                break;
            }
        }
    }

    @Override
    public NetResponse performRequest(NetRequest request) {
        try {
            String url = request.url;
            RetryState retryPolicy = request.retryPolicy;
            Comparator comparator = String.CASE_INSENSITIVE_ORDER;
            long requestStart = SystemClock.elapsedRealtime();
            while (true) {
                HttpResult httpResponse = null;
                byte[] responseContents = null;
                try {
                    /* Gather headers. */
                    CacheRecord cacheEntry = request.cacheEntry;
                    Map additionalHeaders;

                    // Without a cache entry the request is sent unconditionally.
                    if (cacheEntry == null) {
                        additionalHeaders = Collections.EMPTY_MAP;
                    } else {
                        Map cacheHeaders = new HashMap();
                        if (cacheEntry.etag != null) {
                            cacheHeaders.put("If-None-Match", cacheEntry.etag);
                        }

                        // A zero or negative lastModified means unknown, so If-Modified-Since is
                        // left out.
                        if (cacheEntry.lastModified > 0L) {
                            // RFC 1123 form in GMT with the US locale, so day and month names stay
                            // English on any device; a fresh formatter per call avoids sharing a
                            // SimpleDateFormat, which is not thread-safe.
                            DateFormat rfc1123Format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
                            rfc1123Format.setTimeZone(TimeZone.getTimeZone("GMT"));
                            cacheHeaders.put("If-Modified-Since", rfc1123Format.format(new Date(cacheEntry.lastModified)));
                        }

                        additionalHeaders = cacheHeaders;
                    }

                    httpResponse = HttpExecutor.execute(request, additionalHeaders);
                    int statusCode = httpResponse.statusCode;
                    List responseHeaders = Collections.unmodifiableList((ArrayList) httpResponse.headers);
                    // A 304 with no cache entry still returns notModified true, but with a null
                    // body.
                    if (statusCode == /*HttpStatus.SC_NOT_MODIFIED*/304) {
                        SystemClock.elapsedRealtime();
                        CacheRecord entry = request.cacheEntry;
                        if (entry == null) {
                            return new NetResponse(/*HttpStatus.SC_NOT_MODIFIED*/304, /*responseContents*/null, /*notModified*/true, responseHeaders);
                        }

                        // Combine cached and response headers so the response will be
                        // complete.
                        TreeSet headerNames = new TreeSet<>(comparator);
                        // Names go into a case-insensitive set, so a cached "etag" is treated as
                        // the same header as a fresh "ETag".
                        if (!responseHeaders.isEmpty()) {
                            for (HttpHeader header : (List<HttpHeader>) responseHeaders) {
                                headerNames.add(header.name);
                            }
                        }
                        // Fresh headers come first and win; cached headers are appended only when
                        // no fresh header has that name, giving a complete header set for the
                        // cached body.
                        List<HttpHeader> combinedHeaders = new ArrayList(responseHeaders);
                        // The full cached header list, which can hold repeated names, is
                        // preferred; the single-value map is used only when that list is absent.
                        if (entry.allResponseHeaders != null) {
                            if (!entry.allResponseHeaders.isEmpty()) {
                                for (HttpHeader header : (List<HttpHeader>) entry.allResponseHeaders) {
                                    if (!headerNames.contains(header.name)) {
                                        combinedHeaders.add(header);
                                    }
                                }
                            }
                        } else if (!entry.responseHeaders.isEmpty()) {
                            for (Object item : entry.responseHeaders.entrySet()) {
                                Map.Entry header = (Map.Entry) item;
                                if (!headerNames.contains(header.getKey())) {
                                    combinedHeaders.add(new HttpHeader((String) header.getKey(), (String) header.getValue()));
                                }
                            }
                        }
                        // The body comes from the cache entry, since a 304 carries none.
                        return new NetResponse(/*HttpStatus.SC_NOT_MODIFIED*/304, entry.data, true, combinedHeaders);
                    }

                    ResponseStream content = (ResponseStream) httpResponse.content;
                    byte[] bytes;
                    if (content != null) {
                        BytePool pool = (BytePool) this.target;
                        // The body is copied in chunks through a 1024-byte buffer borrowed from
                        // the pool; the finally block closes the stream, returns the buffer and
                        // closes the output even when reading throws.
                        PooledOutputStream bytesOut = new PooledOutputStream(pool, httpResponse.contentLength);
                        byte[] buffer = null;
                        try {
                            buffer = pool.getBuffer(1024);

                            int count;
                            while ((count = content.read(buffer)) != -1) {
                                bytesOut.write(buffer, 0, count);
                            }

                            bytes = bytesOut.toByteArray();
                        } finally {
                            try {
                                content.close();
                            } catch (IOException closeError) {
                                NetLog.v("Error occurred when closing InputStream");
                            }

                            pool.returnBuffer(buffer);
                            bytesOut.close();
                        }
                    } else {
                        // With no content stream the body is an empty array, not null, which later
                        // marks the response as fully read.
                        bytes = new byte[0];
                    }
                    responseContents = bytes;

                    // requestStart is taken before the loop, so the lifetime includes earlier
                    // attempts; slow requests over 3000 ms are logged even with debug logging off.
                    long requestLifetime = SystemClock.elapsedRealtime() - requestStart;
                    if (NetLog.debugEnabled || requestLifetime > 3000L) {
                        Object size;
                        if (responseContents != null) {
                            size = responseContents.length;
                        } else {
                            size = "null";
                        }
                        NetLog.d("HTTP response for request=<%s> [lifetime=%d], [size=%s], [rc=%d], [retryCount=%s]",
                                new Object[] {request, requestLifetime, size, statusCode, retryPolicy.retryCount});
                    }

                    // Non-2xx statuses are turned into an IOException so the catch below sorts
                    // them by status; responseContents is already set at this point.
                    if (statusCode < 200 || statusCode > 299) {
                        throw new IOException();
                    }
                    SystemClock.elapsedRealtime();
                    return new NetResponse(statusCode, responseContents, false, responseHeaders);
                } catch (IOException ex) {
                    RequestError exception;
                    String debugEx;
                    // Timeouts always take the shared retry step below.
                    if (ex instanceof SocketTimeoutException) {
                        debugEx = "socket";
                        exception = new RetryableError();
                    } else {
                        // A bad URL is reported and null is returned at once, with no retry.
                        if (ex instanceof MalformedURLException) {
                            ErrorHelper.reportError("Bad URL ".concat(String.valueOf(url)), ex);
                            return null;
                        }
                        // No response means execute itself threw, so a ConnectionError is thrown
                        // without retry.
                        if (httpResponse == null) {
                            throw new ConnectionError(ex);
                        }
                        int statusCode = httpResponse.statusCode;
                        NetLog.e("Unexpected response code %d for %s", new Object[] {statusCode, url});
                        // Non-null contents mean the body was fully read and the status decides;
                        // null means reading the body failed, which is retried as a network error.
                        if (responseContents != null) {
                            List headers = Collections.unmodifiableList((ArrayList) httpResponse.headers);
                            SystemClock.elapsedRealtime();
                            if (headers != null) {
                                if (headers.isEmpty()) {
                                    Map headerMap = Collections.EMPTY_MAP;
                                } else {
                                    TreeMap headerMap = new TreeMap<>(comparator);
                                    for (HttpHeader header : (List<HttpHeader>) headers) {
                                        headerMap.put(header.name, header.value);
                                    }
                                }
                            }
                            if (headers != null) {
                                Collections.unmodifiableList(headers);
                            }
                            // Only 401 and 403 reach the retry step, as auth errors; other 4xx
                            // throw ClientRequestError and any remaining status throws
                            // RetryableError, and both leave the loop at once.
                            if (statusCode != /*HttpStatus.SC_UNAUTHORIZED*/401 && statusCode != /*HttpStatus.SC_FORBIDDEN*/403) {
                                if (statusCode >= /*HttpStatus.SC_BAD_REQUEST*/400 && statusCode <= 499) {
                                    throw new ClientRequestError();
                                }
                                throw new RetryableError();
                            }
                            debugEx = "auth";
                            exception = new AuthError();
                        } else {
                            debugEx = "network";
                            exception = new RetryableError();
                        }
                    }

                    // Retry once with a doubled timeout, then give up.
                    int oldTimeout = retryPolicy.timeoutMs;
                    try {
                        int retryCount = ++retryPolicy.retryCount;
                        // The timeout is doubled and kept on the request's retry state, so 2500 ms
                        // becomes 5000 ms; the first failure makes retryCount 1 and retries, the
                        // second makes it 2 and gives up.
                        retryPolicy.timeoutMs = (int) (float) oldTimeout + oldTimeout;
                        if (retryCount > 1) {
                            throw exception;
                        }
                    } catch (RequestError giveUp) {
                        // The thrown error is the classified one built above, tagged with the
                        // timeout that just failed.
                        request.addMarker(debugEx + "-timeout-giveup [timeout=" + oldTimeout + "]");
                        throw giveUp;
                    }

                    // The marker records the failed timeout, then the loop sends the request
                    // again.
                    request.addMarker(debugEx + "-retry [timeout=" + oldTimeout + "]");
                }
            }
        } catch (Throwable undeclared) {
            // Checked exceptions and errors from the loop pass out unchanged even though this
            // method declares none.
            throw rethrow(undeclared);
        }
    }

    /**
     * Reloads the banner of the type-19 host.
     */
    @Override
    public final void refresh() {
        ((BannerAdHost) target).bannerView.reloadAd();
    }

    /**
     * A main-frame failure is reported as an AdLoadError with code 1. Failures of other resources
     * end the load with no error reported.
     */
    @Override
    public final void onReceivedError(
            String description,
            int errorCode,
            String failingUrl,
            boolean isMainFrameFailure) {
        final WebLoadListener webView = (WebLoadListener) target;
        if (!isMainFrameFailure) {
            webView.onComplete();
            return;
        }
        // The initial capacity is only a size estimate; StringBuilder grows if the text is longer,
        // so the result does not depend on it.
        String errorMessage =
                new StringBuilder(
                                String.valueOf(errorCode).length()
                                        + 58
                                        + String.valueOf(description).length()
                                        + 15
                                        + String.valueOf(failingUrl).length())
                        .append("Image Web View failed to load. Error code: ")
                        .append(errorCode)
                        .append(", Description: ")
                        .append(description)
                        .append(", Failing URL: ")
                        .append(failingUrl)
                        .toString();

        webView.onError(new AdLoadError(errorMessage, 1));
    }
    @Override
    public final void dispatch(Object listener) {
        // target is the payload and the listener's class is implied by type: 24 app event, 25
        // options, 26 config, any other value video control.
        switch (type) {
            case 24: {
                ((AppEventReceiver) listener).onAppEvent((AppEventData) target);
                break;
            }
            case 25: {
                ((OptionsReceiver) listener).onOptions((AdViewOptions) target);
                break;
            }
            case 26: {
                ((ConfigReceiver) listener).onConfig((ConfigData) target);
                break;
            }
            default: {
                ((VideoReceiver) listener).onVideo((VideoControl) target);
            }
        }
    }

    /**
     * Passes the error to the target without handling it here.
     */
    @Override
    public final void handleError(RequestError error) {
        ((ErrorForwarder) target).onError(error);
    }

    /**
     * Copies each entry into the target HashMap, keeping nulls, boxed scalars, strings and boxed
     * arrays as they are and boxing primitive arrays, so int[]{1, 2} is stored as Integer[]{1, 2}.
     * Any other class, such as Short, char[] or a List, is reported and ends the copy; entries
     * copied before it stay, and since HashMap order is undefined which entries those are varies.
     */
    public final void copyValues(HashMap bundle) {

        String key;
        Object value;
        for (Map.Entry<String, Object> entry : ((Set<Map.Entry<String, Object>>) bundle.entrySet())) {
            key = entry.getKey();
            value = entry.getValue();
            HashMap map = (HashMap) target;

            if (value == null) {
                map.put(key, null);
                continue;
            }

            Class entryClazz = value.getClass();
            // Exact class comparison, so only these listed classes are accepted unchanged; Short
            // and Character values fall through to the error branch.
            if (entryClazz == Boolean.class
                    || entryClazz == Byte.class
                    || entryClazz == Integer.class
                    || entryClazz == Long.class
                    || entryClazz == Float.class
                    || entryClazz == Double.class
                    || entryClazz == String.class
                    || entryClazz == Boolean[].class
                    || entryClazz == Byte[].class
                    || entryClazz == Integer[].class
                    || entryClazz == Long[].class
                    || entryClazz == Float[].class
                    || entryClazz == Double[].class
                    || entryClazz == String[].class) {
                map.put(key, (value));
            } else if (entryClazz == boolean[].class) {
                boolean[] data = (boolean[]) value;
                Boolean[] array = new Boolean[data.length];
                for (int i = 0; i < data.length; i++) {
                    array[i] = data[i];
                }
                map.put(key, (array));
            } else if (entryClazz == byte[].class) {
                byte[] data = (byte[]) value;
                Byte[] array = new Byte[data.length];
                for (int i = 0; i < data.length; i++) {
                    array[i] = data[i];
                }
                map.put(key, (array));
            } else if (entryClazz == int[].class) {
                int[] data = (int[]) value;
                Integer[] array = new Integer[data.length];
                for (int i = 0; i < data.length; i++) {
                    array[i] = data[i];
                }
                map.put(key, (array));
            } else if (entryClazz == long[].class) {
                long[] data = (long[]) value;
                Long[] array = new Long[data.length];
                for (int i = 0; i < data.length; i++) {
                    array[i] = data[i];
                }
                map.put(key, (array));
            } else if (entryClazz == float[].class) {
                float[] data = (float[]) value;
                Float[] array = new Float[data.length];
                for (int i = 0; i < data.length; i++) {
                    array[i] = data[i];
                }
                map.put(key, (array));
            } else if (entryClazz == double[].class) {
                double[] data = (double[]) value;
                Double[] array = new Double[data.length];
                for (int i = 0; i < data.length; i++) {
                    array[i] = data[i];
                }
                map.put(key, (array));
            } else {
                ErrorHelper.reportInvalidType("Key ", key, " has invalid type ", entryClazz);
                return;
            }
        }
    }

    @Override
    public final void onStart() {
        ((ProgressHost) target).showProgress();
    }

    @Override
    public final void onProgress(int progress) {
        ((ProgressHost) target).onProgress(progress);
    }

    @Override
    public final void onSuccess(Object response) {
        // Type 21 records 1 in the shared state on success; any other type enables the toggle and
        // requires the response to be a ToggleResult.
        switch (type) {
            case 21: {
                ((AtomicInteger) ((LoadStateHolder) target).state).set(1);
                break;
            }
            default: {
                ToggleResult result = (ToggleResult) response;
                ((ToggleController) target).toggle.setEnabled(true);
            }
        }
    }

    @Override
    public final void onFailure(Throwable throwable) {
        // Type 21 records -1 on failure; any other type disables the toggle.
        switch (type) {
            case 21: {
                ((AtomicInteger) ((LoadStateHolder) target).state).set(-1);
                break;
            }
            default: {
                ((ToggleController) target).toggle.setEnabled(false);
            }
        }
    }

    @Override
    public final Object get() {
        // Returns the package name of the held context; a null name is reported and null is still
        // returned.
        String packageName = ((Context) ((ContextHolder) target).context).getPackageName();
        if (packageName != null) {
            return packageName;
        }
        ErrorHelper.reportNull("Cannot return null from a non-@Nullable @Provides method");
        return null;
    }

    public final void clearVendorIds() {
        // Uses the same class lock as getInstance and removes both stored vendor-scoped id keys
        // from the PreferenceStore together.
        synchronized (AppEventHandler.class) {
            PreferenceStore store = (PreferenceStore) target;
            store.remove("vendor_scoped_gpid_v2_id");
            store.remove("vendor_scoped_gpid_v2_creation_time");
        }
    }

    public final void reportCreationFailure(long time) {
        // Builds a creation event with the given time and a fixed reason and sends it through
        // dispatchEvent.
        WebViewEvent event = new WebViewEvent("creation");
        event.time = time;
        event.reason = "nativeObjectNotCreated";
        dispatchEvent(event);
    }

    public final void dispatchEvent(WebViewEvent event) {
        // The serialized payload is logged, then written as the only value in a parcel passed to
        // transactOneWay with code 1.
        String payload = event.serialize();
        AdLogger.info("Dispatching AFMA event on publisher webview: ".concat(payload));
        BinderProxy proxy = (AdWebViewProxy) target;
        Parcel parcel = proxy.obtainParcel();
        parcel.writeString(payload);
        proxy.transactOneWay(parcel, 1);
    }

    @Override
    public final void deliver(AdErrorInfo error) {

        // The error is converted to its remote form first; a RemoteException is logged and not
        // rethrown.
        try {
            ((RemoteAdCallback) target).send(error.toRemote());
        } catch (RemoteException e) {
            AdLogger.error("", e);
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site and the cast is erased, so the
        // original throwable is thrown unchanged; the return type lets callers write "throw
        // rethrow(...)".
        throw (T) thrown;
    }
}
