/*
 * Checks that FixedWidthCodec writes ints and longs big-endian and reads them back. It then checks
 * WireCodec with a schema whose only message type, Ping, has no fields. An empty Ping encodes to
 * zero bytes and decodes to {}, and bad type names or JSON text raise CodecException.
 */
package app.wire;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import errors.CodecException;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class CodecWireTest {

    @Test
    public void fixedWidthIntsAndLongsAreBigEndianAndComeBack() {
        assertArrayEquals(new byte[]{1, 2, 3, 4}, FixedWidthCodec.encodeInt(0x01020304));
        assertEquals(-5, FixedWidthCodec.decodeInt(FixedWidthCodec.encodeInteger(-5)));
        assertArrayEquals(new byte[]{0, 0, 0, 0, 0, 0, 1, 0}, FixedWidthCodec.encodeLong(256L));
        // Long.MIN_VALUE has only the sign bit set, so this shows the top byte survives the round
        // trip.
        assertEquals(Long.MIN_VALUE, FixedWidthCodec.decodeLongValue(FixedWidthCodec.encodeLongValue(Long.MIN_VALUE)));
    }

    @Test
    public void codecRoundTripsAnEmptyMessageAndRefusesBadInput() throws Exception {
        JSONObject schema = new JSONObject().put("Ping", new JSONObject());
        WireCodec codec = new WireCodec();
        // The same schema goes into both arguments, so Ping is known whichever of them encode and
        // decode consult.
        codec.setSchemas(schema, schema);

        byte[] bytes = codec.encode("Ping", "{}");
        assertEquals(0, bytes.length);
        assertEquals("{}", codec.decode("Ping", bytes));
        assertEquals(0, codec.encode("Ping", "{\"extra\":1}").length); // a field the schema lacks is left out

        // Each pair is a type name and JSON text: an empty name, empty JSON, a null name, and a
        // name the schema lacks.
        String[][] bad = {{"", "{}"}, {"Ping", ""}, {null, "{}"}, {"Pong", "{}"}};
        for (String[] input : bad) {
            try {
                codec.encode(input[0], input[1]);
                fail(input[0] + " " + input[1]);
            } catch (CodecException expected) {
            }
        }
        try {
            codec.decode("", bytes);
            fail();
        } catch (CodecException expected) {
        }
    }
}
