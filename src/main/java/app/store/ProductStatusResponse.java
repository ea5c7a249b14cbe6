/*
 * A response whose Envelope body is a ProductStatus, reporting a vendor, a product type, a
 * quantity and an integer status code.
 */
package app.store;

import app.annotation.FieldAlias;
import app.protocol.Envelope;

public class ProductStatusResponse extends Envelope<ProductStatusResponse.ProductStatus> {
    public static class ProductStatus {
        @FieldAlias("")
        public String vendor;
        @FieldAlias("")
        public int status;
        @FieldAlias("")
        public String type;
        @FieldAlias("")
        public int quantity;
    }
}
