/*
 * Unit tests for the static helpers of ForexUtils: pip rounding, decimal addition, fractional
 * differences, gzip decoding of frame text and email validation.
 */
package app.nscript.forex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPOutputStream;
import org.junit.Test;

public class ForexUtilsTest {

    @Test
    public void roundsPriceHalfUpAndDownByPipLocation() {
        // With pip location "10", 1.2345 rounds up to 1.2350 and down to 1.2341.
        assertEquals("1.2350", ForexUtils.roundHalfUp("1.2345", "10"));
        assertEquals("1.2341", ForexUtils.roundHalfDown("1.2345", "10"));
        // A non-numeric pip location leaves the price as given.
        assertEquals("1.2345", ForexUtils.roundHalfUp("1.2345", "x"));
        // Unparsable input gives 0 rather than throwing. "100" with 2 added gives 102.
        assertEquals("0", ForexUtils.addDecimal("abc", 1).toString());
        assertEquals("102", ForexUtils.addDecimal("100", 2).toString());
    }

    @Test
    public void fractionalDifferenceCountsUnitsOfLongerFraction() {
        // The difference is counted in units of the last fractional digit: 1.2350 − 1.2345 =
        // 0.0005, which is 5 units.
        assertEquals(5, ForexUtils.fractionalDifference("1.2350", "1.2345"));
    }

    @Test
    public void fractionalDifferenceKeepsWholeUnits() {
        // Whole units count too: 1901.70 − 1900.50 = 1.20, which is 120 hundredths.
        assertEquals(120, ForexUtils.fractionalDifference("1901.70", "1900.50"));
    }

    @Test
    public void gunzipDecodesFrameText() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // A price frame repeated five times gives gzip a longer input to compress.
        String frame = "(EURUSD:1.10000,1.10020,1700000000,1,1.09,1.11)".repeat(5);
        try (GZIPOutputStream gz = new GZIPOutputStream(bytes)) {
            gz.write(frame.getBytes());
        }
        // gunzip must return the exact text that was compressed.
        assertEquals(frame, ForexUtils.gunzip(bytes.toByteArray()));
    }

    @Test
    public void validatesEmail() {
        assertTrue(ForexUtils.isValidEmail("a.b@mail.example"));
        assertFalse(ForexUtils.isValidEmail("a.b@"));
    }
}
