/*
 * Runnable that dispatches on kind to one of two screen types, casting activity to the type that
 * kind expects; the constructor used must match the kind or the cast fails. Kind 1 fills the
 * purchase screen from activity.products, matching each button's index in the FeatureCatalog id
 * lists against the ids of the products on offer.
 */
package base;

import android.view.View;
import android.widget.Button;

import dev.soldavo.android.netblocker.billing.BillingActivity;
import dev.soldavo.android.netblocker.datausage.DataUsageActivity;

import java.util.List;

/**
 * Runnable kinds on an activity. Purchase screen: kind 0 closes it, kind 1 shows the loaded
 * products (spinner hidden, content shown, a button enabled only when its product is offered).
 * Data-usage screen: kind 16 aligns the tab indicator with the selected tab once laid out.
 */
public class ActivityRunnable implements Runnable {
    public final Object activity;
    public final int kind;

    public ActivityRunnable(BillingActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    public ActivityRunnable(int kind, DataUsageActivity activity) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                ((BillingActivity) activity).finish();
                break;
            case 1:
                showProducts((BillingActivity) activity);
                break;
            case 16: {
                DataUsageActivity usage = (DataUsageActivity) activity;
                usage.moveIndicator(usage.selectedTab, false);
                break;
            }
            default:
                break;
        }
    }

    private static void showProducts(BillingActivity activity) {
        // A screen that is already finishing is left untouched, because the products may arrive
        // after the user has closed it.
        if (activity.isFinishing()) {
            return;
        }
        if (activity.progressBar != null) {
            activity.progressBar.setVisibility(View.GONE);
        }
        if (activity.contentView != null) {
            activity.contentView.setVisibility(View.VISIBLE);
        }
        List<?> products = activity.products;
        enable(activity.primaryButtons, billing.FeatureCatalog.primaryProductIds, products);
        enable(activity.secondaryButtons, billing.FeatureCatalog.secondaryProductIds, products);
        if (activity.actionButton != null) {
            // The action button follows the product at index 3 of the one-time list, which is the
            // fourth donation id.
            activity.actionButton.setEnabled(offered(billing.FeatureCatalog.primaryProductIds, 3, products));
        }
    }

    private static void enable(Button[] buttons, List<?> ids, List<?> products) {
        if (buttons == null) {
            return;
        }
        // Button i is tied to id i. For example, with three subscription buttons and products
        // holding only the yearly id, only button 2 is enabled.
        for (int i = 0; i < buttons.length; i++) {
            if (buttons[i] != null) {
                buttons[i].setEnabled(offered(ids, i, products));
            }
        }
    }

    private static boolean offered(List<?> ids, int index, List<?> products) {
        // Missing ids, an index past the end of the id list, or no products all mean "not
        // offered", so surplus buttons stay disabled.
        if (ids == null || index >= ids.size() || products == null) {
            return false;
        }
        Object id = ids.get(index);
        for (Object product : products) {
            // Every non-null product is cast to ProductInfo and compared by productId.
            if (product != null && id != null && id.equals(((core.ProductInfo) product).productId)) {
                return true;
            }
        }
        return false;
    }
}
