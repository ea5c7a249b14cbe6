/*
 * Holds a nested enum whose one constant names a product refresh; there is no logic.
 */
package app.dispatch;

public class RefreshEvents {
    public enum Type {
        REFRESH_PRODUCTS
    }
}
