/*
 * Callback through which the loaded product list arrives; the close hook defaults to doing
 * nothing, so only screens that must close override it.
 */
package billing;

import java.util.ArrayList;

/**
 * Told by {@link FeatureCatalog} when the product list is known (a list of core.ProductInfo).
 * A screen that must close when billing cannot run also gets onFinishActivityNeeded().
 */
public interface ProductsListener {
    void onProductsLoaded(ArrayList list);

    default void onFinishActivityNeeded() {
    }
}
