/*
 * Keeps UI and account settings in the private SharedPreferences file "app.nscript.forex". Every
 * setter writes synchronously with commit, and every getter returns a fixed fallback when the
 * Context is null. Symbol, default-symbol and currency values are stored per account under
 * "<account type><><login>" from LoginPrefs, so switching accounts changes which values are read.
 * SYMBOLS holds a JSON object that maps that key to a comma-separated list, and getSymbolsList
 * falls back to DEF_SYMBOLS when no list is saved. Each method that changes either value reloads
 * Main2Activity.symbolList afterwards.
 */
package app.nscript.forex;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

import app.nscript.forex.account.LoginPrefs;
import app.nscript.operation.Logger;

public class PrefStore {

    /**
     * Appends pair to the current account's list unless it is already there. With a stored list of
     * "EURUSD,GBPUSD", adding "USDJPY" gives "EURUSD,GBPUSD,USDJPY", and adding "GBPUSD" leaves
     * the list unchanged.
     */
    public static void addSymbol(Context ctx, String pair) {
        if (ctx == null) {
            return;
        }
        String symbolList = getSymbolsJson(ctx);
        // symbol lists are stored per account as "<account type><><login>"
        String key = LoginPrefs.getAccntType(ctx) + "<>" + LoginPrefs.getLogin(ctx);
        try {
            JSONObject obj = new JSONObject();
            // Without any SYMBOLS value a fresh JSON object is started; when one exists, other
            // accounts' lists in it are kept.
            if (symbolList != null) {
                obj = new JSONObject(symbolList);
            }
            // When this account has no entry, the stored list becomes pair alone; the default
            // symbols are not merged in.
            if (obj.has(key)) {
                String stringExtra = obj.getString(key);
                // Wrapping both sides in commas matches whole entries only, so "USD" is not found
                // inside "EURUSD,GBPUSD".
                if (!("," + stringExtra + ",").contains("," + pair + ",")) {
                    // An empty stored list is replaced by pair itself, which avoids a leading
                    // comma.
                    if (!stringExtra.isEmpty()) {
                        pair = stringExtra + "," + pair;
                    }
                } else {
                    pair = stringExtra;
                }
            }
            obj.put(key, pair);
            SharedPreferences.Editor editor = ctx.getSharedPreferences("app.nscript.forex", Context.MODE_PRIVATE).edit();
            editor.putString("SYMBOLS", obj.toString());
            editor.commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // Built from what was just committed; an empty list gives a one-element list holding
            // an empty string.
            Main2Activity.symbolList = Arrays.asList(getSymbolsList(ctx).split(","));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The new text is appended to the trimmed current value.
     */
    public static void appendChartInit(Context ctx, String s) {
        if (ctx == null) {
            return;
        }
        SharedPreferences.Editor editor = ctx.getSharedPreferences("app.nscript.forex", Context.MODE_PRIVATE).edit();
        editor.putString("CHART_INIT", getChartInit(ctx) + s);
        editor.commit();
    }

    public static void setPipList(Context ctx, String s) {
        if (ctx == null) {
            return;
        }
        SharedPreferences.Editor editor = ctx.getSharedPreferences("app.nscript.forex", Context.MODE_PRIVATE).edit();
        editor.putString("PIPList", s);
        editor.commit();
    }

    public static void setCandleType(Context ctx, int i) {
        if (ctx == null) {
            return;
        }
        SharedPreferences.Editor editor = ctx.getSharedPreferences("app.nscript.forex", Context.MODE_PRIVATE).edit();
        editor.putInt("CANDLETYPE", i);
        editor.commit();
    }

    /**
     * Removes five time and chart keys in one commit; afterwards getStartTime returns -99 and
     * getCandleType returns 0. Returns the commit result, or false when the Context is null.
     */
    public static boolean clearTimeSettings(Context ctx) {
        if (ctx == null) {
            return false;
        }
        SharedPreferences.Editor editor = ctx.getSharedPreferences("app.nscript.forex", Context.MODE_PRIVATE).edit();
        editor.remove("TIME_INTERVAL");
        editor.remove("INTERNALCLOCK");
        editor.remove("STARTTIME");
        editor.remove("CANDLETYPE");
        editor.remove("FIRST_TIME");
        return editor.commit();
    }

    public static void clearChartInit(Context ctx) {
        if (ctx == null) {
            return;
        }
        SharedPreferences.Editor editor = ctx.getSharedPreferences("app.nscript.forex", Context.MODE_PRIVATE).edit();
        editor.putString("CHART_INIT", "");
        editor.commit();
    }

    public static String getCurrencyType(Context ctx) {
        if (ctx == null) {
            return "";
        }
        String text = "";
        String key = LoginPrefs.getAccntType(ctx) + "<>" + LoginPrefs.getLogin(ctx);
        SharedPreferences prefs = ctx.getSharedPreferences("app.nscript.forex", Context.MODE_PRIVATE);
        try {
            // The fallback is the first default symbol: "EURUSD<>GBPUSD" gives "EURUSD", and empty
            // defaults give an empty string.
            text = getDefSymbols(ctx).split("<>")[0];
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A currency saved for this account wins over the default-symbol fallback.
        return prefs.getString("CURRENCYTYPE_" + key, text);
    }

    public static String getDisplaySymbols(Context ctx) {
        if (ctx == null) {
            return "";
        }
        return ctx.getSharedPreferences("app.nscript.forex", Context.MODE_PRIVATE).getString("DISYMBOLS", "").trim();
    }

    public static int getColor(Context ctx) {
        if (ctx == null) {
            return 0;
        }
        // Returns -1 when no color was saved, but 0 when the Context is null.
        return ctx.getSharedPreferences("app.nscript.forex", Context.MODE_PRIVATE).getInt("COLOR", -1);
    }

    public static String getDefSymbols(Context ctx) {
        if (ctx == null) {
            return "";
        }
        String key = LoginPrefs.getAccntType(ctx) + "<>" + LoginPrefs.getLogin(ctx);
        // Defaults are a "<>"-separated string per account, empty when unset.
        return ctx.getSharedPreferences("app.nscript.forex", Context.MODE_PRIVATE).getString("DEF_SYMBOLS_" + key, "");
    }

    public static long getStartTime(Context ctx) {
        if (ctx == null) {
            return 0;
        }
        SharedPreferences sp = ctx.getSharedPreferences("app.nscript.forex", Context.MODE_PRIVATE);
        // -99 marks an unset start time; the value is logged before it is returned.
        Logger.log("SharedPro", "= " + sp.getLong("STARTTIME", -99));
        return sp.getLong("STARTTIME", -99);
    }

    public static String getSymbolsList(Context ctx) {
        String strToken = "";
        if (ctx == null) {
            return "";
        }
        String key = LoginPrefs.getAccntType(ctx) + "<>" + LoginPrefs.getLogin(ctx);
        SharedPreferences prefs = ctx.getSharedPreferences("app.nscript.forex", Context.MODE_PRIVATE);
        // The defaults are converted from "<>" to comma separators, so "EURUSD<>GBPUSD" becomes
        // "EURUSD,GBPUSD"; this is only the fallback.
        String[] defSymbols = getDefSymbols(ctx).split("<>");
        for (int i = 0; i < defSymbols.length; i++) {
            strToken = strToken + defSymbols[i] + ",";
        }
        // Removes the trailing comma the loop adds; empty defaults end up as an empty string.
        if (strToken.length() > 0) {
            strToken = strToken.substring(0, strToken.length() - 1);
        }
        String symbolList = prefs.getString("SYMBOLS", null);
        if (symbolList != null) {
            try {
                JSONObject obj = new JSONObject(symbolList);
                // A saved list for this account overrides the defaults, even when it is empty;
                // unparseable SYMBOLS text leaves the defaults in place.
                if (obj.has(key)) {
                    strToken = obj.getString(key);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return strToken;
    }

    public static int getCandleType(Context ctx) {
        if (ctx == null) {
            return 0;
        }
        return ctx.getSharedPreferences("app.nscript.forex", Context.MODE_PRIVATE).getInt("CANDLETYPE", 0);
    }

    public static String getChartInit(Context ctx) {
        if (ctx == null) {
            return "";
        }
        return ctx.getSharedPreferences("app.nscript.forex", Context.MODE_PRIVATE).getString("CHART_INIT", "").trim();
    }

    public static String getPipList(Context ctx) {
        if (ctx == null) {
            return "";
        }
        return ctx.getSharedPreferences("app.nscript.forex", Context.MODE_PRIVATE).getString("PIPList", "");
    }

    public static void setColor(Context ctx, int i) {
        if (ctx == null) {
            return;
        }
        SharedPreferences.Editor editor = ctx.getSharedPreferences("app.nscript.forex", Context.MODE_PRIVATE).edit();
        editor.putInt("COLOR", i);
        editor.commit();
    }

    public static void setCurrencyType(Context ctx, String s) {
        if (ctx == null) {
            return;
        }
        String key = LoginPrefs.getAccntType(ctx) + "<>" + LoginPrefs.getLogin(ctx);
        SharedPreferences.Editor editor = ctx.getSharedPreferences("app.nscript.forex", Context.MODE_PRIVATE).edit();
        editor.putString("CURRENCYTYPE_" + key, s);
        editor.commit();
    }

    public static void setDisplaySymbolsCount(Context ctx, String s) {
        if (ctx == null) {
            return;
        }
        SharedPreferences.Editor editor = ctx.getSharedPreferences("app.nscript.forex", Context.MODE_PRIVATE).edit();
        editor.putString("DISYMBOLS_COUNT", s);
        editor.commit();
    }

    /**
     * Reloads Main2Activity.symbolList, though a saved SYMBOLS list for the account still takes
     * priority over the new defaults.
     */
    public static void setDefSymbols(Context ctx, String s) {
        if (ctx == null) {
            return;
        }
        String key = LoginPrefs.getAccntType(ctx) + "<>" + LoginPrefs.getLogin(ctx);
        SharedPreferences.Editor editor = ctx.getSharedPreferences("app.nscript.forex", Context.MODE_PRIVATE).edit();
        editor.putString("DEF_SYMBOLS_" + key, s);
        editor.commit();
        try {
            Main2Activity.symbolList = Arrays.asList(getSymbolsList(ctx).split(","));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static long getRestoreOrder(Context ctx) {
        if (ctx == null) {
            return 0;
        }
        return ctx.getSharedPreferences("app.nscript.forex", Context.MODE_PRIVATE).getLong("RESTORE_ORDER", 0);
    }

    public static void setRestoreKey(Context ctx, String s) {
        if (ctx == null) {
            return;
        }
        SharedPreferences.Editor editor = ctx.getSharedPreferences("app.nscript.forex", Context.MODE_PRIVATE).edit();
        editor.putString("RESTORE_KEY", s);
        editor.commit();
    }

    public static void setRestoreOrder(Context ctx, long i) {
        if (ctx == null) {
            return;
        }
        SharedPreferences.Editor editor = ctx.getSharedPreferences("app.nscript.forex", Context.MODE_PRIVATE).edit();
        editor.putLong("RESTORE_ORDER", i);
        editor.commit();
    }

    public static void setRestoreState(Context ctx, boolean b) {
        if (ctx == null) {
            return;
        }
        SharedPreferences.Editor editor = ctx.getSharedPreferences("app.nscript.forex", Context.MODE_PRIVATE).edit();
        editor.putBoolean("RESTORE_STATE", b);
        editor.commit();
    }

    public static void setRestoreStateInt(Context ctx, int i) {
        if (ctx == null) {
            return;
        }
        SharedPreferences.Editor editor = ctx.getSharedPreferences("app.nscript.forex", Context.MODE_PRIVATE).edit();
        editor.putInt("RESTORE_STATE_INT", i);
        editor.commit();
    }

    public static void setTradeHeight(Context ctx, int i) {
        if (ctx == null) {
            return;
        }
        SharedPreferences.Editor editor = ctx.getSharedPreferences("app.nscript.forex", Context.MODE_PRIVATE).edit();
        editor.putInt("TRADE_HEIGHT", i);
        editor.commit();
    }

    public static void setTradeOpen(Context ctx, boolean bool) {
        if (ctx == null) {
            return;
        }
        SharedPreferences.Editor editor = ctx.getSharedPreferences("app.nscript.forex", Context.MODE_PRIVATE).edit();
        editor.putBoolean("TRADE_OPEN", bool);
        editor.commit();
    }

    public static String getRestoreKey(Context ctx) {
        if (ctx == null) {
            return "";
        }
        return ctx.getSharedPreferences("app.nscript.forex", Context.MODE_PRIVATE).getString("RESTORE_KEY", "").trim();
    }

    public static boolean getRestoreState(Context ctx) {
        if (ctx == null) {
            return false;
        }
        return ctx.getSharedPreferences("app.nscript.forex", Context.MODE_PRIVATE).getBoolean("RESTORE_STATE", false);
    }

    public static int getRestoreStateInt(Context ctx) {
        if (ctx == null) {
            return 0;
        }
        // Returns -1 when unset, but 0 when the Context is null.
        return ctx.getSharedPreferences("app.nscript.forex", Context.MODE_PRIVATE).getInt("RESTORE_STATE_INT", -1);
    }

    public static int getTradeHeight(Context ctx) {
        if (ctx == null) {
            return 0;
        }
        return ctx.getSharedPreferences("app.nscript.forex", Context.MODE_PRIVATE).getInt("TRADE_HEIGHT", 0);
    }

    public static boolean isTradeOpen(Context ctx) {
        if (ctx == null) {
            // The trade panel counts as open both when the value is unset and when the Context is
            // null.
            return true;
        }
        return ctx.getSharedPreferences("app.nscript.forex", Context.MODE_PRIVATE).getBoolean("TRADE_OPEN", true);
    }

    /**
     * Returns null rather than "" when nothing is stored; callers test for null to start a fresh
     * JSON object.
     */
    private static String getSymbolsJson(Context ctx) {
        if (ctx == null) {
            return "";
        }
        return ctx.getSharedPreferences("app.nscript.forex", Context.MODE_PRIVATE).getString("SYMBOLS", null);
    }

    /**
     * Replaces the current account's whole list with s. If the stored JSON cannot be parsed, the
     * exception is swallowed and nothing is written, but symbolList is still reloaded.
     */
    public static void setSymbols(Context ctx, String s) {
        if (ctx == null) {
            return;
        }
        SharedPreferences.Editor editor = ctx.getSharedPreferences("app.nscript.forex", Context.MODE_PRIVATE).edit();
        String key = LoginPrefs.getAccntType(ctx) + "<>" + LoginPrefs.getLogin(ctx);
        String symbolList = getSymbolsJson(ctx);
        try {
            JSONObject obj = new JSONObject();
            if (symbolList != null) {
                obj = new JSONObject(symbolList);
            }
            obj.put(key, s);
            editor.putString("SYMBOLS", obj.toString());
            editor.commit();
        } catch (Exception e) {
        }
        try {
            Main2Activity.symbolList = Arrays.asList(getSymbolsList(ctx).split(","));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
