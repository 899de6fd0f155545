/*
 * Checks the Gson that GsonFactory.createGsonBuilder builds: byte arrays as Base64, dates as UTC
 * ISO-8601 with milliseconds, and @Expose applied per direction while unannotated fields are still
 * written and read.
 */
package app.gson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class GsonFactoryTest {
    static class Payload {
        byte[] data;
        Date when;
        /**
         * Read from JSON but never written.
         */
        @Expose(serialize = false)
        String inbound;
        /**
         * Written to JSON but never read back.
         */
        @Expose(deserialize = false)
        String outbound;
    }

    @Test
    public void writesBytesAsBase64DatesInUtcAndHonoursExpose() {
        Gson gson = GsonFactory.createGsonBuilder().create();
        Payload payload = new Payload();
        payload.data = new byte[] { 1, 2, 3, 4 };
        // One day plus 1 ms after the epoch, which is 1970-01-02T00:00:00.001Z.
        payload.when = new Date(86400000L + 1);
        payload.inbound = "not sent";
        payload.outbound = "sent";

        // The bytes 1, 2, 3, 4 encode to AQIDBA==, and inbound is left out of the output.
        assertEquals("{\"data\":\"AQIDBA==\",\"when\":\"1970-01-02T00:00:00.001Z\",\"outbound\":\"sent\"}", gson.toJson(payload));

        Payload read = gson.fromJson("{\"data\":\"AQIDBA==\",\"when\":\"1970-01-02T00:00:00.001Z\",\"inbound\":\"in\",\"outbound\":\"out\"}", Payload.class);
        assertEquals(4, read.data[3]);
        assertEquals(86400001L, read.when.getTime());
        assertEquals("in", read.inbound);
        // The "out" value in the input is ignored, so the field stays null.
        assertNull(read.outbound);
    }
}
