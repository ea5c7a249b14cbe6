/*
 * A response whose Envelope body is a ProductList from one vendor, with a status code and Product
 * records; ProductResponse reuses Product as its single-item body.
 */
package app.store;

import java.util.List;

import app.annotation.FieldAlias;
import app.protocol.Envelope;

public class ProductCatalog extends Envelope<ProductCatalog.ProductList> {
    public static class Product {
        /**
         * The price and originalPrice are each held both as a float and as a separate display
         * string, alongside a currency field, and nothing here keeps the two forms in step.
         */
        @FieldAlias("")
        public float price;
        @FieldAlias("")
        public String priceText;
        @FieldAlias("")
        public float originalPrice;
        @FieldAlias("")
        public String originalPriceText;
        @FieldAlias("")
        public int quantity;
        @FieldAlias("")
        public String sku;
        @FieldAlias("")
        public String description;
        @FieldAlias("")
        public String currency;
        @FieldAlias("")
        public int id;
        @FieldAlias("")
        public String type;
    }

    public static class ProductList {
        @FieldAlias("")
        public List<Product> products;
        @FieldAlias("")
        public int status;
        @FieldAlias("")
        public String vendor;
    }
}
