/*
 * A response whose Envelope body is a single product, with every field inherited from
 * ProductCatalog.Product.
 */
package app.store;

import app.protocol.Envelope;

public class ProductResponse extends Envelope<ProductResponse.ProductItem> {
    public static class ProductItem extends ProductCatalog.Product {
    }
}
