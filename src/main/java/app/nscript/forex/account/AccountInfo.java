package app.nscript.forex.account;

import android.content.Context;


import org.json.JSONObject;

public class AccountInfo {

    String server;
    String login;
    String accountType;
    String userInfoJson;
    String  rawExtra;
    String name;
    String balance;
    String currency;
    String info;
    String displayText;

    public AccountInfo(String server,String type, String login, String user_info, String extra, String m) {
        this.server = server;
        this.accountType = type;
        this.login = login;
        this.userInfoJson = user_info;
        this.rawExtra = extra;
        this.info = m;
    }

    // Cached as "name<>currency<>balance<>displayText" under "server-login"
    private AccountInfo cacheUserInfo(Context context) {
        try {
            JSONObject json = new JSONObject(userInfoJson).getJSONObject("user_info");
            name = json.getString("NAME");
            balance = json.getString("BALANCE");
            currency = json.getString("CURRENCY");
            String stringToStore = name + "<>" + currency + "<>" + balance + "<>";
            if(!info.isEmpty()) {
                app.nscript.forex.account.image.AccountInfo new_ai = new app.nscript.forex.account.image.AccountInfo(info.split("<>"));
                displayText = (new_ai.getLiveFlag().equals("true"))? new_ai.getLiveDescription() : new_ai.getDemoDescription();
                stringToStore += displayText;
            }
            AccountPrefs.putString(context, (server + "-" + login), stringToStore);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    public String getLogin() {
        return login;
    }

    public String getCurrency() { return currency; }

    public String getBalance() { return balance; }

    public String getUserInfoJson() {
        return userInfoJson;
    }

    public String getRawExtra() { return rawExtra; }

    public String getInfo() {
        return this.info;
    }

    public String getName() { return this.name; }

    public String getAccountType() { return this.accountType; }

    public String getDisplayText() {
        return this.displayText;
    }

    public String getServer(){
        return this.server;
    }

    public AccountInfo loadCached(Context context) {
        String key = server + "-" + login;
        String str[] = AccountPrefs.getString2(context, key).split("<>");
        if (str.length > 1) {
            name = str[0];
            currency = str[1];
            try {
                balance = str[2];
            }catch (Exception e){
                e.printStackTrace();
                balance = "";
            }
            if(str.length == 4) {
                displayText = str[3];
            } else {
                displayText = "";
            }
            return this;
        } else {
            return cacheUserInfo(context);
        }
    }

}
