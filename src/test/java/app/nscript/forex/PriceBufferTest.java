/*
 * Checks that PriceBuffer keeps its seed values at index 0 and appends each pushed high or low
 * after them.
 */
package app.nscript.forex;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PriceBufferTest {

    @Test
    public void pushKeepsEarlierHighsAndLows() {
        PriceBuffer buffer = new PriceBuffer(1.2, 1.1);
        // The constructor seeds index 0; each push is expected at the next index, leaving the
        // earlier value in place.
        buffer.pushHigh(1.3);
        buffer.pushLow(1.0);
        assertEquals(1.2, buffer.getHighs()[0], 0);
        assertEquals(1.3, buffer.getHighs()[1], 0);
        assertEquals(1.1, buffer.getLows()[0], 0);
        assertEquals(1.0, buffer.getLows()[1], 0);
    }
}
