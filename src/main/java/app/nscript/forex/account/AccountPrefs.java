/*
 * Stores and reads string values in a private preferences file of its own, apart from the login
 * preferences file, and each write commits synchronously before returning.
 */
package app.nscript.forex.account;

import android.content.Context;
import android.content.SharedPreferences;

public class AccountPrefs {
    private static final String ACCOUNT_PREFS = "app.forex.in.account";

    public static void putString(Context context, final String key, final String value) {
        SharedPreferences prefs = context.getSharedPreferences(ACCOUNT_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static String getString(Context context, final String key) {
        SharedPreferences prefs = context.getSharedPreferences(ACCOUNT_PREFS, Context.MODE_PRIVATE);
        // A key that was never written reads as an empty string.
        return prefs.getString(key, "");
    }
}
