/*
 * Wraps one BillingConnection per screen. start connects and, if the connection is ready, rechecks
 * owned purchases into the PreferenceStore paid flags, then posts the product list and the change
 * result to the main thread; if it is not ready, it posts onFinishActivityNeeded so the screen
 * closes. recheckPurchases compares the ids billing returns with the product list of one type and
 * rewrites each flag. launchPurchase and recheckPurchases read connection, so they need start to
 * have run and stop not to have run yet. connect, launchFlow and dispose are aliases.
 */
package billing;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import core.ProductInfo;
import prefs.PreferenceStore;
import unnamed.AppLog;
import unnamed.BillingCallback;
import util.BillingConnection;

/**
 * Glue over Play Billing: the product ids the app sells, and one client per screen that
 * connects, reports the products to its listener, rechecks owned purchases into the
 * preference store and starts purchase flows. Nothing counts as bought unless billing reports
 * the purchase: a product id is marked paid ("purchased_&lt;id&gt;" = "true") only when it is in
 * the purchases billing returns, and every other product of the rechecked type is marked unpaid.
 */
public class FeatureCatalog {
    /**
     * All product ids. [0] and [1] are remote-config pseudo products (their details text carries
     * settings), then the eight paid features at the indices below.
     */
    public static final List<String> productIds = Collections.unmodifiableList(Arrays.asList(
            "netblocker_config_admob_hosts",
            "netblocker_config_delays",
            "feature_auto_block_new_apps",
            "feature_view_blocked_data_usage",
            "feature_block_per_network_type",
            "feature_profiles",
            "feature_profiles_widget",
            "feature_quick_settings",
            "feature_block_scheduler",
            "feature_create_group"));
    /**
     * Indices into productIds. The paid features start at 2 because entries [0] and [1] are config
     * entries; for example, PROFILES = 5 is feature_profiles.
     */
    public static final int AUTO_BLOCK_NEW_APPS = 2;
    public static final int VIEW_BLOCKED_DATA_USAGE = 3;
    public static final int BLOCK_PER_NETWORK_TYPE = 4;
    public static final int PROFILES = 5;
    public static final int PROFILES_WIDGET = 6;
    public static final int QUICK_SETTINGS = 7;
    public static final int BLOCK_SCHEDULER = 8;
    public static final int CREATE_GROUP = 9;

    /** One-time products of the purchase screen (donations; they remove the ads). */
    public static final List<String> primaryProductIds = Collections.unmodifiableList(Arrays.asList(
            "donate_small", "donate_medium", "donate_large", "donate_huge"));
    /** Subscriptions of the purchase screen (an active one removes the ads). */
    public static final List<String> secondaryProductIds = Collections.unmodifiableList(Arrays.asList(
            "subscription_monthly", "subscription_half_year", "subscription_yearly"));

    public static final String PRODUCT_TYPE_INAPP = "inapp";
    public static final String PRODUCT_TYPE_SUBS = "subs";

    /** Product lists to query: the purchase screen's one-time products and subscriptions, or all. */
    public static final List<String> TYPE_ITEM = primaryProductIds;
    /**
     * TYPE_ITEM and TYPE_SUBS are the very same list objects as the purchase-screen lists, not
     * copies.
     */
    public static final List<String> TYPE_SUBS = secondaryProductIds;
    public static final List<String> TYPE_ALL;

    static {
        // Built once at class load: the ten productIds followed by four donations and three
        // subscriptions, 17 ids in that order, then wrapped as unmodifiable.
        ArrayList<String> all = new ArrayList<>(productIds);
        all.addAll(primaryProductIds);
        all.addAll(secondaryProductIds);
        TYPE_ALL = Collections.unmodifiableList(all);
    }

    public final Context context;
    public final String tag;
    public final ProductsListener listener;
    public final PreferenceStore prefs;
    /**
     * Set by start and cleared by stop; null before start runs.
     */
    public BillingConnection purchaseRecord;
    /** Same object as {@link #purchaseRecord}. */
    public BillingConnection connection;
    /**
     * Every listener call is posted here, so listeners always run on the main thread even when
     * start is called from a worker.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public FeatureCatalog(Context context, String tag, ProductsListener listener) {
        this.context = context;
        // A null tag becomes empty so that log prefixes never read "null".
        this.tag = tag == null ? "" : tag;
        this.listener = listener;
        this.prefs = new PreferenceStore(context, false);
    }

    /**
     * Connects, then reports the products of both lists to the listener and, when asked,
     * rechecks the owned purchases. The purchases listener (a BillingCallback) is told after the
     * recheck, with whether a paid flag changed; the second listener is unused by this glue.
     */
    public void start(List<?> products, List<?> otherProducts, boolean recheck,
                      Object purchasesListener, Object errorListener) {
        AppLog.d(tag + "billing: connect");
        BillingConnection client = new BillingConnection();
        // Readiness is checked immediately after startConnection, and that one check decides
        // everything below.
        client.startConnection();
        // Stored even when not ready, so stop can still end the connection.
        purchaseRecord = client;
        connection = client;
        if (!client.isReady()) {
            AppLog.w(tag + "billing: not available");
            if (listener != null) {
                // Posted rather than called, so the screen closes on the main thread.
                mainHandler.post(listener::onFinishActivityNeeded);
            }
            return;
        }
        // The billing client answers no product details, so the list stays empty.
        final ArrayList<ProductInfo> list = new ArrayList<>();
        boolean changed = false;
        if (recheck) {
            // Features and donations are rechecked first, then subscriptions; changed is true if
            // either type flipped any flag.
            changed = recheckPurchases(PRODUCT_TYPE_INAPP, true, null);
            changed |= recheckPurchases(PRODUCT_TYPE_SUBS, false, null);
        }
        if (listener != null) {
            mainHandler.post(() -> listener.onProductsLoaded(list));
        }
        // Only a BillingCallback is told; any other object, including null, is ignored.
        if (purchasesListener instanceof BillingCallback) {
            final BillingCallback callback = (BillingCallback) purchasesListener;
            // Copied into a final local because the lambda needs an effectively final value.
            final boolean purchasesChanged = changed;
            mainHandler.post(() -> callback.onPurchasesChanged(purchasesChanged));
        }
    }

    /** Same as {@link #start}. */
    public void connect(List<?> products, List<?> otherProducts, boolean recheck,
                        Object purchasesListener, Object errorListener) {
        start(products, otherProducts, recheck, purchasesListener, errorListener);
    }

    /**
     * Starts the purchase flow of the product. Returns false when billing is not ready or
     * cannot show a flow; nothing is marked as bought here (only a recheck does that).
     */
    public boolean launchPurchase(Activity activity, ProductInfo product) {
        // A null product is treated the same as billing not being ready.
        if (connection == null || !connection.isReady() || product == null) {
            AppLog.w(tag + "launchPurchase: billing not ready");
            return false;
        }
        AppLog.w(tag + "launchPurchase: no purchase flow available for " + product.productId);
        return false;
    }

    /** Same as {@link #launchPurchase}. */
    public boolean launchFlow(Activity activity, ProductInfo product) {
        return launchPurchase(activity, product);
    }

    /** Rechecks both product types. */
    public void recheckPurchases(Object callback) {
        // The callback is passed on, but the three-argument recheckPurchases never reads it, and
        // both change results are discarded here.
        recheckPurchases(PRODUCT_TYPE_INAPP, true, callback);
        recheckPurchases(PRODUCT_TYPE_SUBS, false, callback);
    }

    /**
     * Asks billing for the owned purchases and writes the paid flags of the products of that
     * type: owned = paid, anything else = not paid. The features and donations are one-time
     * ("inapp") products, the subscriptions "subs". Returns true when a paid flag changed.
     */
    public boolean recheckPurchases(String productType, boolean unused, Object callback) {
        if (connection == null || !connection.isReady()) {
            AppLog.w(tag + "recheckPurchases: billing not ready");
            return false;
        }
        // Only String entries count as owned ids; billing results of any other element type are
        // skipped.
        List<Object> purchases = connection.queryPurchases();
        ArrayList<String> owned = new ArrayList<>();
        if (purchases != null) {
            for (Object p : purchases) {
                if (p instanceof String) {
                    owned.add((String) p);
                }
            }
        }
        List<String> ids;
        // Any type other than subs, including null, is treated as inapp.
        if (PRODUCT_TYPE_SUBS.equals(productType)) {
            ids = secondaryProductIds;
        } else {
            // subList from index 2 drops the two config pseudo products, so they never get paid
            // flags; the eight features plus the four donations give 12 ids.
            ArrayList<String> inapp = new ArrayList<>(productIds.subList(AUTO_BLOCK_NEW_APPS, productIds.size()));
            inapp.addAll(primaryProductIds);
            ids = inapp;
        }
        boolean changed = false;
        for (String id : ids) {
            // The comparison runs before the write, so it sees the old flag. For example, if
            // donate_small was stored false and billing now reports it owned, the flag becomes
            // true and changed becomes true. Owned ids belonging to the other type are ignored
            // here.
            changed |= prefs.isPurchased(id) != owned.contains(id);
            prefs.setPurchased(id, owned.contains(id));
        }
        AppLog.d(tag + "recheckPurchases: " + productType + " owned=" + owned.size());
        return changed;
    }

    public void stop() {
        if (connection != null) {
            // Ends the connection only if start ran; both fields are then cleared, so later calls
            // report billing as not ready.
            connection.endConnection();
        }
        connection = null;
        purchaseRecord = null;
    }

    /** Same as {@link #stop()}. */
    public void dispose() {
        stop();
    }
}
