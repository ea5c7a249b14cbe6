/*
 * Checks PrefsStore's typed wrappers: each setter stores a value under a key that the matching
 * getter reads back through the app context, and a null context turns writes into no-ops and reads
 * into the default. The JSON helpers put values into a JSONObject, and a NaN double is left out
 * instead of failing.
 */
package app.config;

import android.content.Context;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CodecPrefsStoreTest {

    @Test
    public void storesEachKindOfValueAndDefaultsWithoutAContext() {
        Context ctx = RuntimeEnvironment.getApplication();
        PrefsStore.setString(ctx, "s", "v");
        PrefsStore.setInt(ctx, "i", 3);
        // 1L << 40 is 1,099,511,627,776, which is beyond int range, so the long read only matches
        // if the full 64-bit value was kept.
        PrefsStore.setLong(ctx, "l", 1L << 40);
        PrefsStore.setFloat(ctx, "f", 0.5f);
        PrefsStore.setBoolean(ctx, "b", true);
        // The later read of "s" still gives "v", so a write with a null context neither stores
        // anything nor throws.
        PrefsStore.setString(null, "s", "ignored");

        assertEquals("v", PrefsStore.getString(ctx, "s", null));
        assertEquals(3, PrefsStore.getInt(ctx, "i", 0));
        assertEquals(1L << 40, PrefsStore.getLong(ctx, "l", 0L));
        assertEquals(0.5f, PrefsStore.getFloat(ctx, "f", 0f), 0f);
        assertTrue(PrefsStore.getBoolean(ctx, "b", false));
        assertEquals("d", PrefsStore.getString(ctx, "missing", "d"));
        // "b" holds true at this point, so false can only come from the default returned for a
        // null context.
        assertFalse(PrefsStore.getBoolean(null, "b", false));
    }

    @Test
    public void putsJsonValues() throws Exception {
        JSONObject obj = new JSONObject();
        PrefsStore.putJsonString(obj, "s", "v");
        PrefsStore.putJsonInt(obj, "i", 2);
        PrefsStore.putJsonLong(obj, "l", 3L);
        PrefsStore.putJsonBoolean(obj, "b", true);
        PrefsStore.putJsonDouble(obj, "d", 1.5);
        PrefsStore.putJsonObject(obj, "o", new JSONObject());
        // JSONObject.put throws on NaN, but the expected string has no "nan" key, so the helper
        // neither throws nor stores it.
        PrefsStore.putJsonDouble(obj, "nan", Double.NaN);
        // The exact string depends on the object keeping its keys in insertion order.
        assertEquals("{\"s\":\"v\",\"i\":2,\"l\":3,\"b\":true,\"d\":1.5,\"o\":{}}", obj.toString());
    }
}
