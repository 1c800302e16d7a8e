/*
 * Rebuilds a JSON response as a flat JSON string holding the "staus" flag, an optional "user_info"
 * object and one member per symbol, keyed by symbol name. buildSpreadsJson walks the categories
 * under "spreads". For each object-valued category, buildGroupJson takes its "sym" array and
 * comma-separated "spread" string. buildSymbolsJson then parses that string into integers once per
 * group and calls buildSymbolJson for every symbol row with the same array. Text is built by
 * concatenation, with each piece ending in a comma that is trimmed once at the end.
 */
package app.nscript.forex;

import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpreadJsonBuilder {

    public static String buildSpreadsJson(String input) throws JSONException {
        JSONObject json = new JSONObject(input);
        String output = "";

        // The key is read and written as "staus"; getBoolean throws JSONException if it is missing
        // or not a boolean.
        output += "{\"staus\":" + json.getBoolean("staus") + ",";

        if (json.has("user_info")) {
            output += "\"user_info\":" + json.getJSONObject("user_info").toString() + ",";
        }
        JSONObject spreads = json.getJSONObject("spreads");
        Iterator<String> catIterator = spreads.keys();

        while (catIterator.hasNext()) {
            String category = catIterator.next();

            // Categories whose value is not a JSON object are skipped without adding anything.
            if (spreads.get(category) instanceof JSONObject) {
                output += buildGroupJson(category, spreads);
            }
        }

        // Every appended piece ends in a comma, the staus line included, so this always removes
        // exactly the final one before closing the object.
        if (output.charAt(output.length() - 1) == ',')
            output = output.substring(0, output.length() - 1);
        output = output + "}";
        return output;
    }

    /**
     * Reads a symbol row by position: 0 name, 2 description, 3 a '|' quote string, 4 a
     * comma-separated spec list, 5 a comma-separated extension list; from the group spreads it
     * uses index 0 as spread and 5 as order enable. The min, max and step quote fields are
     * integers divided by 100, so 150 becomes "1.5".
     */
    private static String buildSymbolJson(JSONArray sym, int[] spreads)
            throws JSONException {
        String output = "";
        // pending types 字段
        String[] symbol_ext = sym.getString(5).split(",");
        String name = sym.getString(0);
        String quote = sym.getString(3);
        String quote_arr[] = splitPipeFields(quote);

        String spec = sym.getString(4);
        String spec_arr[] = spec.split(",");

        // These lengths cover the highest indexes read below (ext 6, spec 10, spreads 5);
        // quote_arr needs no check because splitPipeFields always returns 8 entries.
        if (symbol_ext.length < 7 || spec_arr.length < 11 || spreads.length < 6) {
            throw new JSONException("Incomplete symbol data");
        }

        output += JSONObject.quote(name) + ": {";
        output += "\"name\": " + JSONObject.quote(name) + ",";
        output += "\"description\": " + JSONObject.quote(sym.getString(2)) + ",";
        output += "\"spread\": " + "\"" + spreads[0] + "\"" + ",";
        output += "\"order_symbol_enable\": " + "\"" + spreads[5] + "\"" + ",";
        //spec
        output += "\"pcurrency\": " + JSONObject.quote(spec_arr[0]) + ",";
        output += "\"contract_size\": " + JSONObject.quote(spec_arr[1]) + ",";
        output += "\"initial_margin\": " + JSONObject.quote(spec_arr[2]) + ",";
        output += "\"maintenance\": " + JSONObject.quote(spec_arr[3]) + ",";
        output += "\"hedged\": " + JSONObject.quote(spec_arr[4]) + ",";
        output += "\"tick_size\": " + JSONObject.quote(spec_arr[5]) + ",";
        output += "\"tick_price\": " + JSONObject.quote(spec_arr[6]) + ",";
        output += "\"percentage\": " + JSONObject.quote(spec_arr[7]) + ",";
        output += "\"margin_calculation\": " + JSONObject.quote(spec_arr[8]) + ",";
        output += "\"profit_calculation\": " + JSONObject.quote(spec_arr[9]) + ",";
        output += "\"margin_mode\": " + JSONObject.quote(spec_arr[10]) + ",";

        //quote_bid
        int digit = Integer.parseInt(quote_arr[7]);
        // Quote field 7 sets the decimal places for bid and ask, so digit 5 with bid 1.2 gives
        // "1.20000"; Locale.ENGLISH keeps the separator a dot.
        Double bid = Double.parseDouble(quote_arr[0]);
        output += "\"bid\": " + "\"" + String.format(Locale.ENGLISH, "%." + digit + "f", bid) + "\"" + ",";
        Double ask = Double.parseDouble(quote_arr[1]);
        output += "\"ask\": " + "\"" + String.format(Locale.ENGLISH, "%." + digit + "f", ask) + "\"" + ",";
        //time
        output += "\"time\": " + JSONObject.quote(quote_arr[2]) + ",";
        //hl
        output += "\"hl\": " + JSONObject.quote(quote_arr[3]) + ",";
        //min
        output += "\"min\": " + "\"" + ((double) Integer.parseInt(quote_arr[4]) / 100.0) + "\"" + ",";
        //max
        output += "\"max\": " + "\"" + ((double) Integer.parseInt(quote_arr[5]) / 100.0) + "\"" + ",";
        //step
        output += "\"step\": " + "\"" + ((double) Integer.parseInt(quote_arr[6]) / 100.0) + "\"" + ",";
        //digit
        output += "\"digit\": " + JSONObject.quote(quote_arr[7]) + ",";

        //freeze
        output += "\"FREEZE\": " + JSONObject.quote(symbol_ext[6]) + ",";
        // The last member closes the symbol object with "}" instead of a comma.
        output += "\"CREDIT\": " + JSONObject.quote(symbol_ext[4]) + ",";
        //pending order type
        output += "\"pending_order_types\": " + JSONObject.quote(symbol_ext[1]) + "}";
        return output;
    }

    private static String buildGroupJson(String category, JSONObject spreads)
            throws JSONException {
        String output = "";
        // The category must hold a "sym" array and a "spread" string, otherwise JSONException is
        // thrown.
        JSONObject nameSpreads = spreads.getJSONObject(category);
        JSONArray sym = nameSpreads.getJSONArray("sym");
        String symspread = nameSpreads.getString("spread");
        output += buildSymbolsJson(sym, symspread);

        return output;
    }

    private static String buildSymbolsJson(JSONArray sym, String symspread)
            throws JSONException {
        String output = "";
        int symLength = sym.length();

        // The split keeps spaces, so "12, 3" makes Integer.parseInt fail on " 3" with
        // NumberFormatException.
        String[] arrayStr = symspread.split(",");
        int[] arrayInt = new int[arrayStr.length];
        for (int i = 0; i < arrayStr.length; i++) {
            arrayInt[i] = Integer.parseInt(arrayStr[i]);
        }

        for (int i = 0; i < symLength; i++) {
            output += buildSymbolJson(sym.getJSONArray(i), arrayInt) + ",";
        }

        return output;
    }

    // Splits a '|'-separated quote string into its first 8 fields
    public static String[] splitPipeFields(String data) {
        // Extra fields past the eighth are ignored, and missing ones repeat the last field:
        // "1.1|1.2" gives "1.1" then seven copies of "1.2", and "a|" gives "a" then seven empty
        // strings.
        String[] fields = new String[8];
        int index = data.indexOf("|");
        for (int i = 0; i < 8; i++) {
            if (index >= 0)
                fields[i] = data.substring(0, index);
            else
                fields[i] = data.substring(0);
            // Steps past the '|'; when none was found index becomes 0, so substring leaves data
            // unchanged and the next pass copies it again.
            index++;
            data = data.substring(index);
            index = data.indexOf("|");
        }
        return fields;
    }
}
