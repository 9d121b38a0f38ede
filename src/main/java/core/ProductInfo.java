/*
 * Immutable value for one billing product; toString returns the id, so a list of products prints
 * or displays as ids.
 */
package core;

/** One product of the billing catalog: its id and its details text (the Play description). */
public class ProductInfo {
    public final String productId;
    public final String productDetails;

    public ProductInfo(String productId, String productDetails) {
        this.productId = productId;
        // A null details text is stored as an empty string, so readers never need a null check.
        this.productDetails = productDetails == null ? "" : productDetails;
    }

    @Override
    public String toString() {
        return productId;
    }
}
