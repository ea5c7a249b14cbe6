/*
 * Names the three kinds of event that listeners can subscribe to on EventBus.
 */
package app.event;

public enum EventType {
    SERVER_RESPONSE,
    REFRESH,
    SYNC_PRODUCTS
}
