/*
 * Shows the launch screen, applies the saved language, and then either opens Main2Activity after a
 * short delay when no one is logged in or logs the stored account in again against a server first.
 * In portrait builds the layout is set at once. In landscape builds the activity requests
 * landscape orientation once and records that in LoginPrefs, and it sets up the screen only when
 * it is already in landscape or the flag is set, so the recreated activity does the work.
 * setupTheme colours the background by package name, registers a connectivity receiver and calls
 * startLoading. For licensed packages a stored account row from AccountDatabase supplies the
 * server name, and login sends a Volley POST whose JSON reply fills LoginPrefs and the extras
 * handed to Main2Activity. The fields loading and loaded prevent duplicate requests and a late
 * spinner.
 */
package app.nscript.forex.splash;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.imctrades.com.R;
import app.nscript.forex.Main2Activity;
import app.nscript.forex.account.LoginPrefs;
import app.nscript.forex.account.image.AccountInfo;
import app.nscript.forex.database.AccountDatabase;
import app.nscript.forex.settings.SettingsPrefs;
import app.nscript.operation.DateFormatter;
import app.nscript.operation.Logger;
import app.nscript.operation.MessageDialog;
import app.nscript.operation.NetworkChecker;
import app.nscript.operation.NetworkReceiver;

import app.analytics.ViewThemer;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity implements NetworkReceiver.NetworkListener {
    TextView retryButton,errorMsg;
    View noConnectionView;
    String packageName;
    /**
     * loading is true from the moment login builds a request until its response or error arrives;
     * loaded becomes true once a response has been handled, which keeps the delayed progress bar
     * hidden.
     */
    boolean loaded;boolean loading;
    NetworkReceiver networkReceiver;

    /**
     * Set in startLoading from the package name; it decides whether account rows carry license
     * detail and which server name login uses.
     */
    private boolean isLicensed;
    ProgressBar progressBar;
    String versionName;
    boolean  landscape;
    /**
     * brokerName and licenseDetail are filled only by applyLicense when an AccountInfo exists, and
     * stay null otherwise.
     */
    String brokerName;
    String licenseDetail;

    //0-en,1-zh,2-nl,3-fr,4-de,5-el,6-it,7-ja,8-ko,9-fa,10-pt,11-ru,12-es,13-th,14-tr,15-vi
    String[] languageCodes={"en","zh","nl","fr","de","el","it","ja","ko","fa","pt","ru","es","th","tr","vi"};
    /**
     * Parallel to languageCodes and indexed by the saved language setting, so both arrays must
     * keep the same order and length.
     */
    String[] countryCodes={"EN","CN","NL","FR","DE","GR","IT","JP","KR","IR","PT","RU","ES","TH","TR","VN"};

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Clearing the flag makes the next launch of a landscape build request the orientation
        // again instead of loading straight away.
        LoginPrefs.setOrientationSplash(this, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale is applied before setContentView so that the inflated layout and getString
        // calls use the selected language.
        applyLocale();
        if (getResources().getBoolean(R.bool.potrait)) {
            landscape = false;
            setContentView(R.layout.activity_splash);
            setupTheme();
        } else {
            // already in landscape, the requested orientation below brings no recreation: load now
            if (LoginPrefs.isOrientationSplash(this) || getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                setContentView(R.layout.activity_splash);
                landscape = true;
                setupTheme();
            }

            // On the first pass the activity asks for landscape and sets the flag; the system then
            // recreates the activity, and the second onCreate finds the flag set and loads the
            // layout above. If the device is already in landscape, both blocks run in the same
            // pass.
            if (!LoginPrefs.isOrientationSplash(this)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                LoginPrefs.setOrientationSplash(this, true);
            }
        }
        // Turns off Volley's debug logging for the requests made in login.
        VolleyLog.DEBUG = false;


    }



    @Override
    public void onDestroy() {
        super.onDestroy();

        // networkReceiver is null when setupTheme never ran, as on the first landscape pass, so
        // the catch also absorbs that case along with unregister failures.
        try {
            networkReceiver.removeListener(this);
            unregisterReceiver(networkReceiver);
        } catch (Exception ex) {ex.printStackTrace();
        }
    }

    /**
     * Must run after setContentView, because every findViewById here and in startLoading depends
     * on the splash layout being inflated.
     */
    private void setupTheme() {
        packageName = getPackageName();
        if (packageName.equals("app.alpha.example")||packageName.equals("app.bravo.example")) {
            ViewThemer.applyScreenTheme(this, "SplashActivity", null);
            // Inside this branch only the first package also gets a black background; the second
            // keeps whatever the themer applied.
            if (!packageName.equals("app.bravo.example"))
                findViewById(R.id.bg).setBackgroundColor(getResources().getColor(R.color.black));
        } else if (packageName.equals("app.charlie.example")) {
             findViewById(R.id.bg).setBackgroundColor(getResources().getColor(R.color.app_infiinvest_splash));
        }else if (packageName.contains("app.delta.example")){
            findViewById(R.id.bg).setBackgroundColor(getResources().getColor(R.color.app_grey_splash));
        }
        else if (packageName.contains("app.echo.example")||packageName.contains("app.foxtrot.example")||packageName.contains("app.golf.example")){
            findViewById(R.id.bg).setBackgroundColor(getResources().getColor(R.color.black));
        }
        else if (packageName.contains("app.hotel.example")){
            findViewById(R.id.bg).setBackgroundColor(getResources().getColor(R.color.tradeu2));
        }
        else if (packageName.contains("app.juliet.example")){
          findViewById(R.id.bg).setBackgroundColor(getResources().getColor(R.color.cfdglobal));
        }
         else if (packageName.contains("app.kilo.example")){

               findViewById(R.id.bg).setBackgroundColor(getResources().getColor(R.color.scfd));
           }else if (packageName.contains("app.lima.example")){

               findViewById(R.id.bg).setBackgroundColor(getResources().getColor(R.color.spot));
           }
        try {
            // If the lookup fails, versionName stays null; it is later sent in the login URL and
            // parsed by showUpdateIfNeeded.
            versionName = getPackageManager()
                    .getPackageInfo(packageName, 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        retryButton = (TextView) findViewById(R.id.retry);
        errorMsg = (TextView) findViewById(R.id.errorMsg);
        noConnectionView = findViewById(R.id.no_connection);

        // The receiver is registered before loading starts so that connectivity changes during the
        // login request reach onNetworkAvailable and onNetworkUnavailable.
        registerNetworkReceiver();
        startLoading();

    }

    /**
     * The login bundle, if any, becomes the intent extras, and finish removes the splash from the
     * back stack.
     */
    private void startMain(Bundle data) {

        Intent intent = new Intent(this, Main2Activity.class);

        if (data != null) {
            intent.putExtras(data);
        }
        startActivity(intent);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_up_out);
        finish();
    }

    private void startLoading() {

        if (LoginPrefs.isLoggedIn(this)) {


            progressBar=(ProgressBar) findViewById(R.id.progressBar2);

            // The licensed flag must be set before fetchLicense, which uses it to decide whether
            // migrated rows keep their license detail.
            isLicensed = packageName.contains("mike.example")||packageName.contains("november.example") || packageName.equals("app.oscar.example")||packageName.equals("app.papa.example")||packageName.equals("app.quebec.example");
            AccountInfo accountInfo = null;
            if (isLicensed) {
                try {
                    String retVal = fetchLicense("LICESENSE_DETAIL");
                    // An empty value means no stored row matched the current login, so the saved
                    // login is cleared.
                    if (retVal.isEmpty()) {
                        LoginPrefs.clear(this);
                    }
                    else {
                        // The stored detail is a "<>"-separated record that AccountInfo takes as
                        // an array.
                        accountInfo = new AccountInfo(retVal.split("<>"));
                    }
                } catch (Exception ex) {ex.printStackTrace();
                }
            }
            // The stored account type must be a numeric string; it is kept statically for
            // Main2Activity and later written into the session and the "User" extra.
            Main2Activity.loginId=Integer.parseInt(LoginPrefs.getAccntType(this));
            // applyLicense ends by calling login, which starts the network request.
            applyLicense(accountInfo);

            // The spinner appears only if no response has been handled within 1.5 seconds.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(!loaded) {progressBar.setVisibility(View.VISIBLE);
                    }
                }
            }, 1500);
        } else {

            // Without a saved login, nothing is requested and the main screen opens after 700 ms
            // with no extras.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startMain(null);
                }
            }, 700);

        }
    }


    private void registerNetworkReceiver() {
        networkReceiver = new NetworkReceiver();
        networkReceiver.addListener(this);
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private void showInvalidAccountDialog() {


        // requestFeature must come before setContentView on the dialog's window, which is why the
        // title is removed before the layout is set.
        final Dialog dialog = new Dialog(this,R.style.Theme_CustomDialog);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_invalid_account);

        View cancel = dialog.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Cancelling drops the saved login and reopens the main screen in a new task, so
                // the user starts logged out.
                LoginPrefs.clear(SplashActivity.this);
                Intent intent = new Intent(SplashActivity.this, Main2Activity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_up_out);
                finish();
            }
        });
        dialog.show();
    }

    /**
     * Compares versions as decimal numbers; for example, a server "1.5" against an installed "1.4"
     * gives 1.5 > 1.4, so the dialog is shown and true is returned, which makes login stop before
     * starting the main screen.
     */
    public boolean showUpdateIfNeeded(String version) {
        if (Double.parseDouble(version) > Double.parseDouble(versionName)) {

            AlertDialog.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder = new AlertDialog.Builder(this,
                        android.R.style.Theme_Material_Dialog_Alert);
            } else {
                builder = new AlertDialog.Builder(this);
            }
            // With language index 0 the literal English label is used; other languages take the
            // localized string.
            String cancel = SettingsPrefs.getLanguage(this)==0 ?  "Cancel" : getString(R.string.cancel);

            builder.setTitle(getString(R.string.update) + " " + app.nscript.forex.TerminalConfig.getAppName(this, packageName))
                    .setMessage(getString(R.string.update_msg))
                    .setPositiveButton(getString(R.string.update), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // Opens the store app through the market scheme and falls back to
                                // the web store page when no activity handles that scheme.
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));

                            } catch (ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                            }

                        }
                    })
                    .setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            // Declining the update closes the splash, so the user never reaches
                            // the main screen in this launch.
                            finish();
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
            return true;
        }
        return false;
    }
    /**
     * Returns four [start, end] pairs in seconds, all ending at the current period's end: the
     * current period, a week back (start minus 604800 seconds), and one and three months back from
     * monthStartSeconds. login picks pair i-1 for trade-history setting i, so this order must not
     * change.
     */
    public static long[][] getDateRanges() {
        long time = System.currentTimeMillis() / 1000;
        long[] range = Main2Activity.getPeriodRange(time, 1440);

        long[] week = new long[]{
                range[0] - 86400 * 7,
                range[1]
        };
        long[] month = new long[]{
                Main2Activity.monthStartSeconds(range[0], 1),
                range[1]
        };
        long[] month3 = new long[]{
                Main2Activity.monthStartSeconds(range[0], 3),
                range[1]
        };

        return new long[][]{range,week,month,month3};
    }

    /**
     * Reads one column of the current login's account row; when the database is empty it first
     * moves the JSON account list stored in LoginPrefs into it.
     */
    public String fetchLicense(String vname) {

        String val = "";
        AccountDatabase adb = new AccountDatabase(this);

        if(adb.isAccountsEmpty(this)){

            try {

                JSONArray js=new JSONArray(LoginPrefs.getAccountDetails(this));
                for(int i=0;i<js.length();i++){
                    JSONObject jo=js.getJSONObject(i);
                    adb.insertAccount(jo.getString("user"), jo.getString("pswd"),
                            jo.getString("acntType"), jo.getString("jsExtra"),
                            jo.getString("JSACNT_JSEXTRA_CONVERTED"),
                            isLicensed ? jo.getString("LICESENSE_DETAIL") : "");
                }
                // Clearing the stored list makes the move happen only once; if parsing fails the
                // catch skips this and the list stays for the next attempt.
                LoginPrefs.setAccountDetails(this,"");


            }catch (JSONException js){js.printStackTrace();}

        }

        // The row is matched on login, password, account type and license from LoginPrefs, and
        // vname names the column whose value is returned.
        val = adb.queryColumn(this, LoginPrefs.getLogin(this),
                LoginPrefs.getLoginPasswd(this),
                LoginPrefs.getAccntType(this),
                LoginPrefs.getLoginLicense(this), vname);
        adb.close();
        return val;
    }
    public void hideNoConnection() {
        noConnectionView.setVisibility(View.GONE);
    }

    @Override
    public void onNetworkAvailable() {
        // Ignored while a login request is in flight, so repeated connectivity broadcasts or retry
        // taps do not send duplicate logins.
        if (loading)
            return;

        hideNoConnection();
        // Only logged-in users need a new request; the other path has already scheduled startMain.
        if (LoginPrefs.isLoggedIn(this))
            startLoading();
    }

    @Override
    public void onNetworkUnavailable() {
        showError(getString(R.string.internte_error));
    }

    public void showError(String msg) {
        errorMsg.setText(msg);
        noConnectionView.setVisibility(View.VISIBLE);
        // Retry goes through onNetworkAvailable, so it hides the error and restarts loading unless
        // a request is already running.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onNetworkAvailable();
            }
        });
    }
    public void  applyLicense(AccountInfo accountInfo){


        String login = LoginPrefs.getLogin(this);
        String password = LoginPrefs.getLoginPasswd(this);
        if (accountInfo != null) {
            // The live license is used when the live flag text contains "true", otherwise the demo
            // license; the full record is kept as text for the session and extras.
            brokerName = accountInfo.getLiveFlag().contains("true") ? accountInfo.getLiveLicense() : accountInfo.getDemoLicense();
            licenseDetail = accountInfo.toString();
        }

        login(login, password);


    }
    public void login(final String loginName, final String password) {
        if (loading)
            return;

        DateFormatter dateFormatter = new DateFormatter();
        long[][] ranges = getDateRanges();
        // date range for the selected trade history period, or the custom one after the last
        String keyPost = "";
        // Maps the trade-time setting t to a date range: t=0 adds nothing; t=1..4 uses
        // ranges[t-1], so t=2 sends the week range as TO and FROM; any other value, such as 5,
        // reaches i==4 without a match and uses the stored custom string with spaces turned into
        // %20.
        for (int i = 0; i <= ranges.length; i++) {
            if (LoginPrefs.getTimeTrade(this) == i) {
                if (LoginPrefs.getTimeTrade(this) != 0) {
                    keyPost = "&TO=" + dateFormatter.formatTimestamp(ranges[i - 1][1], "yyyy.MM.dd HH:mm:ss") + "&FROM=" + dateFormatter.formatTimestamp(ranges[i - 1][0], "yyyy.MM.dd HH:mm:ss");
                }
                break;
            }
            if (i == ranges.length) {
                keyPost = LoginPrefs.getTimeTradeCustom(this).replaceAll(" ", "%20");
            }
        }
        // Set before the request is queued so that onNetworkAvailable and a second login call
        // return early meanwhile.
        loading = true;

        // the login is sent as a query parameter and must not alter the query; the password goes in the POST body
        String encodedLogin = loginName;
        try {
            // If encoding fails, the raw login is used.
            encodedLogin = URLEncoder.encode(loginName, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The server address is chosen by the license's broker name for licensed packages, or by a
        // name derived from the package otherwise.
        final String url = app.nscript.forex.TerminalConfig.getQ2UrlForLicense(
                isLicensed ? brokerName : app.nscript.forex.TerminalConfig.getLicenseName(packageName))
                + "login=" + encodedLogin
                + "&" + app.nscript.forex.TerminalConfig.buildRequestId()
                + "&type=first"
                + "&app_version=" + versionName
                + "&app_package_name=" + packageName + keyPost;
        final SplashActivity splashActivity=this;
        // A new queue is created per call; the finished-request listener below stops it once this
        // request completes.
        final RequestQueue requestQueue = Volley.newRequestQueue(this);
        Request<String> stringRequest = new StringRequest(Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        loading = false;
                        Bundle data = new Bundle();
                        boolean success=false;
                        try {
                            JSONObject object = new JSONObject(response);
                            // The reply's success flag is read from the key "staus", and a missing
                            // key throws JSONException, which skips to the code after the catch
                            // with success false.
                            data.putBoolean("Login", object.getBoolean("staus"));
                            success=object.getBoolean("staus");
                            // An update prompt takes precedence over everything else: loaded is
                            // set so the delayed spinner stays hidden, and the method returns
                            // without starting the main screen.
                            if (object.has("Version") && showUpdateIfNeeded(object.getString("Version"))) {
                                loaded = true;
                                return;
                            } else {
                                if (object.getBoolean("staus")) {
                                    JSONObject userInfo = object.getJSONObject("user_info");
                                    LoginPrefs.setAccountType(splashActivity, userInfo.getString("GROUP"));
                                    LoginPrefs.setBalance(splashActivity, userInfo.getString("BALANCE"));
                                    LoginPrefs.setLeverage(splashActivity, userInfo.getString("LEVERAGE"));
                                    LoginPrefs.setEmail(splashActivity, userInfo.getString("EMAIL"));
                                    LoginPrefs.setPhone(splashActivity, userInfo.getString("PHONE"));
                                    LoginPrefs.setLogin(splashActivity, userInfo.getString("LOGIN"));

                                    // On success the credentials, account type and whole raw
                                    // response are stored as the session, along with the license
                                    // record when licensed.
                                    LoginPrefs.saveLoginSession(splashActivity, loginName, password,new Integer(Main2Activity.loginId).toString(), -99, response,
                                            isLicensed ? licenseDetail : ""
                                    );

                                    // The socket host, port and secure flag from the reply are
                                    // saved for later connections.
                                    JSONObject socketInfo = object.getJSONObject("socket");
                                    LoginPrefs.setSocketWss(splashActivity, socketInfo.getBoolean("secure_socket"));
                                    LoginPrefs.setSocketIp(splashActivity, socketInfo.getString("socket"));
                                    LoginPrefs.setSocketPort(splashActivity, socketInfo.getString("port"));
                                    if (isLicensed)
                                        data.putString("Broker", licenseDetail);

                                } else if (object.getString("message").equals("Invalid Account")) {
                                    showInvalidAccountDialog();
                                    new MessageDialog(splashActivity,object.getString("message"),1);
                                } else {
                                    new MessageDialog(splashActivity,object.getString("message"),1);
                                }
                            }

                            // The "User" extra joins login, password, account type, success and
                            // license record with "<>".
                            try {data.putString("User", loginName + "<>" + password + "<>"+Main2Activity.loginId + "<>" + success + "<>" + (isLicensed ? licenseDetail : ""));
                            } catch (Exception ex) {ex.printStackTrace();
                            }

                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }

                        // Runs after both success and failure; only a successful login leaves the
                        // splash, while a failed or unparsable reply keeps it open with the
                        // spinner hidden.
                        loaded=true;
                        progressBar.setVisibility(View.INVISIBLE);
                        if (success)
                            startMain(data);


                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                        Logger.log("vool","");
                        loading = false;

                        volleyError.printStackTrace();
                        // A live connection means the server failed, so a server error is shown;
                        // otherwise the no-internet message is shown.
                        if (new NetworkChecker(splashActivity, false).isConnected())
                            showError(getString(R.string.msg_err_con_server));
                        else
                            showError(getString(R.string.internte_error));
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("password", password);
                return params;
            }
        };
        // A 30-second timeout with two retries; the backoff multiplier 1.0 keeps each retry at 30
        // seconds.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 2,
                1.0f));
        // Caching is off so that each login reaches the server and returns current account data.
        stringRequest.setShouldCache(false);
        requestQueue.addRequestFinishedListener(r -> requestQueue.stop());
        requestQueue.add(stringRequest);

    }

    public void applyLocale() {

        try {
            // The language setting indexes both code arrays; for example, 3 gives French with
            // country FR. An index outside 0..15 throws, and the catch then leaves the current
            // locale unchanged.
            int lang=SettingsPrefs.getLanguage(this);

            Locale locale = new Locale(languageCodes[lang], countryCodes[lang]);
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config,
                    getBaseContext().getResources().getDisplayMetrics());

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

    }

}
