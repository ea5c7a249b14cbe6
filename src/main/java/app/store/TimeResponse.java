/*
 * A response whose Envelope body carries a single integer time value.
 */
package app.store;

import app.annotation.FieldAlias;
import app.protocol.Envelope;

public class TimeResponse extends Envelope<TimeResponse.TimeBody> {
    public static class TimeBody {
        @FieldAlias("")
        public int time;
    }
}
