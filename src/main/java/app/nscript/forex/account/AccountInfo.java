/*
 * Holds one trading account's login, password, type and raw server JSON, plus display details
 * derived from them: name, currency, balance and a broker description. loadCached reads these
 * details from AccountPrefs under the key "login-accountType". When the stored value splits into
 * fewer than two "<>" parts, it parses userInfoJson through cacheUserInfo and writes the result
 * back under the same key. Until loadCached runs, the derived fields stay null.
 */
package app.nscript.forex.account;

import android.content.Context;


import org.json.JSONObject;

public class AccountInfo {

    String login;
    String accountType;
    String password;
    String userInfoJson;
    String  symbolConfig;
    String name;
    String balance;
    String currency;
    String info;
    String displayText;

    public AccountInfo(String login, String password, String accountType, String userInfoJson, String symbolConfig, String info) {
        this.login = login;
        this.password = password;
        this.accountType = accountType;
        this.userInfoJson = userInfoJson;
        this.symbolConfig = symbolConfig;
        this.info = info;
    }

    // Cached as "name<>currency<>balance<>displayText" under "login-accountType"
    private AccountInfo cacheUserInfo(Context context) {
        try {
            // Bad JSON, or a missing user_info, NAME, BALANCE or CURRENCY key, throws into the
            // catch below. Nothing is then stored, and the fields not yet read stay unset.
            JSONObject json = new JSONObject(userInfoJson).getJSONObject("user_info");
            name = json.getString("NAME");
            balance = json.getString("BALANCE");
            currency = json.getString("CURRENCY");
            String stringToStore = name + "<>" + currency + "<>" + balance + "<>";
            if(!info.isEmpty()) {
                app.nscript.forex.account.image.AccountInfo broker = new app.nscript.forex.account.image.AccountInfo(info.split("<>"));
                // info is a broker record split on "<>". A live flag of exactly "true" picks the
                // live description, and any other value picks the demo one.
                displayText = (broker.getLiveFlag().equals("true"))? broker.getLiveDescription() : broker.getDemoDescription();
                stringToStore += displayText;
            }
            AccountPrefs.putString(context, (login + "-" + accountType), stringToStore);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    public String getAccountType() {
        return accountType;
    }

    public String getCurrency() { return currency; }

    public String getBalance() { return balance; }

    public String getUserInfoJson() {
        return userInfoJson;
    }

    public String getSymbolConfig() { return symbolConfig; }

    public String getInfo() {
        return this.info;
    }

    public String getName() { return this.name; }

    public String getPassword() { return this.password; }

    public String getDisplayText() {
        return this.displayText;
    }

    public String getLogin(){
        return this.login;
    }

    public AccountInfo loadCached(Context context) {
        String key = login + "-" + accountType;
        // Java's split drops trailing empty strings, so "Ann<>USD<>100<>" gives three parts and
        // displayText becomes "". A value with no "<>" gives one part and forces a rebuild from
        // the JSON.
        String[] parts = AccountPrefs.getString(context, key).split("<>");
        if (parts.length > 1) {
            name = parts[0];
            currency = parts[1];
            try {
                balance = parts[2];
            }catch (Exception e){
                e.printStackTrace();
                balance = "";
            }
            if(parts.length == 4) {
                displayText = parts[3];
            } else {
                displayText = "";
            }
            return this;
        } else {
            return cacheUserInfo(context);
        }
    }

}
