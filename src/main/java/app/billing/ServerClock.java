/*
 * Estimates server time by keeping the gap between a reported server time and the local clock,
 * then adding that gap to the local clock on each read. Before any report it returns plain local
 * time.
 */
package app.billing;

public class ServerClock {

    private static final ServerClock instance = new ServerClock();

    // server time minus local time, in milliseconds
    private volatile long offset = 0;

    public static ServerClock getInstance() {
        return instance;
    }

    public void setServerTime(long serverTimeMillis) {
        offset = serverTimeMillis - System.currentTimeMillis();
    }

    public long getServerTime() {
        return System.currentTimeMillis() + offset;
    }
}
