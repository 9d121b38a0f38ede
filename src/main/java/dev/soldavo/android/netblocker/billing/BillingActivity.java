/*
 * Purchase screen that lists purchasable products and starts a purchase when one of its buttons is
 * tapped. onCreate wires seven purchase buttons and a close button, then creates and starts the
 * FeatureCatalog helper, which calls back through onProductsLoaded and onFinishActivityNeeded. The
 * loaded list is kept in the volatile products field, and onClick searches it for the ProductInfo
 * whose id matches the tapped button. onResume asks the helper to recheck purchases once its
 * connection is ready, and onDestroy dismisses the progress dialog before stopping the helper.
 */
package dev.soldavo.android.netblocker.billing;

import dev.soldavo.android.netblocker.R;
import unnamed.AppLog;
import core.ProductInfo;
import util.BillingConnection;
import unnamed.ToastCompat;

import dialog.ProgressHelper;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import unnamed.LogUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import base.BaseActivity;
import base.DelayedAction;

import app.ActivityClickListener;

import base.ActivityRunnable;
import billing.ProductsListener;
import billing.FeatureCatalog;

public class BillingActivity extends BaseActivity implements View.OnClickListener, ProductsListener {
    public static final int STATE_NONE = 0;
    /**
     * Set to this in onCreate and used as the Context for the billing helper and for the
     * not-available toast.
     */
    public BillingActivity activity;
    public FeatureCatalog billingHelper;
    /**
     * Stays null until onProductsLoaded runs; onClick treats null as no products being available.
     */
    public volatile List<ProductInfo> products;
    public ProgressHelper progressDialog;
    public ProgressBar progressBar;
    public View contentView;
    public Button[] primaryButtons;
    public Button[] secondaryButtons;
    public Button actionButton;

    @Override
    public final void onProductsLoaded(ArrayList list) {
        // Logging calls list.size(), so this callback expects a non-null list.
        AppLog.d("BillingActivity: onProductsLoaded: list=" + list.size());
        // The list is stored before the runnable is posted, so the step that runs on the UI thread
        // can already read it.
        this.products = list;
        runOnUiThread(new ActivityRunnable(this, 1));
    }

    @Override
    public final void onFinishActivityNeeded() {
        AppLog.d("BillingActivity: onFinishActivityNeeded");
        // The work is posted on contentView, so it runs on the UI thread after a 3500 ms (3.5 s)
        // delay rather than at once.
        this.contentView.postDelayed(new ActivityRunnable(this, 0), 3500L);
    }

    @Override
    public void onClick(View view) {
        String productId;
        int id = view.getId();
        // Each purchase button maps to a product id from the catalog lists
        switch (id) {
            case R.id.btn_buy_primary_2:
                productId = (String) FeatureCatalog.primaryProductIds.get(1);
                break;
            // The action button takes index 3 of the primary list, after the three primary
            // buttons' indices 0 to 2, so that list needs at least four entries.
            case R.id.btn_buy_action:
                productId = (String) FeatureCatalog.primaryProductIds.get(3);
                break;
            case R.id.btn_buy_secondary_3:
                productId = (String) FeatureCatalog.secondaryProductIds.get(2);
                break;
            case R.id.btn_buy_primary_3:
                productId = (String) FeatureCatalog.primaryProductIds.get(2);
                break;
            case R.id.btn_buy_secondary_1:
                productId = (String) FeatureCatalog.secondaryProductIds.get(0);
                break;
            case R.id.btn_buy_primary_1:
                productId = (String) FeatureCatalog.primaryProductIds.get(0);
                break;
            case R.id.btn_buy_secondary_2:
                productId = (String) FeatureCatalog.secondaryProductIds.get(1);
                break;
            // Any other view returns here with no dialog and no toast; the close button has its
            // own listener and never reaches this method.
            default:
                return;
        }
        // Stays false when products is null, when no product id matches, or when the billing
        // helper is null; each of those cases ends in the not-available toast.
        boolean launched = false;
        List<ProductInfo> list = this.products;
        if (list != null) {
            ProgressHelper progressHelper = this.progressDialog;
            // The progress dialog is shown before the search, using a string read from the
            // dialog's owner activity.
            progressHelper.show(((BaseActivity) progressHelper.owner).getString(R.string.please_wait), true, null);
            Iterator<ProductInfo> it = list.iterator();
            while (it.hasNext()) {
                ProductInfo next = it.next();
                if (productId.equals(next.productId)) {
                    FeatureCatalog helper = this.billingHelper;
                    if (helper != null) {
                        helper.launchPurchase(this, next);
                        launched = true;
                    }
                    // The loop stops at the first matching id, even when the helper is null and
                    // nothing was launched.
                    break;
                }
            }
            // The dialog's follow-up action is posted on its handler 1000 ms later when a purchase
            // was launched, or with no delay otherwise.
            ProgressHelper delayedHelper = this.progressDialog;
            ((Handler) delayedHelper.handler).postDelayed(new DelayedAction(14, delayedHelper), launched ? 1000L : 0L);
        }
        // This also covers a null products list, in which case no progress dialog was shown first.
        if (!launched) {
            Context context = this.activity;
            ToastCompat.make(0, context, context.getResources().getString(R.string.billing_product_not_available)).show();
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        AppLog.d("BillingActivity: onCreate");
        setContentView(R.layout.activity_billing);
        this.activity = this;
        this.progressDialog = new ProgressHelper(this);
        this.progressBar = findViewById(R.id.billing_progress_bar);
        this.contentView = findViewById(R.id.billing_content_layout);
        // The close button is handled by ActivityClickListener, not by this class's onClick.
        findViewById(R.id.billing_close_btn).setOnClickListener(new ActivityClickListener(this, 1));
        this.primaryButtons = new Button[]{(Button) findViewById(R.id.btn_buy_primary_1), (Button) findViewById(R.id.btn_buy_primary_2),
                (Button) findViewById(R.id.btn_buy_primary_3)};
        this.secondaryButtons = new Button[]{(Button) findViewById(R.id.btn_buy_secondary_1), (Button) findViewById(R.id.btn_buy_secondary_2),
                (Button) findViewById(R.id.btn_buy_secondary_3)};
        this.actionButton = findViewById(R.id.btn_buy_action);
        this.actionButton.setOnClickListener(this);
        for (Button button : this.primaryButtons) {
            button.setOnClickListener(this);
        }
        for (Button button : this.secondaryButtons) {
            button.setOnClickListener(this);
        }
        // A failure here is only logged, so the screen stays open; billingHelper is then either
        // null or set but not started.
        try {
            this.billingHelper = new FeatureCatalog(this.activity, "BillingActivity: ", this);
            // Starts the helper for both one-time items and subscriptions.
            this.billingHelper.start(FeatureCatalog.TYPE_ITEM, FeatureCatalog.TYPE_SUBS, false, null, null);
        } catch (Exception e) {
            LogUtil.logError("BillingActivity: initBillingHelper: ", e);
        }
    }

    @Override
    public final void onDestroy() {
        AppLog.d("BillingActivity: onDestroy");
        ProgressHelper progressHelper = this.progressDialog;
        if (progressHelper != null) {
            progressHelper.dismiss();
        }
        try {
            if (this.billingHelper != null) {
                this.billingHelper.stop();
                // Cleared so a late onResume or onClick finds no helper and skips it.
                this.billingHelper = null;
            }
        } catch (Exception e) {
            LogUtil.logError("BillingActivity: stopBillingHelper: ", e);
        }
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        super.onPause();
        AppLog.d("BillingActivity: onPause");
    }

    @Override
    public final void onResume() {
        super.onResume();
        AppLog.d("BillingActivity: onResume");
        try {
            if (this.billingHelper != null) {
                BillingConnection purchaseRecord = this.billingHelper.purchaseRecord;
                // Purchases are rechecked only once the helper's connection reports ready; before
                // that this resume does nothing.
                if (purchaseRecord != null && purchaseRecord.isReady()) {
                    this.billingHelper.recheckPurchases(null);
                }
            }
        } catch (Exception e) {
            LogUtil.logError("BillingActivity: onResume: recheckPurchases: ", e);
        }
    }
}
