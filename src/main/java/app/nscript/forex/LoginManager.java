/*
 * Sends a login request through one Volley queue shared by all instances and reports the outcome
 * to an optional LoginListener. loginSaved and loginCustom first set serverType and the account
 * data field, while loginWith goes straight to sendLoginRequest. That method builds a URL holding
 * the login, a request id, a first/second flag and an optional chart time range, and posts the
 * password in the body. A reply whose tag still matches Main2Activity.requestToken has its
 * account, session and socket details written to LoginPrefs before the listener hears of it. A
 * failed request shows a no-connection message.
 */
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

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginManager {
    /**
     * When true, the next request is sent with type=first; sendLoginRequest clears it as soon as
     * the URL is built, so only one request carries that flag.
     */
    public static boolean firstRequest = false;
    /**
     * Shared by every LoginManager: the first constructor call creates it from its activity, and
     * later instances reuse it.
     */
    public static RequestQueue requestQueue;
    /**
     * Optional; when null, the status and version callbacks are skipped, and the onLoginComplete
     * call fails inside its try block and is only printed.
     */
    private LoginListener listener;
    private Main2Activity activity;
    /**
     * serverType picks the license URL when broker licensing is on. The password field holds
     * account data, not the user password, and is split on "<>" after a success. tag must equal
     * Main2Activity.requestToken, ignoring case, or replies are dropped.
     */
    private String serverType, password, tag = "";
    private boolean showProgress = true;
    private Context context;

    public LoginManager(Activity activity) {
        this.context = activity;
        // The cast means the activity passed in must be a Main2Activity, or construction throws
        // ClassCastException.
        this.activity = (Main2Activity) activity;
        if (requestQueue == null)
            requestQueue = com.android.volley.toolbox.Volley.newRequestQueue(activity);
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

    /**
     * Uses the stored login and password. Under broker licensing it also takes serverType and
     * account data from brokerInfo, choosing the live license when the live flag contains "true".
     * It returns without sending anything when brokerInfo is null.
     */
    public void loginSaved() {
        String username = LoginPrefs.getLogin(context);
        String password = LoginPrefs.getLoginPasswd(context);
        if (Main2Activity.usesBrokerLicense) {
            AccountInfo accountData = ((Main2Activity) context).brokerInfo;
            if (accountData == null) return;

            if (accountData.getLiveFlag().contains("true")) {
                serverType = accountData.getLiveLicense();
            } else {
                serverType = accountData.getDemoLicense();
            }

            this.password = accountData.toString();
        }
        sendLoginRequest(username, password);
    }

    public void loginWith(String username, String password) {
        sendLoginRequest(username, password);
    }

    /**
     * serverType and data go into fields for the URL and the saved session; only the user password
     * is posted.
     */
    public void loginCustom(String username, String password, String serverType, String data) {
        this.serverType = serverType;
        this.password = data;
        sendLoginRequest(username, password);
    }

    public void sendLoginRequest(String username, String password) {
        // Raised once per call, whatever the outcome; Volley's own retries do not call this method
        // again, so they are not counted.
        Main2Activity.retryCount += 1;

        long[][] ranges = Main2Activity.buildChartRanges();
        String rangeQuery = "";
        // use the predefined range at the selected index, or the custom range when none matches
        for (int i = 0; i < ranges.length; i++) {
            if (LoginPrefs.getTimeTrade(context) == i) {
                // Index 0 matches the first range but adds no FROM/TO, so no range is sent. With a
                // stored index of 2, FROM is ranges[2][0] and TO is ranges[2][1], both formatted
                // as yyyy.MM.dd HH:mm:ss.
                if (LoginPrefs.getTimeTrade(context) != 0) {
                    rangeQuery = "&TO=" + activity.formatter.formatTimestamp(ranges[i][1], "yyyy.MM.dd HH:mm:ss") +
                            "&FROM=" + activity.formatter.formatTimestamp(ranges[i][0], "yyyy.MM.dd HH:mm:ss");
                }
                break;
            }

            // Reached only when no earlier index matched, since a match breaks out first. A stored
            // index at or past ranges.length therefore falls back to the custom query, with its
            // spaces turned into %20.
            if (i == ranges.length - 1) {
                rangeQuery = LoginPrefs.getTimeTradeCustom(context).replaceAll(" ", "%20");
            }
        }

        // the login is sent as a query parameter and must not alter the query; the password goes in the POST body
        String encodedLogin = username;
        try {
            encodedLogin = URLEncoder.encode(username, "UTF-8");
        } catch (Exception e) {
            // On failure the raw username stays in the URL.
            e.printStackTrace();
        }

        final Context ctx = activity.getAppContext();

        final LoadingDialog dialog = new LoadingDialog(ctx);
        // Both callbacks dismiss the dialog whether or not it was shown.
        if (showProgress)
            dialog.show();

        // The base URL comes from the license when broker licensing is on, otherwise from the
        // fixed address. With firstRequest false and no range, the URL ends in "&type=second".
        final String url = (Main2Activity.usesBrokerLicense ? TerminalConfig.getQ2UrlForLicense(serverType) : TerminalConfig.getQ2Url()) +
                "app_package_name=" + Main2Activity.appPackage + "&app_version=" + Main2Activity.appVersion + "&login=" + encodedLogin +
                "&" + TerminalConfig.buildRequestId() +
                (firstRequest ? "&type=first" : "&type=second") + rangeQuery;

        firstRequest = false;

        com.android.volley.Request<String> stringRequest = new com.android.volley.toolbox.StringRequest(com.android.volley.Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                if (dialog != null) {
                    dialog.dismiss();
                }

                // The dialog still closes, but a reply whose tag no longer equals
                // Main2Activity.requestToken changes no state and calls no listener.
                if (!tag.equalsIgnoreCase(Main2Activity.requestToken)) return;

                JSONObject object = null;
                try {
                    object = new JSONObject(response);

                    if (object.has("Version")) {
                        if (listener != null)
                            listener.onVersionReceived(object.getString("Version"));
                    }

                    // A missing staus key throws JSONException, which goes to the catch below and
                    // skips every later listener call.
                    if (object.getBoolean("staus")) {
                        JSONObject userInfo = object.getJSONObject("user_info");

                        LoginPrefs.setAccountType(ctx, userInfo.getString("GROUP"));
                        LoginPrefs.setBalance(ctx, userInfo.getString("BALANCE"));
                        LoginPrefs.setLeverage(ctx, userInfo.getString("LEVERAGE"));
                        LoginPrefs.setEmail(ctx, userInfo.getString("EMAIL"));
                        LoginPrefs.setPhone(ctx, userInfo.getString("PHONE"));
                        LoginPrefs.setLogin(ctx, userInfo.getString("LOGIN"));

                        // The session saves the login and password this request used, the current
                        // loginId, -99 and the raw reply. The account data is saved only under
                        // broker licensing.
                        LoginPrefs.saveLoginSession(ctx, username, password, new Integer(Main2Activity.loginId).toString(), -99, response,
                                Main2Activity.usesBrokerLicense ? LoginManager.this.password : "");

                        Main2Activity.currency = userInfo.getString("CURRENCY").trim();
                        if (Main2Activity.usesBrokerLicense) {
                            ((Main2Activity) ctx).brokerInfo = new AccountInfo(LoginManager.this.password.split("<>"));
                        }

                        // The socket address, port and secure flag are kept for the later quote
                        // connection.
                        JSONObject socket = object.getJSONObject("socket");
                        LoginPrefs.setSocketWss(ctx, socket.getBoolean("secure_socket"));
                        LoginPrefs.setSocketIp(ctx, socket.getString("socket"));
                        LoginPrefs.setSocketPort(ctx, socket.getString("port"));
                    } else {

                        // Server messages containing "error" are not shown; any other failure text
                        // appears in a MessageDialog.
                        if (!object.getString("message").contains("error")) {
                            new MessageDialog(ctx, object.getString("message"), 1);
                        }
                    }

                    if (listener != null) {
                        // Called on success and on failure alike.
                        listener.onLoginStatus(object.getBoolean("staus"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // Returning here keeps onLoginComplete from running with a null object and
                    // leaves isLoggingIn unchanged.
                    return;
                }

                try {
                    activity.isLoggingIn = false;
                    // Runs after both success and failure. The QuoteKey carries the login,
                    // password, loginId and staus result, plus the account data under broker
                    // licensing.
                    listener.onLoginComplete(new QuoteKey(username, password, Main2Activity.loginId, object.getBoolean("staus"), Main2Activity.usesBrokerLicense ? LoginManager.this.password : ""));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.log("vool", "");
                if (dialog != null)
                    dialog.dismiss();

                NetworkChecker networkChecker = new NetworkChecker(ctx, false);
                // The message is shown and isLoggingIn cleared only when the device reports a
                // connection; otherwise this error does nothing beyond closing the dialog.
                if (networkChecker.isConnected()) {
                    try {
                        activity.isLoggingIn = false;
                        activity.showNoConnection(ctx.getString(R.string.msg_err_con_server));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The password travels in the form body, not the URL.
                params.put("password", password);
                return params;
            }
        };

        stringRequest.setRetryPolicy(activity.retryPolicy);
        stringRequest.setShouldCache(false);
        // Tagging with this manager lets the queue cancel just its requests through
        // cancelAll(this).
        stringRequest.setTag(this);
        requestQueue.add(stringRequest);
    }

    /**
     * Volley delivers replies on the main thread. onVersionReceived runs first when the reply has
     * a Version field, then onLoginStatus, then onLoginComplete.
     */
    public interface LoginListener {

        public void onLoginStatus(boolean status);

        public void onVersionReceived(String version);

        public void onLoginComplete(QuoteKey key);
    }
}
