/*
 * Checks that DateFormatter reads timestamps as seconds, formats them in UTC, and URL-encodes the
 * result on request.
 */
package app.nscript.operation;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DateFormatterTest {

    @Test
    public void formatsSecondsInUtc() {
        DateFormatter f = new DateFormatter();
        assertEquals("2016.03.24 11:57:19", f.formatTimestamp(1458820639L, "yyyy.MM.dd HH:mm:ss"));
        // In the encoded form, the space becomes "+" and each colon becomes "%3A".
        assertEquals("2016.03.24+11%3A57%3A19", f.formatTimestampUrlEncoded(1458820639L, "yyyy.MM.dd HH:mm:ss"));
    }
}
