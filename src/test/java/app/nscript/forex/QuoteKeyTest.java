/*
 * Checks that QuoteKey equality and hashing depend only on its first three arguments.
 */
package app.nscript.forex;

import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;
import org.junit.Test;

public class QuoteKeyTest {

    @Test
    public void equalKeysAreFoundInHashSet() {
        Set<QuoteKey> keys = new HashSet<>();
        keys.add(new QuoteKey("1001", "demo123", 5, true, ""));
        // The fourth and fifth arguments differ yet the key is found, so equals and hashCode must
        // ignore them.
        assertTrue(keys.contains(new QuoteKey("1001", "demo123", 5, false, "x")));
    }
}
