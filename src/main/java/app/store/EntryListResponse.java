/*
 * A response whose Envelope body is an EntryList, a list of Entry records that each pair an id
 * with an integer score.
 */
package app.store;

import java.util.List;

import app.annotation.FieldAlias;
import app.protocol.Envelope;

public class EntryListResponse extends Envelope<EntryListResponse.EntryList> {
    public static class Entry {
        @FieldAlias("")
        public int score;
        @FieldAlias("")
        public int id;
    }

    public static class EntryList {
        @FieldAlias("")
        public List<Entry> entries;
    }
}
