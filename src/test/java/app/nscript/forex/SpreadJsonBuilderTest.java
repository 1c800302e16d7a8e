/*
 * Tests SpreadJsonBuilder, which turns a login answer's "spreads" into a flat map of symbol
 * objects next to "staus" and "user_info".
 */
package app.nscript.forex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.Locale;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

public class SpreadJsonBuilderTest {

    /**
     * Builds an answer with one Forex category holding one EURUSD symbol, plus a non-object
     * "Other" entry. ext is the symbol's last element, a comma-separated list whose length the
     * tests vary.
     */
    private static String login(String ext) {
        return "{\"staus\":true,\"user_info\":{\"LOGIN\":\"1001\"},\"spreads\":{\"Forex\":{\"spread\":\"20,0,0,0,0,1\","
                + "\"sym\":[[\"EURUSD\",\"\",\"Euro vs Dollar\",\"1.1|1.10020|1700000000|0|1|5000|1|5\","
                + "\"USD,100000,1000,0,0,0.00001,1,100,0,0,0\",\"" + ext + "\"]]},\"Other\":5}}";
    }

    @Test
    public void convertsLoginAnswerToSymbolMap() throws JSONException {
        // The map copies price, limit, spread and ext fields into named keys.
        JSONObject out = new JSONObject(SpreadJsonBuilder.buildSpreadsJson(login("0,15,0,0,30,0,10")));
        assertEquals(true, out.getBoolean("staus"));
        assertEquals("1001", out.getJSONObject("user_info").getString("LOGIN"));
        JSONObject eur = out.getJSONObject("EURUSD");
        assertEquals("1.10000", eur.getString("bid"));
        assertEquals("0.01", eur.getString("min"));
        assertEquals("50.0", eur.getString("max"));
        assertEquals("20", eur.getString("spread"));
        assertEquals("1", eur.getString("order_symbol_enable"));
        assertEquals("30", eur.getString("CREDIT"));
        assertEquals("10", eur.getString("FREEZE"));
        assertEquals("15", eur.getString("pending_order_types"));
        // The three keys are "staus", "user_info" and EURUSD; the non-object "Other" category adds
        // nothing.
        assertEquals(3, out.length());
    }

    @Test
    public void writesBidAndAskWithPointInCommaLocale() throws JSONException {
        Locale saved = Locale.getDefault();
        // The German locale uses a comma as decimal separator; bid and ask must still be written
        // with a point.
        Locale.setDefault(Locale.GERMANY);
        try {
            JSONObject eur = new JSONObject(SpreadJsonBuilder.buildSpreadsJson(login("0,15,0,0,30,0,10")))
                    .getJSONObject("EURUSD");
            assertEquals("1.10000", eur.getString("bid"));
            assertEquals("1.10020", eur.getString("ask"));
        } finally {
            // Restored in finally so a failed assertion does not leave later tests in the German
            // locale.
            Locale.setDefault(saved);
        }
    }

    @Test
    public void refusesIncompleteSymbol() {
        // An ext with only three fields is refused with JSONException instead of being read with
        // defaults.
        assertThrows(JSONException.class, () -> SpreadJsonBuilder.buildSpreadsJson(login("0,15,0")));
    }

    @Test
    public void splitPipeFieldsRepeatsLastField() {
        // "a|b" yields at least eight fields, with the last given field repeated to fill the rest.
        String[] f = SpreadJsonBuilder.splitPipeFields("a|b");
        assertEquals("a", f[0]);
        assertEquals("b", f[7]);
    }
}
