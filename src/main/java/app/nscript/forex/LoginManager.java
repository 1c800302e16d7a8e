package app.nscript.forex;

import android.app.Activity;
import android.content.Context;

import app.imctrades.com.R;

import app.nscript.forex.account.LoginPrefs;
import app.nscript.forex.account.image.AccountInfo;
import app.nscript.operation.LoadingDialog;
import app.nscript.operation.Logger;
import app.nscript.operation.MessageDialog;
import app.nscript.operation.NetworkChecker;

import d.a.a.o;
import d.a.a.p;
import d.a.a.u;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginManager {
    public static boolean firstRequest = false;
    public static o requestQueue;
    private LoginListener listener;
    private Main2Activity activity;
    private String serverType, password, tag = "";
    private boolean showProgress = true;
    private Context context;

    public LoginManager(Activity activity) {
        this.context = activity;
        this.activity = (Main2Activity) activity;
        requestQueue = com.android.volley.toolbox.l.a(activity);
    }

    public LoginManager(Activity activity, LoginListener listener) {
        this(activity);
        this.listener = listener;
    }

    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void loginSaved() {
        String username = LoginPrefs.getLogin(context);
        String password = LoginPrefs.getLoginPasswd(context);
        if (Main2Activity.isLicensedBuild) {
            AccountInfo accountData = ((Main2Activity) context).brokerConfig;
            if (accountData == null) return;

            if (accountData.getAlternateFlag().contains("true")) {
                serverType = accountData.getAlternateServer();
            } else {
                serverType = accountData.getPrimaryServer();
            }

            this.password = accountData.toString();
        }
        sendLoginRequest(username, password);
    }

    public void loginWith(String username, String password) {
        sendLoginRequest(username, password);
    }

    public void loginCustom(String username, String password, String serverType, String data) {
        this.serverType = serverType;
        this.password = data;
        sendLoginRequest(username, password);
    }

    public void sendLoginRequest(String uname, String passwd) {
        Main2Activity.retryCount += 1;

        long[][] clkTimes = Main2Activity.buildChartRanges();
        String URL_POST_RES = "";
        // use the predefined range at the selected index, or the custom range when none matches
        for (int i = 0; i < clkTimes.length; i++) {
            if (LoginPrefs.getTimeTrade(context) == i) {
                if (LoginPrefs.getTimeTrade(context) != 0) {
                    URL_POST_RES = "&TO=" + activity.dateFormatter.format(clkTimes[i][1], "yyyy.MM.dd HH:mm:ss") +
                            "&FROM=" + activity.dateFormatter.format(clkTimes[i][0], "yyyy.MM.dd HH:mm:ss");
                }
                break;
            }

            if (i == clkTimes.length - 1) {
                URL_POST_RES = LoginPrefs.getTimeTradeCustom(context).replaceAll(" ", "%20");
            }
        }

        final String finalURL_POST_RES = URL_POST_RES;
        final String password = passwd;
        final String username = uname;

        // credentials are sent as query parameters and must not alter the query
        String encodedLogin = username;
        String encodedPassword = password;
        try {
            encodedLogin = URLEncoder.encode(username, "UTF-8");
            encodedPassword = URLEncoder.encode(password, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        final Context ctx = activity.getAppContext();

        final LoadingDialog dialog = new LoadingDialog(ctx);
        if (showProgress)
            dialog.show();

        final String url = (Main2Activity.isLicensedBuild ? TerminalConfig.getQ2UrlForLicense(serverType) : TerminalConfig.getQ2Url()) +
                "app_package_name=" + Main2Activity.packageName + "&app_version=" + Main2Activity.versionName + "&login=" + encodedLogin +
                "&password=" + encodedPassword + "&" + TerminalConfig.buildRequestId() +
                (firstRequest ? "&type=first" : "&type=second") + finalURL_POST_RES;

        firstRequest = false;

        d.a.a.n<String> stringRequest = new com.android.volley.toolbox.k(0, url, new p.b_2<String>() {
            @Override
            public void a(String response) {

                if (dialog != null) {
                    dialog.dismiss();
                }

                if (!tag.equalsIgnoreCase(Main2Activity.requestToken)) return;

                JSONObject object = null;
                try {
                    object = new JSONObject(response);

                    if (object.has("Version")) {
                        if (listener != null)
                            listener.onVersionReceived(object.getString("Version"));
                    }

                    if (object.getBoolean("staus")) {
                        JSONObject userInfo = object.getJSONObject("user_info");

                        LoginPrefs.setAccountType(ctx, userInfo.getString("GROUP"));
                        LoginPrefs.setBalance(ctx, userInfo.getString("BALANCE"));
                        LoginPrefs.setLeverage(ctx, userInfo.getString("LEVERAGE"));
                        LoginPrefs.setEmail(ctx, userInfo.getString("EMAIL"));
                        LoginPrefs.setPhone(ctx, userInfo.getString("PHONE"));
                        LoginPrefs.setLogin(ctx, userInfo.getString("LOGIN"));

                        LoginPrefs.saveLoginSession(ctx, username, password, new Integer(Main2Activity.loginId).toString(), -99, response,
                                Main2Activity.isLicensedBuild ? LoginManager.this.password : "");

                        Main2Activity.currency = "CURRENCY";
                        if (Main2Activity.isLicensedBuild) {
                            ((Main2Activity) ctx).brokerConfig = new AccountInfo(LoginManager.this.password.split("<>"));
                        }

                        JSONObject socket = object.getJSONObject("socket");
                        LoginPrefs.setSecureSocket(ctx, socket.getBoolean("secure_socket"));
                        LoginPrefs.setSocketIp(ctx, socket.getString("socket"));
                        LoginPrefs.setSocketPort(ctx, socket.getString("port"));
                    } else {

                        if (!object.getString("message").contains("error")) {
                            new MessageDialog(ctx, object.getString("message"), 1);
                        }
                    }

                    if (listener != null) {
                        listener.onLoginStatus(object.getBoolean("staus"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }

                try {
                    activity.isLoggingIn = false;
                    listener.onLoginComplete(new QuoteKey(username, password, Main2Activity.loginId, object.getBoolean("staus"), Main2Activity.isLicensedBuild ? LoginManager.this.password : ""));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new p.a_2() {
            @Override
            public void a(u error) {
                Logger.log("vool", "");
                if (dialog != null)
                    dialog.dismiss();

                NetworkChecker networkChecker = new NetworkChecker(ctx, false);
                if (networkChecker.isConnected()) {
                    try {
                        activity.isLoggingIn = false;
                        activity.showNoConnection(ctx.getString(R.string.msg_err_con_server));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        stringRequest.M(activity.requestPolicy);
        stringRequest.O(false);
        stringRequest.P(this);
        requestQueue.a(stringRequest);
    }

    public interface LoginListener {

        public void onLoginStatus(boolean status);

        public void onVersionReceived(String version);

        public void onLoginComplete(QuoteKey key);
    }
}
