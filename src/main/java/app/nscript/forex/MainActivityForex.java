/*
 * Runs the main screen of a forex trading client. It streams quotes and order updates over a
 * WebSocket, keeps the latest tick per symbol, recomputes open-order profit, and pushes the data
 * to fragments, an embedded chart WebView, a bound service and a wearable node. Socket text flows
 * onSocketMessage → parseSocketBuffer → parseQuote or applyOrderUpdate, and each raw message also
 * goes to sendToWebView. Order updates rewrite the stored jsExtra JSON and schedule a debounced
 * account reload keyed by pingToken. symbolItems is written from the socket thread and read on the
 * UI thread under its own monitor, and many static fields are shared across instances.
 * tabletLayout, fixed in onCreate, decides which containers, tab listeners and icon sets are used.
 */
package app.nscript.forex;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.analytics.ViewThemer;
import app.candlechart.CandleChartFragment;
import app.order.ui.OrderFragment;
import app.order.ui.OrderInfo;
import app.order.ui.OrderPlaceFragment;
import app.trade.TradeFragment;
import app.forex.watchlist.SymbolListFragment;
import app.forex.watchlist.QuoteListAdapter;
import app.forex.watchlist.QuoteListFragment;
import app.forex.watchlist.ScrollingAdapter;
import app.imctrades.com.R;
import app.nscript.forex.about.AboutFragment;
import app.nscript.forex.account.AccountDetailsFragment;
import app.nscript.forex.account.AccountFragment;
import app.nscript.forex.account.AccountFragment2;
import app.nscript.forex.account.AccountPrefs;
import app.nscript.forex.account.LoginPrefs;
import app.nscript.forex.account.SignupFragment;
import app.nscript.forex.account.image.AccountInfo;
import app.nscript.forex.database.AccountDatabase;
import app.nscript.forex.news.NewsFragment;
import app.nscript.forex.settings.SettingsPrefs;
import app.nscript.forex.settings.SettingsFragment;
import app.nscript.forex.symbol_tab.SymbolTabFragment;
import app.nscript.operation.DateFormatter;
import app.nscript.operation.LoadingDialog;
import app.nscript.operation.Logger;
import app.nscript.operation.NetworkReceiver;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Wearable;

import java.io.IOException;
import java.net.URI;
import java.nio.ByteBuffer;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


/**
 * Registers itself with a Tokenizer for three handler roles in onCreate and with a
 * NetworkReceiver, whose callbacks arrive as onNetworkAvailable and onNetworkUnavailable;
 * showFragment is the callback overridden for section selection.
 */
public class MainActivityForex extends AppCompatActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks, Tokenizer.ThirdHandler, Tokenizer.SecondHandler, Tokenizer.FirstHandler,
        NetworkReceiver.NetworkListener
{

    /**
     * parseQuote accepts a quote when its symbol is in this list or contains currencySuffix; only
     * symbols in this list update the quote adapter and the wearable.
     */
    public static List symbolList;
    /**
     * Account currency, read by loadAccountInfo from user_info.CURRENCY of the converted account
     * JSON; with "USD" here, parseQuote also accepts "EURUSD" even if it is not in symbolList.
     */
    static String currencySuffix;
    public static LinkedHashSet<String> openSymbols = new LinkedHashSet<>();

    /**
     * Per-symbol JSON details keyed by symbol name. parseQuote reads spread and digit, and service
     * message 6 reads min, max, step, FREEZE, CREDIT and digit; volatile makes a replaced object
     * visible to both the socket and UI threads.
     */
    public static volatile JSONObject quoteCache = new JSONObject();
    public static volatile int sequenceNumber = 0;
    /**
     * Set from the current account type by connectAccount and onCreate; connectAccount compares
     * connectedAccountId with the account type to decide whether the open socket can be reused.
     */
    public static int lastAccountId = 0;
    public static int connectedAccountId = 0;
    public static int retryCounter = 0;
    static int appMode = 0;
    public static String lastOrderJson = "";

    /**
     * Inserted verbatim between the PUMPSYM markers of the subscription request that startPump
     * sends on the socket.
     */
    public static String pumpSymbols = "";

    /**
     * These flags are derived from the package name in onCreate. licensedBuild makes
     * connectWebSocket use per-account hosts and makes onCreate read license details; customTheme
     * swaps every tab icon set for the crypto variants.
     */
    public static boolean licensedBuild = false;
    public static boolean customTheme = false, easyfxBuild = false;
    public static String packageName = "", versionName = "";
    /**
     * Debounce token for account reloads: applyOrderUpdate replaces it with a fresh random string,
     * and scheduleRefresh acts only if the token is unchanged when its delay ends.
     */
    public static String pingToken = "";
    /**
     * tabletLayout is fixed in onCreate from the orientation resource; webViewLoaded stops
     * setupWebView from building a second WebView until onDestroy clears it.
     */
    public static boolean tabletLayout = false, webViewLoaded = false,
            appForeground = false;
    /**
     * Static and null until serviceConnection attaches; sendToService sends through it.
     */
    static Messenger serviceMessenger = null;
    int screenHeight;
    /**
     * Switched on by service message 4 and off by 5; it gates loadOpenOrders, calculateProfits and
     * the "/forexPumbing" sends in sendToWearable.
     */
    boolean pumpEnabled;
    /**
     * Set by service message 8; after that calculateProfits sends every recalculated order to the
     * wearable, and parseQuote no longer requires subscribedSymbols membership for relay.
     */
    public boolean tradeListReady;
    boolean serviceBound;
    Context context;
    public WebView webView;
    FrameLayout rightContainer;
    ImageView quotesIcon;
    public LinearLayout tbContainer;
    TextView errorMessage;
    /**
     * Non-cancelable server-status dialog built in onCreate and dismissed on the UI thread when
     * the socket opens.
     */
    volatile AlertDialog statusDialog;
    DrawerLayout drawerLayout;
    /**
     * Alias of this activity, handed to LoginManager from inside loadAccountInfo.
     */
    MainActivityForex self;
    public NavigationDrawerFragment navigationDrawer;
    /**
     * Holds the latest tick for the current symbol only between lookup and hand-off in
     * refreshCurrentSymbol, which clears it after a successful update.
     */
    public TradeRecord currentOrderItem;
    NetworkReceiver networkReceiver;
    volatile LoadingDialog loadingDialog;
    private ScrollingAdapter scrollingAdapter;
    public QuoteListAdapter quoteListAdapter;
    private GoogleApiClient googleApiClient;
    private CharSequence sectionTitle;
    public ArrayList<com.github.mikephil.charting.data.CandleEntry> dataList;
    public ImageView[] tabIcons;
    View noConnectionView;
    ImageView candleIcon;
    TextView retryButton;
    public ArrayList<String> pendingSymbols;
    ImageView tradeIcon;
    /**
     * Converted account JSON loaded by loadOpenOrders; calculateProfits looks up a per-symbol
     * summary in it by ticket name, so it must be loaded before any profit calculation.
     */
    JSONObject convertedJson;
    /**
     * Time of the last parsed quote; the ping timer closes the socket when this is more than 10 s
     * old. Order updates do not touch it.
     */
    long lastSocketTime;
    ImageView historyIcon;
    ImageView newsIcon;
    private String nodeId;
    /**
     * Account currency that calculateProfits converts profits into; set from the converted account
     * JSON by loadOpenOrders.
     */
    String accountCurrency;
    /**
     * Tells onCreateOptionsMenu to show the login dialog that updateAccountHeader prepared on
     * tablets; it is cleared after one showing.
     */
    boolean showNewAccountDialog;
    /**
     * Becomes true once, on the UI thread, after the first parsed quote, so setupWebView is
     * requested only once from parseQuote.
     */
    boolean webRequested;
    int screenWidth;
    /**
     * Set when loadAccountInfo gets past its webReady check; onNetworkAvailable reloads account
     * info only while it is false.
     */
    public boolean userInfoLoaded;
    Tokenizer tokenizer = null;
    /**
     * Volley retry policy: 150000 ms initial timeout, 2 retries, backoff multiplier 1, so the
     * timeout does not grow between attempts.
     */
    public com.android.volley.DefaultRetryPolicy retryPolicy = new com.android.volley.DefaultRetryPolicy(150000, 2, 1F);
    /**
     * A refresh runnable that startPump removes from uiHandler before subscribing again.
     */
    private Runnable pendingRefresh = null;
    String currentSymbol = null;
    /**
     * Icon resources indexed in the same order as tabIcons: quotes, candle, trade, history, news,
     * settings, about. updateTabIcons reads them by the tab's position, so the orders must stay
     * aligned.
     */
    int[] tabIconsWhite = {R.drawable.tb_quotes, R.drawable.dt_user_grey, R.drawable.tb_trade, R.drawable.tb_history, R.drawable.tb_news, R.drawable.tb_setting, R.drawable.ic_about};
    int[] tabIconsBlue = {R.drawable.tb_quotes_blue, R.drawable.dt_user_blue, R.drawable.tb_trade_blue, R.drawable.tb_history_blue, R.drawable.tb_news_blue, R.drawable.tb_setting_blue, R.drawable.ic_about_blue};
    long lastNodeRequest = 0L;
    final String logTagPrefix = "xtag";
    private Runnable deferredTask = null;
    private boolean paused = false;
    private int connectCount = 0;
    /**
     * True between the socket's onOpen and onClose; connectAccount also sets it when it reuses an
     * open socket.
     */
    public boolean socketConnected = false;
    /**
     * The tab that is currently highlighted; selectTab and handleTabClick compare against it to
     * tell a new tab from a repeat tap.
     */
    private View selectedTab = null;
    /**
     * When true, both tab listeners pop one back-stack entry and restore the drawer indicator
     * before handling the tap.
     */
    public boolean subPageOpen = false;
    public boolean quotesDirty = true;
    /**
     * Replaced on every connectWebSocket call; its anonymous subclass reconnects on close unless
     * socketClosing is set.
     */
    public org.java_websocket.client.WebSocketClient socketClient = null;
    public boolean sessionReady = false;
    private int maxRetries = 10;
    private final String logTag = "MainActivityForex";
    /**
     * Latest tick per symbol in insertion order. parseQuote writes it from the socket thread, so
     * most readers take synchronized(symbolItems); TradeRecord here is this package's type, not
     * app.trade.TradeRecord.
     */
    public LinkedHashMap<String, TradeRecord> symbolItems = new LinkedHashMap<>();
    int lastIndex = 0;
    Fragment currentFragment = null;
    private QuoteListFragment quoteListFragment = null;
    public TradeFragment tradeFragment = null;
    public OrderFragment orderFragment = null;
    NewsFragment newsFragment = null;
    SettingsFragment settingsFragment = null;
    AboutFragment aboutFragment = null;
    private CandleChartFragment candleChartFragment = null;
    /**
     * -999 means no section has been shown yet; showFragment, onBackPressed and resetToHome branch
     * on this sentinel.
     */
    int currentSection = -999;
    String currentSubscription = "";
    /**
     * Screen mode flag; the code compares it with 0 (quote list rebuilds), 2 (trade view handles
     * profit) and 700 (order view receives current-symbol ticks).
     */
    volatile int viewMode = -99;
    int loadCount = 0;
    int symbolCount = 0;
    int tickCount = 0;
    int bufferState = 0;
    int lastOrderIndex = -99;
    /**
     * Section numbers passed to showFragment: 0 quotes, 1 chart, 2 trades, 3 trade history; 4, 5,
     * 6 and 700 are written as literals elsewhere.
     */
    final int sectionZero = 0, sectionOne = 1, sectionTwo = 2, sectionThree = 3;
    String lastSymbol = "";
    boolean orderPending = false;
    public int tabState = 1;
    long lastSeen = -99L;
    long lastRefresh = -99L;
    public DateFormatter dateFormatter = new DateFormatter();
    String lastMessage = "";
    /**
     * socketOpen tracks the live connection, and socketClosing, when true, stops onClose from
     * reconnecting and stops the ping timer from rescheduling.
     */
    boolean socketOpened = false;
    public boolean socketOpen = false;
    boolean socketClosing = false;
    /**
     * Number of comma-separated fields in a quote body; the sample splits into 6 pieces, matching
     * the 6 slots that parseQuote asks splitString for.
     */
    private int quoteFieldCount = "(MCRO:3394,3394,1476187671,0,3383,3403)".split(",").length;
    Runnable pingRunnable = null;
    Toolbar toolbar = null;
    public Toolbar secondToolbar = null;
    public AccountInfo accountInfo = null;
    public boolean loginExtra = false;
    public boolean webReady = false;
    int pingCount = 0;
    int retryCount = 0;
    /**
     * Login dialog created by updateAccountHeader or the add-account menu item on tablets and
     * shown later by onCreateOptionsMenu or directly.
     */
    public LoginDialog loginDialog = null;
    /**
     * Per-symbol price buffer created from the first tick's ask and bid; later ticks push bid as a
     * low and ask as a high.
     */
    public HashMap<String, PriceBuffer> priceBuffers = new HashMap<>();
    public Handler uiHandler = new Handler();
    String pumpAccount = "";
    /**
     * Indexed together with localeCountries by the language setting; index 1 builds Locale("zh",
     * "CN"), so both arrays must keep the same 16 entries in the same order.
     */
    String[] localeLanguages = new String[]{"en", "zh", "nl", "fr", "de", "el", "it", "ja", "ko", "fa", "pt", "ru", "es", "th", "tr",
            "vi"};
    String[] localeCountries = new String[]{"EN", "CN", "NL", "FR", "DE", "GR", "IT", "JP", "KR", "IR", "PT", "RU", "ES", "TH", "TR",
            "VN"};
    int pendingLocale = 0;
    /**
     * Created only on tablets; the toolbar tab listener collapses or restores the candle pane
     * through it.
     */
    public PanController panController = null;
    /**
     * Display-symbol settings parsed in onCreate; an empty preference gives an empty object, and
     * malformed JSON leaves it null after the logged exception.
     */
    JSONObject settingsJson = null;
    /**
     * Registered only while picture-in-picture mode is active, for the "edit_tradeList" action,
     * and unregistered when that mode ends.
     */
    private BroadcastReceiver pipReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && !"edit_tradeList".equals(intent.getAction())) {
            }
        }
    };
    /**
     * Holds an incomplete frame between socket messages; parseSocketBuffer appends the next chunk
     * to it when that chunk does not start a new frame.
     */
    StringBuilder socketBuffer = new StringBuilder();
    int bufferIndex = 0;
    /**
     * Page loaded into both web views; onPageFinished compares the finished URL against this exact
     * string before running setup.
     */
    private final String webUrl = "https://203.0.113.2/tvupgrade/testing/mw.html";
    /**
     * Cleared after the first setud call, so a reload of the page does not push jsExtra again
     * until setupWebView runs anew.
     */
    public boolean needsSetup = true;
    /**
     * Set by JsBridge.startSending once the page reports ready; sendToWebView drops messages until
     * then.
     */
    public boolean jsReady = false;
    public boolean jsBlocked = false;
    public boolean resetOnMessage = true;
    /**
     * Symbols delimited as "<>NAME<>"; parseQuote relays a tick to the wearable when the symbol
     * appears here and the trade list is not ready yet.
     */
    String subscribedSymbols = "";
    /**
     * Open orders rebuilt by loadOpenOrders from stored jsExtra; calculateProfits updates them in
     * place and sortAndSendOrders reorders them newest first.
     */
    public ArrayList<app.trade.TradeRecord> openOrders = new ArrayList<>();
    /**
     * Reply channel given to the service with every message; its handler is created during
     * activity construction, so replies run on the main thread.
     */
    final Messenger replyMessenger = new Messenger(new MessageHandler());
    final int stateDisconnected = 0;
    final int stateConnected = 1;
    /**
     * When true, wearable traffic is routed through the bound service instead of the Wearable API;
     * service message 4 sets it and 1 clears it.
     */
    boolean relayMode = false;
    /**
     * On attach, registers replyMessenger with message code 0 and then asks the service to start
     * in logged-in or logged-out mode.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            serviceMessenger = new Messenger(binder);
            Logger.info("MainActivityForex", "Attached.");
            try {
                // 0: register this client with the service
                Message msg = Message.obtain(null, 0);
                msg.replyTo = replyMessenger;
                serviceMessenger.send(msg);
                // The start request goes out as "/forexConnect<<>>start" or
                // "/forexNoLogin<<>>start" through sendToService.
                if (LoginPrefs.isLoggedIn(MainActivityForex.this))
                    sendToService("/forexConnect", "start");
                else
                    sendToService("/forexNoLogin", "start");
            } catch (RemoteException e) {
                Logger.error("MainActivityForex", "ModemWatcherService is not running");
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing both fields lets unbindMessenger skip the unregister message and the unbind
            // call after the service has gone away.
            serviceMessenger = null;
            serviceBound = false;
        }
    };
    /**
     * Broadcasts can arrive off the UI thread, so the handler hops to it with runOnUiThread before
     * calling onBindChanged.
     */
    private BroadcastReceiver bindReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onBindChanged();
                }
            });
        }
    };

    /**
     * Resends cached ticks for a comma-separated list: "EURUSD,GBPUSD" sends each symbol's
     * serialized record to the wearable, and symbols with no tick yet are skipped.
     */
    private void sendPumpForSymbols(String csvList) {
        String[] parts;
        parts = csvList.split(",");
        // The lock keeps parseQuote on the socket thread from changing the map while it is being
        // read.
        synchronized (symbolItems) {
            for (String part : parts) {
                if (symbolItems.containsKey(part)) {
                    sendToWearable("/forexPumbing", symbolItems.get(part).serialize());
                }
            }
        }

    }

    /**
     * Rebuilds openOrders from the stored jsExtra and sends them to the wearable; it also
     * refreshes convertedJson and accountCurrency, which calculateProfits depends on.
     */
    private void loadOpenOrders() {
        // Returns early when there is no wearable node or pumping is off, unless relay mode routes
        // traffic through the service instead.
        if (nodeId == null || !pumpEnabled) {
            if (!relayMode)
                return;
        }

        sendToWearable("/forexTradeCls", "");
        JSONObject jsonExtra;
        JSONObject json;

        JSONArray jarr;
        try {
            convertedJson = new JSONObject(getStoredJson("JSACNT_JSEXTRA_CONVERTED"));
            jsonExtra = new JSONObject(getStoredJson("jsExtra"));
            accountCurrency = convertedJson.getJSONObject("user_info").getString("CURRENCY").trim();
            // Orders live at open_orders[0].Orders1 in the stored JSON; a missing key throws and
            // is logged, leaving openOrders untouched if the throw comes before the clear.
            jarr = jsonExtra.getJSONArray("open_orders").getJSONObject(0).getJSONArray("Orders1");
            openOrders.clear();
            // The loop starts at index 1, so the entry at position 0 of Orders1 never becomes an
            // open order.
            for (int i = 1; i < jarr.length(); i++) {
                json = jarr.getJSONObject(i);
                addOrderFromJson(openOrders, json);
            }

            sortAndSendOrders();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Appends one order built from its JSON fields; a missing or mistyped field throws inside the
     * constructor call, so that order is skipped and the list is unchanged.
     */
    private void addOrderFromJson(ArrayList<app.trade.TradeRecord> orders, JSONObject jsonObject) {
        try {
            // Lots are formatted to two decimals in English locale (0.1 becomes "0.10"), and each
            // order carries a placeholder quote record with zero prices keyed by symbol and ID.
            orders.add(new app.trade.TradeRecord(jsonObject.getLong("DO"),
                    jsonObject.getLong("DC"),
                    jsonObject.getString("S"),
                    jsonObject.getString("SL"),
                    jsonObject.getString("TP"),
                    jsonObject.getString("SW"),
                    jsonObject.getString("TX"),
                    jsonObject.getString("CH"),
                    jsonObject.getLong("ID"),
                    jsonObject.getString("P"),
                    jsonObject.getString("CP"),
                    jsonObject.getDouble("PT"),
                    String.format(Locale.ENGLISH, "%.2f", jsonObject.getDouble("L")),
                    jsonObject.getString("T"),
                    new TradeRecord(jsonObject.getString("S"), "0.0000", "0.0000", jsonObject.getString("ID"), "", "", "", "", "")
            ));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Repaints every tab icon, using res for the tab that matches and defaultRes for the others,
     * and tags them highlighted or 0; the icon arrays are indexed by position in tabIcons.
     */
    private void updateTabIcons(View tab, int[] res, int[] defaultRes, int highlighted) {
        int index = 0;
        for (ImageView imageView : tabIcons) {
            // With customTheme the passed arrays are ignored and the crypto icon sets are used; on
            // tablets the candle slot instead shows the white or blue user icon.
            if (customTheme) {
                if (tab != null && tab.getId() == imageView.getId()) {
                    imageView.setTag(highlighted);
                    if (tabletLayout && candleIcon.getId() == imageView.getId())
                        imageView.setImageDrawable(imageView.getResources().getDrawable(R.drawable.dt_user_white));
                    else
                        imageView.setImageDrawable(imageView.getResources().getDrawable(TerminalConfig.toolbarIconsWhiteCrypto[index]));
                } else {
                    if (tabletLayout && candleIcon.getId() == imageView.getId())
                        imageView.setImageDrawable(imageView.getResources().getDrawable(R.drawable.dt_user_blue));
                    else
                        imageView.setImageDrawable(imageView.getResources().getDrawable(TerminalConfig.toolbarIconsBlueCrypto[index]));
                    imageView.setTag(0);
                }

            } else {
                // The matching tab gets the highlighted tag value that handleTabClick later reads
                // to tell a collapse tap from a restore tap.
                if (tab != null && tab.getId() == imageView.getId()) {
                    imageView.setImageDrawable(imageView.getResources().getDrawable(res[index]));
                    imageView.setTag(highlighted);
                } else {
                    imageView.setImageDrawable(imageView.getResources().getDrawable(defaultRes[index]));
                    imageView.setTag(0);
                }
            }
            index++;
        }
    }

    /**
     * Builds the socket URL, creates a client whose callbacks feed this activity, and connects;
     * onClose schedules a new connectWebSocket on the UI thread unless socketClosing is set.
     */
    private void connectWebSocket() {

        statusDialog.isShowing();
        String url;
        URI uri;
        try {
            // Licensed builds take host and port from the account record, using the secure pair
            // when the live flag contains "true", and the protocol stored for that account name.
            if (licensedBuild) {
                String host, port, protocol;
                if (accountInfo.getLiveFlag().contains("true")) {
                    host = accountInfo.getSecureHost();
                    port = accountInfo.getSecurePort();
                } else {
                    host = accountInfo.getHost();
                    port = accountInfo.getPort();
                }
                protocol = LoginPrefs.getProtocolFor(this, accountInfo.getName());
                url = TerminalConfig.buildSocketUrl(host, port, protocol);
            } else
                url = TerminalConfig.getSocketUrl(this);

            // A malformed URL throws here, and the method returns without creating a client, so
            // nothing reconnects until something calls connectWebSocket again.
            uri = new URI(url);

        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // Callbacks run on the client's own thread, so UI work is posted to uiHandler while
        // parsing runs directly on the socket thread.
        socketClient = new org.java_websocket.client.WebSocketClient(uri) {
            @Override
            public void onClose(int code, String reason, boolean remote) {

                socketConnected = false;
                socketOpen = false;
                // connectAccount leaves socketClosing false before closing, so this path
                // reconnects to the newly selected account; onDestroy sets it to true to stop the
                // cycle.
                if (!socketClosing) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            statusDialog.isShowing();
                            connectWebSocket();
                        }
                    });
                }
            }

            @Override
            public void onError(Exception exception) {
                exception.printStackTrace();
            }

            @Override
            public void onMessage(String message) {
                onSocketMessage(message);
            }

            @Override
            public void onMessage(ByteBuffer bytes) {
                super.onMessage(bytes);
                try {
                    // Binary frames are passed through ForexUtils.gunzip and then parsed like
                    // text; any failure is logged and the frame is dropped.
                    onSocketMessage(ForexUtils.gunzip(bytes.array()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onOpen(org.java_websocket.handshake.ServerHandshake handshakedata) {
                // Marks the socket usable and then sends the pump subscription from this thread;
                // dismissing the dialog and rebuilding lists happen on the UI thread.
                socketOpen = true;
                socketClosing = false;
                ++connectCount;
                socketConnected = true;
                startPump(MainActivityForex.this.context);
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (statusDialog != null && statusDialog.isShowing())
                            statusDialog.dismiss();
                        refreshOrders();
                    }
                });
            }

        };
        // Only URLs that start with "wss" get a TLS socket; plain "ws" URLs use the client's
        // default socket.
        if (url.indexOf("wss") == 0) {

            try {
                // Uses the platform's default trust managers for certificate validation
                SSLContext sc = SSLContext.getInstance("TLS");
                sc.init(null, null, new SecureRandom());
                SSLSocketFactory factory = sc.getSocketFactory();
                // The socket is created unconnected; the WebSocket client connects through it when
                // connect is called.
                socketClient.setSocket(factory.createSocket());
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (KeyManagementException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        socketClient.connect();
    }

    /**
     * Debounces account reloads: with tokens "abc" then "xyz" set within a second, the "abca"
     * runnable finds pingToken + "a" is now "xyza" and returns, so only the last one calls
     * loadAccountInfo.
     */
    private void scheduleRefresh(final String id) {
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Only the latest scheduled refresh proceeds
                if (!id.equalsIgnoreCase(pingToken + "a")) {
                    return;
                }
                loadAccountInfo();
            }
        }, 1000L);

    }

    /**
     * Opens the order-placement screen from a "<>"-split request: params[0] is the symbol key,
     * [1]–[4] pass to OrderInfo, [5]–[7] are "1"/other flags, [8] is the fragment's int argument
     * and [9] is "CREATE" or a ticket number.
     */
    private void placeOrder(String[] params) {

        TradeRecord record;
        synchronized (symbolItems) {
            record = symbolItems.get(params[0]);
        }

        FragmentManager fragmentManager = ((MainActivityForex) context).getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        OrderInfo order;
        // An existing ticket opens mode 42 with the matching open order; if no ticket matches,
        // position stays null. A non-numeric params[9] other than "CREATE" throws
        // NumberFormatException.
        if (!params[9].equals("CREATE")) {
            int orderId = Integer.parseInt(params[9]);
            app.trade.TradeRecord position = null;
            for (app.trade.TradeRecord openOrder : openOrders) {
                if (openOrder.getTicket() == orderId) {
                    position = openOrder;
                    break;
                }
            }

            order = new OrderInfo(42, params[1], params[2], params[3], params[4], "", record, position, params[5].equals("1"), params[6].equals("1"),
                    params[7].equals("1"), 0 + "", "GTC", null);
        } else {

            order = new OrderInfo(40, params[1], params[2], params[3], params[4], "", record, null, params[5].equals("1"), params[6].equals("1"),
                    params[7].equals("1"), 0 + "", "GTC", null);
        }

        order.setFinished(true);
        order.setLogEnabled(true);
        // The fragment replaces the main container under the back-stack tag "orderPlace", which
        // onBackPressed checks to keep back presses on this screen.
        fragmentTransaction.replace(R.id.container, OrderPlaceFragment.newInstance(Integer.parseInt(params[8]), order))
                .addToBackStack("orderPlace")
                .commit();

        if (tabletLayout)
            ((MainActivityForex) context).refreshSymbolWidget();
    }

    /**
     * Sends raw text on the current socket; a null client or a closed connection throws, which is
     * logged and the message is dropped.
     */
    public void sendToSocket(String message) {
        try {
            socketClient.send(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tells the wearable to clear its list, sorts open orders newest first by open time, then
     * sends each order's string form.
     */
    public void sortAndSendOrders() {
        sendToWearable("/forexTradeCls", "");
        // Returns 1 when o2 is newer, so later open times come first; equal times compare as 0 and
        // keep their relative order under Collections.sort.
        Collections.sort(openOrders, new Comparator<app.trade.TradeRecord>() {
            @Override
            public int compare(app.trade.TradeRecord o1, app.trade.TradeRecord o2) {
                if (o2.getOpenTime() == o1.getOpenTime()) {
                    return 0;
                } else if (o2.getOpenTime() > o1.getOpenTime()) {
                    return 1;
                }
                return -1;
            }
        });
        for (app.trade.TradeRecord order : openOrders) {
            sendToWearable("/forexTrade", order.toString());
        }
    }

    /**
     * Sets the app-wide default locale from the language setting and updates the base resources;
     * the setting must be an index from 0 to 15 into the two locale arrays.
     */
    public void applyLocale() {
        int id = SettingsPrefs.getLanguage(this);
        Locale locale = new Locale(localeLanguages[id], localeCountries[id]);
        Locale.setDefault(locale);
        Configuration config = new Configuration();

        config.locale = locale;
        // Only the locale field is set on a fresh Configuration before updating, so other
        // configuration values come from that new object rather than the current one.
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());
    }

    /**
     * Writes a new jsExtra value into the account row for the stored login, password, type and
     * license; nothing is written when no such row exists.
     */
    public boolean storeJsExtra(String key, String value) {
        AccountDatabase db = new AccountDatabase(context);
        if (db.accountExists(LoginPrefs.getLogin(context), LoginPrefs.getLoginPasswd(context), LoginPrefs.getAccntType(context), LoginPrefs.getLoginLicense(context))) {
            // The converted column is read first and passed back unchanged, so updating jsExtra
            // does not wipe JSACNT_JSEXTRA_CONVERTED.
            String col2Data = db.queryColumn(this, LoginPrefs.getLogin(context), LoginPrefs.getLoginPasswd(context)
                    , LoginPrefs.getAccntType(context), LoginPrefs.getLoginLicense(context), "JSACNT_JSEXTRA_CONVERTED");
            db.updateAccount(LoginPrefs.getLogin(context), LoginPrefs.getLoginPasswd(context)
                    , LoginPrefs.getAccntType(context), value, col2Data, LoginPrefs.getLoginLicense(context));
        }
        db.close();
        return false;
    }

    /**
     * Phone tab highlighting: returns false on a repeat tap so NavTabClickListener does nothing,
     * otherwise repaints all icons and returns true.
     */
    public boolean selectTab(View tab) {
        if (selectedTab != tab) {
            selectedTab = tab;
            int index = 0;
            for (ImageView imageView : tabIcons) {
                if (!customTheme) {
                    if (tab.getId() != imageView.getId()) {
                        imageView.setImageDrawable(tab.getResources().getDrawable(TerminalConfig.toolbarIcons[index]));
                        tab.setTag(0);
                    } else {
                        imageView.setImageDrawable(tab.getResources().getDrawable(TerminalConfig.toolbarIconsBlue[index]));
                        tab.setTag(1);
                    }
                } else {
                    if (tab.getId() != imageView.getId()) {
                        imageView.setImageDrawable(tab.getResources().getDrawable(TerminalConfig.toolbarIconsBlueCrypto[index]));
                        tab.setTag(0);
                    } else {
                        imageView.setImageDrawable(tab.getResources().getDrawable(TerminalConfig.toolbarIconsWhiteCrypto[index]));
                        tab.setTag(1);
                    }
                }
                index++;
            }

            return true;
        }
        return false;
    }

    /**
     * Tablet tab handling that returns a state for ToolbarTabClickListener: -99 on phones or for a
     * null tab, 1 for a newly chosen tab, 2 or 3 for repeat taps.
     */
    public int handleTabClick(View tab) {
        int tabState = -99;
        if (!tabletLayout)
            return tabState;
        // A null tab clears the selection and repaints every icon unhighlighted.
        if (tab == null) {
            selectedTab = tab;
            updateTabIcons(tab, tabIconsBlue, tabIconsWhite, 0);
            return tabState;
        }
        tabState = 1;
        if (selectedTab != tab) {
            selectedTab = tab;
            int id = tab.getId();
            // A newly chosen tab is repainted here only for settings, about and news; other tabs
            // keep their current icons.
            if (tabletLayout && (id == R.id.tb_settings || id == R.id.tb_about || id == R.id.tb_news)) {
                updateTabIcons(tab, tabIconsBlue, tabIconsWhite, 1);
            }
        } else {
            // A repeat tap toggles on the tag: tag 1 repaints all icons white, untagged, and
            // returns 2 (collapse); any other tag highlights the tab with tag 1 and returns 3
            // (restore).
            if (((Integer) tab.getTag()) == 1) {
                updateTabIcons(tab, tabIconsWhite, tabIconsWhite, 0);
                tabState = 2;
            } else {
                updateTabIcons(tab, tabIconsBlue, tabIconsWhite, 1);
                tabState = 3;
            }
        }
        return tabState;
    }

    /**
     * Shows the no-connection banner with the given text; its retry button runs the same path as a
     * restored network.
     */
    public void showError(String errorMsg) {

        errorMessage.setText(errorMsg);
        noConnectionView.setVisibility(View.VISIBLE);

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNetworkAvailable();
            }
        });
    }

    /**
     * Logs out a logged-in user: on tablets the three panes' fragments are removed, then login
     * preferences are cleared and the account header redrawn in its logged-out form.
     */
    public void checkLoginState() {
        if (LoginPrefs.isLoggedIn(this)) {
            if (tabletLayout) {
                getSupportFragmentManager().beginTransaction().remove(getSupportFragmentManager().findFragmentById(R.id.container)).commit();
                getSupportFragmentManager().beginTransaction().remove(getSupportFragmentManager().findFragmentById(R.id.container2)).commit();
                getSupportFragmentManager().beginTransaction().remove(getSupportFragmentManager().findFragmentById(R.id.container3)).commit();
            }
            LoginPrefs.clear(this);
            invalidateOptionsMenu();

            // -99 differs from the -999 sentinel, so showFragment does not take its early
            // not-logged-in branch after this logout.
            currentSection = -99;

            showContainers();

        }
        updateAccountHeader();
    }

    /**
     * Splits str on a delimiter into exactly num slots: splitString("EURUSD:1.1,1.2", ":", 2)
     * gives {"EURUSD", "1.1,1.2"}. Unfilled slots stay null, and more than num-1 delimiters throws
     * ArrayIndexOutOfBoundsException.
     */
    String[] splitString(String str, String delimiter, int num) {
        int indexOfComma, lastCommaIndex = 0;
        String[] params = new String[num];
        int i = 0;

        while ((indexOfComma = str.indexOf(delimiter, lastCommaIndex)) >= 0) {
            params[i] = str.substring(lastCommaIndex, indexOfComma);
            // The scan advances by one character past each match, so the delimiter is expected to
            // be a single character.
            lastCommaIndex = indexOfComma + 1;
            i++;
        }
        // An empty input leaves every slot null instead of storing one empty field.
        if (!str.isEmpty())
            params[i] = str.substring(lastCommaIndex);
        return params;
    }

    /**
     * Splits a socket chunk into frames: "(...)" is a quote, "<...>" is an order update, and other
     * text continues a frame held in the socketBuffer field. Input must have a non-space
     * character, or charAt(0) throws.
     */
    public void parseSocketBuffer(String strBuffer) {
        StringBuilder socketBuffer = new StringBuilder(strBuffer.trim());
        char firstChar = socketBuffer.charAt(0);
        int indexOfSndCloseBracket, indexOfSndCloseAngle,
                indexOfFstCloseBracket, indexOfFstCloseAngle, totalLength, end;

        totalLength = socketBuffer.length();
        // Any chunk with "UpdateType" after its first character starts the restart flow, in
        // addition to the normal frame parsing below.
        if (socketBuffer.indexOf("UpdateType") > 0)
            handleAppUpdate(strBuffer);
        // '(' starts a quote, '<' starts an order update; anything else continues a partial chunk
        switch (firstChar) {
            case '(':
                // A quote with no ')' yet is stored whole; e.g. "(EURUSD:1.1,1.2" waits until a
                // later chunk ",3,4,5,6)" completes it.
                if ((indexOfSndCloseBracket = socketBuffer.indexOf(")")) == -1) {

                    this.socketBuffer = new StringBuilder(socketBuffer);
                    break;
                }
                end = indexOfSndCloseBracket + 1;
                // The first complete frame is parsed and any remainder is handled recursively, so
                // "(A:...)<{...}>" yields a quote and then an order update; an exact fit empties
                // the stored buffer.
                parseQuote(socketBuffer.substring(0, end));
                if (end < totalLength) {
                    parseSocketBuffer(socketBuffer.substring(end));
                } else {
                    this.socketBuffer = new StringBuilder();
                }
                break;
            case '<':
                if ((indexOfSndCloseAngle = socketBuffer.indexOf(">")) == -1) {
                    this.socketBuffer = new StringBuilder(socketBuffer);
                    break;
                }
                end = indexOfSndCloseAngle + 1;
                applyOrderUpdate(socketBuffer.substring(0, end));
                if (end < totalLength) {
                    parseSocketBuffer(socketBuffer.substring(end));
                } else {
                    this.socketBuffer = new StringBuilder();
                }
                break;
            default:
                // The chunk is appended to the stored partial frame, and the combined text is
                // reparsed by its first character; if it is still incomplete, it stays stored for
                // the next chunk.
                socketBuffer = this.socketBuffer.append(socketBuffer);
                switch (socketBuffer.charAt(0)) {
                    case '(':
                        if ((indexOfFstCloseBracket = socketBuffer.indexOf(")")) == -1) {
                            return;
                        }
                        end = indexOfFstCloseBracket + 1;

                        parseQuote(this.socketBuffer.substring(0, end));

                        if (end < socketBuffer.length()) {
                            parseSocketBuffer(socketBuffer.substring(end));
                        } else {
                            this.socketBuffer = new StringBuilder();
                        }
                        break;
                    case '<':
                        if ((indexOfFstCloseAngle = socketBuffer.indexOf(">")) == -1) {
                            return;
                        }
                        end = indexOfFstCloseAngle + 1;
                        applyOrderUpdate(this.socketBuffer.substring(0, end));
                        if (end < socketBuffer.length()) {
                            parseSocketBuffer(socketBuffer.substring(end));
                        } else {
                            this.socketBuffer = new StringBuilder();
                        }
                        break;
                }
                break;

        }


    }

    /**
     * On tablets, makes the chart and trade panes visible again after checkLoginState or logout
     * flows.
     */
    public void showContainers() {
        if (tabletLayout) {
            FrameLayout container2 = (FrameLayout) findViewById(R.id.container2);
            FrameLayout container3 = (FrameLayout) findViewById(R.id.container3);
            container2.setVisibility(View.VISIBLE);
            container3.setVisibility(View.VISIBLE);
        }
    }

    // Quote format: (SYMBOL:BID,ASK,TIME,...)
    void parseQuote(String symbolData) {
        // Parses one "(SYMBOL:f0,f1,f2,f3,f4,f5)" quote into a TradeRecord, stores it, updates
        // price buffers, the UI and profits, and on the first quote triggers WebView setup. It
        // runs on the socket thread, so UI work is posted.
        lastSocketTime = System.currentTimeMillis();

        // Strips the enclosing parentheses, so "(EURUSD:1.1,1.2,3,4,5,6)" becomes
        // "EURUSD:1.1,1.2,3,4,5,6".
        symbolData = symbolData.substring(1, symbolData.length() - 1);

        try {

            String[] quoteInfo;
            String symbolQuote[] = splitString(symbolData, ":", 2);
            if (symbolQuote.length == 2) {
                final String symbolName = symbolQuote[0].trim();
                quoteInfo = splitString(symbolQuote[1], ",", 6);
                if (quoteInfo.length == quoteFieldCount) {
                    final boolean inPumpedList = symbolList.contains(symbolName);

                    // A quote for a symbol outside symbolList still passes when its name contains
                    // currencySuffix; it then updates maps and profits but not the quote list.
                    if (inPumpedList || symbolName.contains(currencySuffix)) {

                        String spread = "0";
                        int digit = 0;
                        // A symbol missing from quoteCache keeps spread "0" and digit 0, which
                        // makes the digit count come from the price strings below.
                        try {
                            JSONObject json = quoteCache.getJSONObject(symbolName);
                            spread = json.getString("spread");
                            digit = json.getInt("digit");

                        } catch (JSONException e) {
                        }
                        String bid = ForexUtils.roundHalfDown(quoteInfo[0], spread),
                                ask = ForexUtils.roundHalfUp(quoteInfo[1], spread);
                        // Takes the smaller decimal count of the rounded bid and ask: "1.23456"
                        // and "1.2346" give 4. A price with no '.' counts its whole length because
                        // indexOf returns -1.
                        if (digit == 0) {
                            digit = bid.substring(bid.indexOf(".") + 1).length();
                            int askDigits = ask.substring(ask.indexOf(".") + 1).length();
                            if (digit >= askDigits)
                                digit = askDigits;
                        }

                        // Both prices are reformatted to the chosen digits, e.g. digit 3 turns
                        // 1.23456 into "1.235"; fields 2–5 pass through as strings and field 3
                        // fills two slots.
                        final TradeRecord tickData = new TradeRecord(symbolName,
                                String.format(Locale.ENGLISH, "%." + digit + "f", Double.parseDouble(ask)),
                                String.format(Locale.ENGLISH, "%." + digit + "f", Double.parseDouble(bid)),
                                quoteInfo[2], quoteInfo[3], quoteInfo[3],
                                quoteInfo[4], quoteInfo[5], "-99");

                        // The first tick creates the buffer from ask and bid; later ticks push bid
                        // as a low and ask as a high.
                        if (!priceBuffers.containsKey(symbolName))
                            priceBuffers.put(symbolName, new PriceBuffer(Double.parseDouble(ask), Double.parseDouble(bid)));
                        else {
                            PriceBuffer buffer = priceBuffers.get(symbolName);
                            buffer.pushLow(Double.parseDouble(bid));
                            buffer.pushHigh(Double.parseDouble(ask));
                        }
                        synchronized (symbolItems) {
                            symbolItems.put(symbolName, tickData);
                        }
                        quotesDirty = true;

                        // Only symbols in symbolList reach the adapter; the wearable gets the tick
                        // if the trade list is not ready and the symbol is subscribed, or in relay
                        // mode.
                        if (inPumpedList) {
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    QuoteListAdapter adapter = quoteListAdapter;
                                    if (adapter != null) {
                                        adapter.updateQuote(symbolName, tickData);
                                    }
                                    if (!tradeListReady && subscribedSymbols.contains("<>" + symbolName + "<>") || relayMode) {
                                        sendToWearable("/forexPumbing", tickData.serialize());
                                    }
                                }
                            });
                        }

                        // Runs for every accepted quote, including those outside symbolList, so
                        // conversion pairs still refresh open-order profits.
                        updateProfit(symbolName, tickData);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // A quote whose text contains the selected symbol also refreshes the order screen's price
        // on the UI thread.
        if (symbolData.contains(PrefStore.getCurrencyType(context)))
            uiHandler.post(new Runnable() {
                              @Override
                              public void run() {
                                  refreshSymbolDelayed();
                              }
                          }
            );

        // The flag is set inside the posted runnable, so several quotes parsed before it runs can
        // each post a setupWebView call; webViewLoaded stops the duplicates.
        if (!webRequested) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    webRequested = true;
                    setupWebView();
                }
            });

        }
    }


    /**
     * Lets the navigation drawer be swiped open again after lockDrawer or a sub-page.
     */
    public void unlockDrawer() {
        navigationDrawer.drawerLayout.setDrawerLockMode
                (DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    /**
     * Pushes the selected symbol's latest tick to the order screen, but only in order view (700)
     * or on tablets; failures such as a missing order fragment are swallowed.
     */
    void refreshCurrentSymbol() {
        if (viewMode == 700 || tabletLayout) {
            synchronized (symbolItems) {
                currentOrderItem = symbolItems.get(PrefStore.getCurrencyType(context));
            }
            if (currentOrderItem != null) {
                try {
                    orderFragment.updateQuote(currentOrderItem, false);
                    currentOrderItem = null;
                } catch (Exception e) {

                }
            }
        }
    }

    void refreshSymbolDelayed() {
        refreshCurrentSymbol();
    }

    /**
     * Every 10 s on the thread that created the handler, closes a socket that has had no quote for
     * over 10 s, which makes onClose reconnect. It stops rescheduling once socketClosing is set.
     */
    void startPingTimer() {
        final Handler pingHandler = new Handler();
        pingHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                if (socketClosing)
                    return;

                if (socketOpen) {

                    // With the last quote at t=0 and a check at t=10.5 s, 10500 > 10000, so the
                    // socket is closed.
                    long timeWaited = System.currentTimeMillis() - lastSocketTime;
                    // No data for 10s: close the socket so it reconnects
                    if (timeWaited > 10000L) {
                        if (socketClient != null)
                            socketClient.close();
                    }
                }
                pingHandler.postDelayed(this, 10000L);
            }
        }, 10000L);
    }

    /**
     * On phones outside trade view (viewMode 2) the activity computes profits itself; on tablets
     * or in trade view the trade fragment updates from the tick.
     */
    void updateProfit(String key, TradeRecord record) {
        if (viewMode != 2 && !tabletLayout) {

            try {
                calculateProfits(record);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        try {
            if (tradeFragment != null)
                tradeFragment.updateProfit(record);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logged out: phones show the account screen and tablets prepare a non-cancelable login dialog
     * for onCreateOptionsMenu. Logged in: fills name, login label and demo or real badge.
     */
    void updateAccountHeader() {
        if (!LoginPrefs.isLoggedIn(this)) {
            if (!tabletLayout) {
                getSupportFragmentManager().beginTransaction().replace(R.id.container, AccountFragment.newInstance(sectionOne)).commit();
                return;
            }
            loginDialog = new LoginDialog().configure(this, getString(R.string.newacc));
            loginDialog.setCancelable(false);
            showNewAccountDialog = true;

        } else {

            TextView user = (TextView) findViewById(R.id.name),
                    loginDet = (TextView) findViewById(R.id.loginDet);

            try {
                String login = LoginPrefs.getLogin(this), acntType = LoginPrefs.getAccntType(this);
                // Account display data is stored under "login-type", e.g. "12345-1", as a
                // "<>"-joined string whose first field is the user name.
                String[] params = AccountPrefs.getString(this, login + "-" + acntType).split("<>");
                user.setText(params[0]);

                // A fourth field supplies the label; otherwise TerminalConfig maps the numeric
                // account type to one, so a non-numeric type throws and is logged.
                loginDet.setText(params.length == 4 ? login + " - " + params[3] : login + " - " + TerminalConfig.getAccountLabel(packageName, Integer.parseInt(acntType)));

                ImageView tag = (ImageView) findViewById(R.id.deli);

                // Account type "0" shows the demo badge; any other value shows the real badge.
                if (acntType.equals("0")) {
                    tag.setImageResource(R.drawable.demo);

                } else {

                    tag.setImageResource(R.drawable.real);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Refreshes the account currency, then, once webReady is true, logs in with saved credentials
     * through LoginManager, whose callbacks reload orders, offer updates or fall back to another
     * account.
     */
    public void loadAccountInfo() {
        try {
            // The currency is read before the webReady check, so parseQuote's currency filter
            // updates even when the login step is skipped.
            currencySuffix = new JSONObject(getStoredJson("JSACNT_JSEXTRA_CONVERTED")).getJSONObject("user_info").getString("CURRENCY").trim();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!webReady)
            return;
        userInfoLoaded = true;
        LoginManager loginManager = new LoginManager(self, new LoginManager.LoginListener() {
            @Override
            public void onLoginStatus(boolean success) {

                loadOpenOrders();
                OrderPlaceFragment.isNavigated = false;
            }

            @Override
            public void onVersionReceived(String appVer) {
                showUpdateDialog(appVer);
            }

            @Override
            public void onLoginComplete(QuoteKey result) {
                OrderPlaceFragment.isNavigated = false;
                // On a failed login, a device with at least one saved account reconnects and shows
                // the account list; with none, checkLoginState logs out and shows the login path.
                if (!result.success) {
                    if (new AccountDatabase(MainActivityForex.this).getAccountCount() >= 1) {
                        connectAccount();
                        getSupportFragmentManager().beginTransaction().replace(R.id.container, AccountFragment2.newInstance(sectionOne)).commit();
                    } else {
                        checkLoginState();
                    }

                }
            }
        });
        // The LoginManager is tagged with the current pingToken, the value scheduleRefresh
        // compares against.
        loginManager.setTag("" + pingToken);
        loginManager.setShowProgress(false);
        loginManager.loginSaved();
    }

    /**
     * Offers an update when the server version is numerically higher: "2.5" against "2.4" shows
     * the dialog, equal versions return false, and a non-numeric version throws
     * NumberFormatException.
     */
    public boolean showUpdateDialog(String appVersion) {
        if (Double.parseDouble(appVersion) <= Double.parseDouble(versionName))
            return false;
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
        else
            builder = new AlertDialog.Builder(this);

        // English uses a literal "Cancel" label; other languages take the translated string.
        String cancel = SettingsPrefs.getLanguage(this) == 0 ? "Cancel" : getString(R.string.cancel);
        builder.setTitle(getString(R.string.update) + " " + TerminalConfig.getAppName(this, packageName))
                .setMessage(getString(R.string.update_msg))
                .setPositiveButton(getString(R.string.update), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        try {
                            // Opens the store app for this package; if no app handles that link,
                            // it opens the store web page instead.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                        }
                    }
                }).setNegativeButton(cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Declining the update closes this activity.
                finish();
            }
        }).setIcon(android.R.drawable.ic_dialog_alert)
                .show();
        return true;
    }

    /**
     * Posts the raw socket text to the page's onMessage function once the page has reported ready
     * and JavaScript is not blocked; earlier messages are dropped.
     */
    void sendToWebView(final String message) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (webView != null && !jsBlocked) {
                    if (jsReady) {
                        // Single quotes are removed so the message cannot end the quoted
                        // JavaScript string early; "(EURUSD:...)" becomes
                        // javascript:(function(){onMessage('(EURUSD:...)')})().
                        String content = "javascript:(function(){onMessage('" + removeAllOccurrences(message, "'") + "')})()";
                        evaluateJs(content);
                    }
                }
            }
        });

    }

    /**
     * Switches the socket to the stored account: an open socket for the same account type only
     * resubscribes, while otherwise the old socket is closed and onClose reconnects, or a first
     * socket is opened.
     */
    public void connectAccount() {

        if (socketOpen && connectedAccountId == Integer.parseInt(LoginPrefs.getAccntType(context))) {
            socketConnected = true;
            startPump(context);
            return;
        }
        lastAccountId = Integer.parseInt(LoginPrefs.getAccntType(context));
        // socketClosing is cleared before close so onClose schedules connectWebSocket, which
        // builds the URL for the new account.
        if (socketClient != null) {
            socketClosing = false;
            socketClient.close();
            PrefStore.clearTimeSettings(context);
        } else {
            PrefStore.clearTimeSettings(context);
            connectWebSocket();
        }
    }

    /**
     * Stores the raw message, parses it on the calling socket thread, then queues it for the chart
     * page.
     */
    void onSocketMessage(final String message) {
        lastMessage = message;
        parseSocketBuffer(message);
        sendToWebView(message);
    }

    void onBindChanged() {

    }

    /**
     * Sends the unregister code 1 before unbinding so the service stops replying to this client;
     * does nothing unless serviceBound is set.
     */
    void unbindMessenger() {
        if (serviceBound) {
            if (serviceMessenger != null) {
                try {
                    // 1: unregister this client from the service
                    Message msg = Message.obtain(null, 1);
                    msg.replyTo = replyMessenger;
                    serviceMessenger.send(msg);
                } catch (RemoteException e) {
                }
            }
            unbindService(serviceConnection);
            serviceBound = false;
            Logger.info("MainActivityForex", "Unbinding.");
        }
    }

    /**
     * Returns one stored column for the current login; an empty account table is first seeded from
     * the JSON array kept in LoginPrefs.
     */
    public String getStoredJson(String string) {
        String jsonValue;
        AccountDatabase db = new AccountDatabase(this);
        // The migration copies each saved account into the database and then clears the
        // preference, so it runs once; a JSONException midway keeps the rows already inserted and
        // leaves the preference in place.
        if (db.isAccountsEmpty(this)) {
            try {
                JSONObject json;
                JSONArray jarr = new JSONArray(LoginPrefs.getAccountDetails(context));
                for (int i = 0; i < jarr.length(); i++) {
                    json = jarr.getJSONObject(i);
                    // License details are read only in licensed builds; other builds store an
                    // empty string in that column.
                    db.insertAccount(json.getString("user"), json.getString("pswd"), json.getString("acntType"),
                            json.getString("jsExtra"), json.getString("JSACNT_JSEXTRA_CONVERTED"), licensedBuild ? json.getString("LICESENSE_DETAIL") : "");
                }
                LoginPrefs.setAccountDetails(context, "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        jsonValue = db.queryColumn(this, LoginPrefs.getLogin(context), LoginPrefs.getLoginPasswd(context)
                , LoginPrefs.getAccntType(context), LoginPrefs.getLoginLicense(context), string);
        db.close();
        return jsonValue;
    }

    public void hideNoConnection() {
        noConnectionView.setVisibility(View.GONE);
    }

    /**
     * Hides the soft keyboard only when the input method is accepting text and the given activity
     * has a focused view.
     */
    public void hideKeyboard(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(INPUT_METHOD_SERVICE);

        if (imm.isAcceptingText()) {
            View v = ((Activity) context).getCurrentFocus();
            if (v == null)
                return;

            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }

    }

    /**
     * Creates the chart WebView once, exposes JsBridge to the page as "Android", and loads the
     * chart page; onPageFinished pushes account data and initializes the chart.
     */
    public void setupWebView() {
        if (webViewLoaded)
            return;
        webView = new WebView(this);

        webView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        webView.getSettings().setAllowFileAccessFromFileURLs(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.addJavascriptInterface(new JsBridge(this), "Android");
        webView.setWebChromeClient(new WebChromeClient());

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        CookieManager.getInstance().setAcceptCookie(true);
        // LOAD_NO_CACHE makes each load fetch the page from the network.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // Remote WebView debugging is on only when the app is built debuggable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        // needsSetup is reset so that the next finished load of the chart page runs setud and
        // initTv again.
        needsSetup = true;
        jsBlocked = false;

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(final WebView view, String url) {
                super.onPageFinished(view, url);
                try {
                    Logger.debug("webview*", "= " + url);
                    if (webView != null && url.equals(webUrl)) {
                        if (needsSetup) {
                            needsSetup = false;
                            // Account JSON goes to setud with single quotes removed and each ""
                            // replaced by \"", so it fits inside the single-quoted JavaScript
                            // argument.
                            String content = "javascript:setud('" + removeAllOccurrences(getStoredJson("jsExtra"), "'").replace("\"\"", "\\\"\"") + "')";
                            evaluateJs(content);
                            initTv();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            @TargetApi(Build.VERSION_CODES.N)
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning false keeps every navigation inside the WebView instead of handing it
                // to another app.
                return false;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }

        });
        if (!webViewLoaded) {
            webViewLoaded = true;
            webView.loadUrl(webUrl);
        }
    }

    public void setupViews() {
    }

    /**
     * On tablets, marks the given view as the selected tab and highlights it with tag 1.
     */
    public void callTobitmapSetter(View view) {
        if (tabletLayout) {
            selectedTab = view;
            updateTabIcons(view, tabIconsBlue, tabIconsWhite, 1);
        }
    }

    public void candleBtn(View view) {
    }

    /**
     * Rebuilds the quote adapter over symbolItems under its lock and sends the symbol list to the
     * wearable client if present; a null quoteListFragment throws before the assignment and is
     * logged.
     */
    public void constructList(View view) {

        try {
            Logger.verbose("MainActivityForex", "size= " + symbolItems.size() + " " + scrollingAdapter + " ");
            synchronized (symbolItems) {
                quoteListAdapter = new QuoteListAdapter(this, quoteListFragment.quoteLayout,
                        symbolItems);
            }

            if (googleApiClient != null) {
                sendToWearable("/forexSymbols", PrefStore.getSymbolsList(this));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday.
     */
    public int currentDayOfWeek() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        return calendar.get(Calendar.DAY_OF_WEEK);
    }

    /**
     * Points the chart page at the selected symbol and timeframe, titles the action bar with the
     * symbol, and returns the script; for "EURUSD" it builds javascript:widget.setSymbol("EURUSD",
     * '<code>').
     */
    @SuppressLint("RestrictedApi")
    public String updateSymbolWidget() {
        Context context = getApplicationContext();
        String timeFrame = TerminalConfig.timeframeCodes[PrefStore.getCandleType(context)];

        String currencyType = PrefStore.getCurrencyType(context);
        String content = "javascript:widget.setSymbol(\""
                + currencyType + "\", '" + timeFrame + "');";
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(currencyType);
            actionBar.invalidateOptionsMenu();
        }
        if (webView != null && !jsBlocked)
            evaluateJs(content);

        return content;

    }

    /**
     * Tablet-only tab handling that is skipped while news, about or settings is the selected tab.
     */
    public void entryPath(View view) {
        if (tabletLayout) {
            int currentId = 0;
            if (selectedTab != null)
                currentId = selectedTab.getId();
            if (currentId != R.id.tb_news && currentId != R.id.tb_about && currentId != R.id.tb_settings) {

                handleTabClick(view);
            }
        }
    }

    /**
     * Builds javascript:initiatetv("SYMBOL","TIMEFRAME") from the stored symbol and candle type,
     * runs it when allowed, and returns it; setupWebView's page-finished handler calls this after
     * setud.
     */
    public String initTv() {
        Context context = getApplicationContext();
        String timeFrame = TerminalConfig.timeframeCodes[PrefStore.getCandleType(context)];

        String currencyType = PrefStore.getCurrencyType(context);
        String content = "javascript:initiatetv(\"" + currencyType + "\",\"" + timeFrame + "\")";
        if (webView != null && !jsBlocked)
            evaluateJs(content);
        return content;

    }

    /**
     * Runs once the page reports ready: requests display info, replays the stored chart-init
     * script when one exists, then writes "symbols" into the display-symbols preference.
     */
    public void sendSymbols() {
        if (webView != null) {
            final String content = PrefStore.getChartInit(context);
            sendDisplayInfo();
            if (!content.isEmpty()) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        evaluateJs(content);
                    }
                });
            }
            PrefStore.setDisplaySymbolsCount(context, "symbols");
        }
    }


    public void sendDisplayInfo() {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                evaluateJs("javascript:DI();");
            }
        });

    }

    public void onSectionSelected(int position) {
        showFragment(position);
    }

    /**
     * Swaps in the fragment for a section number and sets the title; before any section is shown,
     * a logged-out user only gets the account header.
     */
    @Override
    public void showFragment(final int position) {
        try {
            if (currentSection == -999 & !LoginPrefs.isLoggedIn(this)) {
                updateAccountHeader();
                return;
            }
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

            currentSection = position;
            // On phones the adapter is dropped so parseQuote stops updating the list until
            // constructList builds one for the new quote fragment.
            if (!tabletLayout)
                quoteListAdapter = null;
            switch (position) {
                case sectionZero:
                    quoteListFragment = QuoteListFragment.newInstance(position + 1);
                    currentFragment = quoteListFragment;
                    fragmentTransaction.replace(R.id.container, quoteListFragment)
                            .commit();
                    break;

                case sectionOne:
                    // Chart goes to the second pane on tablets and to the main container on
                    // phones.
                    navigationDrawer.currentPosition = position;
                    candleChartFragment = CandleChartFragment.newInstance(position + 1);
                    currentFragment = candleChartFragment;
                    if (tabletLayout)
                        fragmentTransaction
                                .replace(R.id.container2, candleChartFragment).commit();
                    else
                        fragmentTransaction
                                .replace(R.id.container, candleChartFragment).commit();
                    break;
                case sectionTwo:
                    // Section 2 uses the third pane with mode 1 on tablets and the main container
                    // with mode 0 on phones; section 3 always uses the main container with mode 0.
                    if (tabletLayout) {
                        tradeFragment = TradeFragment.newInstance(position + 1, 1);
                        fragmentTransaction.replace(R.id.container3, tradeFragment).commit();
                    } else {
                        tradeFragment = TradeFragment.newInstance(position + 1, 0);
                        fragmentTransaction.replace(R.id.container, tradeFragment).commit();
                    }
                    currentFragment = tradeFragment;
                    break;
                case sectionThree:
                    tradeFragment = TradeFragment.newInstance(position + 1, 0);
                    currentFragment = tradeFragment;
                    fragmentTransaction.replace(R.id.container, tradeFragment).commit();
                    break;
                case 4:
                    newsFragment = NewsFragment.newInstance(position + 1);
                    currentFragment = newsFragment;
                    fragmentTransaction.replace(R.id.container, newsFragment).commit();
                    break;
                case 5:
                    settingsFragment = SettingsFragment.newInstance(position + 1);
                    currentFragment = settingsFragment;
                    fragmentTransaction.replace(R.id.container, settingsFragment).commit();
                    break;
                case 6:
                    aboutFragment = AboutFragment.newInstance(position + 1);
                    currentFragment = aboutFragment;
                    fragmentTransaction.replace(R.id.container, aboutFragment).commit();
                    break;
                // The order screen is added under the back-stack tag "order_frag", so Back returns
                // to the previous section.
                case 700:
                    orderFragment = OrderFragment.newInstance(position + 1);
                    currentFragment = orderFragment;
                    fragmentTransaction.replace(R.id.container, orderFragment).addToBackStack("order_frag")
                            .commit();
                    break;
                default:
                    break;
            }
            // Titles are chosen by position + 1, so section 0 uses title number 1.
            setSectionTitle(position + 1);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the offline banner and reloads account info if it has not loaded for a logged-in user;
     * loadAccountInfo returns before login while webReady is still false.
     */
    @Override
    public void onNetworkAvailable() {
        hideNoConnection();
        if (!userInfoLoaded && LoginPrefs.isLoggedIn(this)) {
            loadAccountInfo();
        }
        webReady = true;
    }

    public void evaluateJs(String content) {
    }


    /**
     * Shows the offline banner with the translated internet error text.
     */
    @Override
    public void onNetworkUnavailable() {
        showError(getString(R.string.internte_error));
    }

    /**
     * Keeps the navigation drawer closed and unswipeable; onCreate uses this on tablets.
     */
    public void lockDrawer() {
        navigationDrawer.drawerLayout.setDrawerLockMode
                (DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

    }

    /**
     * Shows an updating dialog, saves which screen to restore, and restarts this activity in a
     * fresh task; it is called from the socket thread, so everything is posted to uiHandler.
     */
    public void handleAppUpdate(final String data) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                final LoadingDialog loadingDialog = new LoadingDialog(MainActivityForex.this, "App is Updating...");
                loadingDialog.show();
                // After 500 ms the dialog is dismissed and the restart begins.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                loadingDialog.dismiss();
                                // Save the screen to restore after the restart; order modes are 40 (place), 41 (update), 42 (modify)
                                if (!PrefStore.getRestoreState(MainActivityForex.this)) {
                                    PrefStore.setRestoreState(MainActivityForex.this, true);
                                    // An open order screen records code 0 plus the symbol ticket
                                    // for a new order, or code 1 (mode 41) or 2 (mode 42) plus the
                                    // order and symbol tickets.
                                    if (!tabletLayout && (orderFragment != null && (orderFragment.orderMode == 40 ||
                                            orderFragment.orderMode == 41 || orderFragment.orderMode == 42))) {
                                        if (orderFragment.orderMode == 40) {
                                            PrefStore.setRestoreStateInt(MainActivityForex.this, 0);
                                            PrefStore.setRestoreKey(MainActivityForex.this, orderFragment.quote.getTicket());
                                        } else {
                                            PrefStore.setRestoreStateInt(MainActivityForex.this, orderFragment.orderMode == 41 ? 1 : 2);
                                            PrefStore.setRestoreOrder(MainActivityForex.this, orderFragment.position.getTicket());
                                            PrefStore.setRestoreKey(MainActivityForex.this, orderFragment.quote.getTicket());
                                        }

                                    } else {
                                        if (tabletLayout && (orderFragment != null && (orderFragment.orderMode == 40 ||
                                                orderFragment.orderMode == 41 || orderFragment.orderMode == 42))) {
                                            if (orderFragment.orderMode == 40) {
                                                PrefStore.setRestoreStateInt(MainActivityForex.this, 0);
                                                PrefStore.setRestoreKey(MainActivityForex.this, orderFragment.quote.getTicket());
                                            } else {
                                                PrefStore.setRestoreStateInt(MainActivityForex.this, orderFragment.orderMode == 41 ? 1 : 2);
                                                PrefStore.setRestoreOrder(MainActivityForex.this, orderFragment.position.getTicket());
                                                PrefStore.setRestoreKey(MainActivityForex.this, orderFragment.quote.getTicket());
                                            }

                                        } else {
                                            // Without an order screen, position 0 records -1; on
                                            // phones, chart records 3 and the trade tabs record 4
                                            // or 5 by trade fragment mode.
                                            if (navigationDrawer.currentPosition == 0)
                                                PrefStore.setRestoreStateInt(MainActivityForex.this, -1);
                                            else if (!tabletLayout) {
                                                if (navigationDrawer.currentPosition == 1)
                                                    PrefStore.setRestoreStateInt(MainActivityForex.this, 3);
                                                else if (navigationDrawer.currentPosition == 3 || navigationDrawer.currentPosition == 2)
                                                    PrefStore.setRestoreStateInt(MainActivityForex.this, tradeFragment.getMode() == 2 ? 4 : 5);
                                            }
                                        }
                                    }
                                }
                                Intent i = new Intent(MainActivityForex.this, MainActivityForex.class);
                                // NEW_TASK with CLEAR_TASK removes every existing activity of the
                                // task before the new instance starts.
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(i);
                                overridePendingTransition(R.anim.slide_in_up_x, R.anim.slide_out_up_x);
                                finish();
                            }

                        });
                    }
                }, 500L);
            }
        });
    }

    /**
     * Maps title numbers to strings: 1 and 2 use sections 1 and 2, 3–6 use sections 4–7, and 700
     * uses section 3.
     */
    public void setSectionTitle(int number) {
        switch (number) {
            case 1:
                sectionTitle = getString(R.string.title_section1);
                break;
            case 2:
                sectionTitle = getString(R.string.title_section2);
                break;
            case 3:
                sectionTitle = getString(R.string.title_section4);
                break;
            case 4:
                sectionTitle = getString(R.string.title_section5);
                break;
            case 5:
                sectionTitle = getString(R.string.title_section6);
                break;
            case 6:
                sectionTitle = getString(R.string.title_section7);
                break;
            case 700:
                sectionTitle = getString(R.string.title_section3);
                break;
            default:
                break;
        }
        try {
            // On phones, every title except number 4 repaints the action bar with the app color
            // unless a custom theme is active.
            if (number != 4) {
                if (!tabletLayout) {
                    ActionBar actionBar = getSupportActionBar();
                    if (actionBar != null)
                        if (!customTheme)
                            actionBar.setBackgroundDrawable(new ColorDrawable(getResources().
                                    getColor(R.color.app_blue)));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies one "<{...}>" order update to the stored jsExtra: added or updated orders are merged
     * by ID, and closed or deleted ones move to history with balances adjusted. It then schedules
     * a debounced account reload.
     */
    public void applyOrderUpdate(String responseData) {
        try {
            JSONObject json = new JSONObject(getStoredJson("jsExtra"));
            JSONArray openOrders = json.getJSONArray("open_orders").getJSONObject(0).getJSONArray("Orders1");
            JSONArray currentHistory = json.getJSONArray("history").getJSONObject(0).getJSONArray("Orders1");
            // The surrounding angle brackets are cut off and the inner object's "Order" array is
            // read.
            JSONArray orders = new JSONObject(responseData.trim().substring(1, responseData.length() - 1)).getJSONArray("Order");
            JSONObject object;
            String id;
            boolean found;
            JSONArray mergedOrders;
            JSONObject openBalance = null;
            JSONObject historyBalance = null;
            // The first open-orders row with "Bal" and the first history row with "Balance" hold
            // the balances that closing orders adjust.
            for (int a = 0; a < openOrders.length(); a++) {
                if (openOrders.getJSONObject(a).has("Bal")) {
                    openBalance = openOrders.getJSONObject(a);
                    break;
                }
            }
            for (int a = 0; a < currentHistory.length(); a++) {
                if (currentHistory.getJSONObject(a).has("Balance")) {
                    historyBalance = currentHistory.getJSONObject(a);
                    break;
                }
            }

            for (int i = 0; i < orders.length(); i++) {
                object = orders.getJSONObject(i);
                // Lots arrive scaled by 100, so "L":"10" is stored as "0.1"; the comment field CM
                // is copied to CH.
                object.put("L", Double.parseDouble(object.getString("L")) / 100.0 + "");
                object.put("CH", object.getString("CM"));
                if (object.getString("TR").equalsIgnoreCase("Added") || object.getString("TR").equalsIgnoreCase("Updated")) {
                    id = object.getString("ID");
                    if (object.getString("TR").equalsIgnoreCase("Added"))
                        sendToWearable("/forexOrder", id + "<>Order placed successfully");
                    found = false;
                    mergedOrders = new JSONArray();
                    // Rebuilds the open list, replacing the entry whose ID matches and appending
                    // the order if none matched; "Added" also tells the wearable the order was
                    // placed.
                    for (int a = 0; a < openOrders.length(); a++) {
                        if (openOrders.getJSONObject(a).has("ID") && openOrders.getJSONObject(a).getString("ID").equals(id)) {
                            mergedOrders.put(object);
                            found = true;
                            continue;
                        }
                        mergedOrders.put(openOrders.get(a));
                    }
                    if (!found) {
                        mergedOrders.put(object);
                    }
                    openOrders = mergedOrders;

                } else if (object.getString("TR").equalsIgnoreCase("Closed") || object.getString("TR").equalsIgnoreCase("Deleted")) {
                    id = object.getString("ID");
                    JSONArray newOpenOrders = new JSONArray();
                    boolean orderFound = false;
                    // Removes the order from the open list and appends it to history unless
                    // history already has that ID.
                    for (int a = 0; a < openOrders.length(); a++) {
                        if (openOrders.getJSONObject(a).has("ID") && openOrders.getJSONObject(a).getString("ID").equals(id)) {
                            for (int j = 0; j < currentHistory.length(); j++) {
                                if (currentHistory.getJSONObject(j).has("ID") && currentHistory.getJSONObject(j).getString("ID").equals(id)) {
                                    orderFound = true;
                                    break;
                                }
                            }

                            if (!orderFound)
                                currentHistory.put(object);
                            continue;
                        }
                        newOpenOrders.put(openOrders.get(a));
                    }
                    // Balances move by PT unless the ID was already in history: Bal "1000" with PT
                    // "-25.5" becomes "974.5".
                    if (!orderFound) {
                        double profit = Double.parseDouble(object.getString("PT"));
                        if (openBalance != null)
                            openBalance.put("Bal", "" + (Double.parseDouble(openBalance.getString("Bal")) + profit));
                        if (historyBalance != null)
                            historyBalance.put("Balance", "" + (Double.parseDouble(historyBalance.getString("Balance")) + profit));
                    }
                    openOrders = newOpenOrders;
                }
            }
            JSONObject newJson = new JSONObject();
            newJson.put("status", true);
            newJson.put("user_info", json.get("user_info"));
            newJson.put("spreads", json.get("spreads"));

            // Open orders and history are written back in the same open_orders[0].Orders1 and
            // history[0].Orders1 layout that the reads above expect.
            json.put("open_orders", new JSONArray().put(new JSONObject().put("Orders1", openOrders)));
            json.put("history", new JSONArray().put(new JSONObject().put("Orders1", currentHistory)));
            storeJsExtra("jsExtra", json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        OrderPlaceFragment.isNavigated = true;

        // The fresh random token invalidates any earlier scheduleRefresh still waiting, so a burst
        // of updates triggers one account reload one second after the last.
        pingToken = SignupFragment.randomString(10);
        scheduleRefresh(pingToken + "a");
    }


    /**
     * Back handling in priority order: exit trade selection, let the account screen handle it,
     * hold on the order-placement screen, then pop, finish, reset or return to quotes by section
     * state.
     */
    @Override
    public void onBackPressed() {
        Logger.debug("onback", "pressed= " + AccountDetailsFragment.isActive + " " + currentSection);

        try {
            // When the trade list is in selection mode, Back only leaves that mode.
            if ((tradeFragment != null) && tradeFragment.ordersView.isSelectMode()) {
                tradeFragment.exitSelectMode(false);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (AccountFragment.isActive) {
            super.onBackPressed();
            return;

        }
        // When the action bar is hidden, the drawer is unlocked and the keyboard hidden before the
        // checks below.
        if (!getSupportActionBar().isShowing()) {

            getSupportActionBar().hide();
            unlockDrawer();
            hideKeyboard(this);

        }
        // Back is ignored while the order-placement screen tagged "orderPlace" is present.
        if (OrderPlaceFragment.isActive && getSupportFragmentManager().findFragmentByTag("orderPlace") != null) {
            Logger.debug("onback", "pressed= " + AccountDetailsFragment.isActive + " " + currentSection);
            return;
        }

        boolean detailsActive = AccountDetailsFragment.isActive;
        // Before any section is shown, Back pops the stack or, when it is empty, closes the
        // activity.
        if (!detailsActive && currentSection == -999) {
            Logger.debug("onback", "1");
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                Logger.debug("onback", "1-1");
                getSupportFragmentManager().popBackStack();
            } else {
                Logger.debug("onback", "1-2");
                finish();
            }
        } else if (detailsActive) {
            // The account details screen returns to the home section with the stack cleared.
            Logger.debug("onback", "2");
            resetToHome();
        } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            // Popping a sub-page also unlocks the drawer and restores its indicator and Up button.
            Logger.debug("onback", "3");
            getSupportFragmentManager().popBackStack();
            unlockDrawer();
            navigationDrawer.drawerToggle.setDrawerIndicatorEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } else if (navigationDrawer.currentPosition >= 0) {
            // Negative drawer positions, -1 and -2 set for symbol add and edit, skip this and
            // return to quotes below.
            super.onBackPressed();
            Logger.debug("onback", "4");
        } else {
            Logger.debug("onback", "5");
            getSupportActionBar().show();
            navigationDrawer.currentPosition = 0;
            onSectionSelected(0);
            invalidateOptionsMenu();
        }
    }

    /**
     * Setup order matters: build flags and tablet mode are fixed before the layout is inflated,
     * the locale is applied before setContentView, and the socket connects only after the status
     * dialog exists, since socket callbacks use it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        context = this;
        packageName = getPackageName();
        appForeground = true;
        // Licensing and theming depend on substrings or exact matches of the package name.
        easyfxBuild = packageName.contains("alpha.vendor.example");
        licensedBuild = packageName.contains("trial.platform.example") || easyfxBuild || packageName.equals("client.beta.example");
        if (packageName.equals("client.gamma.example") || packageName.equals("client.delta.example")) {
            customTheme = true;
        }

        try {
            versionName = getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Display settings are parsed from a preference; an empty string gives an empty JSON
        // object.
        try {
            String symbolsCount = PrefStore.getDisplaySymbols(context);
            if (symbolsCount.isEmpty())
                settingsJson = new JSONObject();
            else {
                Logger.verbose("MainActivityForex", "xx= " + symbolsCount);
                settingsJson = new JSONObject(symbolsCount);
            }
        } catch (JSONException e) {

            e.printStackTrace();
        }

        self = this;
        tokenizer = new Tokenizer();
        tokenizer.setSecondHandler(this);
        tokenizer.setThirdHandler(this);
        tokenizer.setFirstHandler(this);

        // The orientation resource decides the layout: portrait means phone, landscape means the
        // tablet three-pane layout.
        if (getResources().getBoolean(R.bool.potrait)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            tabletLayout = false;
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            tabletLayout = true;
        }

        // Applied before setContentView so the inflated views use the chosen language.
        applyLocale();
        setContentView(R.layout.activity_main);
        LoginPrefs.setOrientationSplash(this, false);

        networkReceiver = new NetworkReceiver();
        networkReceiver.addListener(this);
        // Connectivity broadcasts drive onNetworkAvailable and onNetworkUnavailable; onDestroy
        // unregisters this receiver.
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        screenHeight = getWindowManager().getDefaultDisplay().getHeight();

        rightContainer = (FrameLayout) findViewById(R.id.container3);
        currentSymbol = PrefStore.getCurrencyType(context);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Tablets get a second toolbar whose menu items go to the drawer with position 1.
        if (tabletLayout) {

            drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
            panController = new PanController(rightContainer);

            secondToolbar = (Toolbar) findViewById(R.id.toolbar1);
            secondToolbar.inflateMenu(R.menu.main);

            secondToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    navigationDrawer.currentPosition = 1;
                    navigationDrawer.onOptionsItemSelected(item);
                    return true;
                }

            });
        }

        socketClosing = false;

        Thread.currentThread().setName("UI");

        loadingDialog = new LoadingDialog(context);

        quotesIcon = (ImageView) findViewById(R.id.tb_quotes);
        candleIcon = (ImageView) findViewById(R.id.tb_candle);
        tradeIcon = (ImageView) findViewById(R.id.tb_trade);
        historyIcon = (ImageView) findViewById(R.id.tb_history);
        newsIcon = (ImageView) findViewById(R.id.tb_news);
        tbContainer = (LinearLayout) findViewById(R.id.tb_container);
        retryButton = (TextView) findViewById(R.id.retry);
        errorMessage = (TextView) findViewById(R.id.errorMsg);
        noConnectionView = findViewById(R.id.no_connection);

        // Phones have five tab icons and tablets seven; the order must match the icon resource
        // arrays used by updateTabIcons and selectTab.
        tabIcons = new ImageView[]{quotesIcon, candleIcon, tradeIcon, historyIcon, newsIcon};

        if (tabletLayout) {
            tabIcons = new ImageView[]{quotesIcon, candleIcon, tradeIcon, historyIcon, newsIcon,
                    (ImageView) findViewById(R.id.tb_settings), (ImageView) findViewById(R.id.tb_about)};
            toolbar.setNavigationIcon(null);
            // Quotes starts selected with tag 1, so tapping it again first returns the collapse
            // state.
            quotesIcon.setTag(new Integer(1));
            selectedTab = quotesIcon;
            // The listener constructors attach themselves to every icon, so the created objects
            // need no reference.
            new ToolbarTabClickListener(tabIcons);

        } else new NavTabClickListener(tabIcons);


        Bundle extras = getIntent().getExtras();

        // A "Login" extra is recorded, and in licensed builds a "Broker" extra split on "<>"
        // builds the account record.
        if (extras != null && extras.containsKey("Login")) {
            loginExtra = extras.getBoolean("Login");
            if (licensedBuild && extras.containsKey("Broker")) {
                String[] params = extras.getString("Broker").split("<>");
                accountInfo = new AccountInfo(params);
            }
        }
        // Without a broker extra, licensed builds load stored license details, and an empty value
        // logs the user out.
        if (accountInfo == null && licensedBuild) {
            try {
                String license = getStoredJson("LICESENSE_DETAIL");
                if (license.isEmpty())
                    LoginPrefs.clear(this);
                else
                    accountInfo = new AccountInfo(license.split("<>"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        navigationDrawer = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        sectionTitle = getTitle();

        // Drawer setup must follow setSupportActionBar so the drawer toggle can attach to the
        // action bar.
        navigationDrawer.setUp(
                R.id.drawerLayout,
                (DrawerLayout) findViewById(R.id.drawer_layout));

        ActionBar actionBar = getSupportActionBar();
        if (!customTheme)
            actionBar.setBackgroundDrawable(new ColorDrawable(getResources().
                    getColor(R.color.app_blue)));
        dataList = new ArrayList<>();
        symbolCount = (pendingSymbols = new ArrayList<String>()).size();

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getString(R.string.status));
        builder.setMessage(getString(R.string.msg_conf_server));
        builder.setCancelable(false);

        statusDialog = builder.create();
        // A stored login connects immediately; the account type must parse as an int.
        if (!LoginPrefs.getLogin(context).isEmpty()) {
            lastAccountId = Integer.parseInt(LoginPrefs.getAccntType(context));
            connectAccount();
        }
        // The account row in the drawer opens the account list and closes the drawer.
        findViewById(R.id.account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSupportFragmentManager().beginTransaction().replace(R.id.container, AccountFragment2.newInstance(sectionTwo)).commit();
                navigationDrawer.drawerLayout.closeDrawer(navigationDrawer.drawerContainer);
            }
        });
        if (tabletLayout) {
            lockDrawer();
            toolbar.setNavigationIcon(null);
        }

        setupViews();

        if (customTheme) {
            ViewThemer.applyScreenTheme(this, "MainActivityForex", null);
        }

        // The ping timer starts here on the UI thread and keeps rescheduling until socketClosing
        // is set.
        startPingTimer();
        // A second web view from the layout loads the same page with JavaScript on but no bridge
        // and no page-finished handler.
        WebView webView2 = (WebView) findViewById(R.id.webview2);
        webView2.getSettings().setAllowFileAccessFromFileURLs(true);
        webView2.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView2.setWebChromeClient(new WebChromeClient());

        WebSettings webSettings = webView2.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView2.getSettings().setDomStorageEnabled(true);
        CookieManager.getInstance().setAcceptCookie(true);
        webView2.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView2.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView2.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            webView2.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        webView2.setWebViewClient(new WebViewClient() {
            @Override
            @TargetApi(Build.VERSION_CODES.N)
            public boolean shouldOverrideUrlLoading(WebView view,
                                                    WebResourceRequest request) {
                return false;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        });
        webView2.loadUrl(webUrl);
    }


    /**
     * Shows any login dialog prepared by updateAccountHeader once, then inflates the main menu
     * only while the drawer is closed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        Logger.verbose("MainActivityForex", "mainactivity");
        try {
            if (loginDialog != null && showNewAccountDialog) {
                loginDialog.show(getSupportFragmentManager(), getString(R.string.newacc));
                loginDialog.setCancelable(false);
                showNewAccountDialog = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (!navigationDrawer.isDrawerOpen()) {
                getMenuInflater().inflate(R.menu.main, menu);
                setupActionBar();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * socketClosing is set before the socket closes so onClose does not reconnect and the ping
     * timer stops; dialogs, receivers, the wearable link and the service binding are then
     * released.
     */
    @Override
    protected void onDestroy() {

        appForeground = false;
        jsReady = false;
        networkReceiver.removeListener(this);
        unregisterReceiver(networkReceiver);
        loginExtra = false;
        webViewLoaded = false;
        socketClosing = true;
        try {
            unregisterReceiver(bindReceiver);
            if (socketClient != null)
                socketClient.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Both dialogs are dismissed while still showing to avoid leaking their windows when the
        // activity goes away.
        if (loadingDialog != null && loadingDialog.dialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        if (statusDialog != null && statusDialog.isShowing()) {
            statusDialog.dismiss();
            statusDialog = null;
        }
        if (googleApiClient != null) {
            try {
                sendToWearable("/forexDisconnect", "");
                googleApiClient.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        unbindMessenger();
        super.onDestroy();
    }

    /**
     * Add-symbol and edit-symbol items set drawer positions -1 and -2 and replace the main
     * container; the add-account item shows the account screen on phones or the login dialog on
     * tablets.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        FragmentTransaction fragmentTransaction;
        Fragment fragment;
        if (id == R.id.action_add_type) {
            navigationDrawer.currentPosition = -1;
            invalidateOptionsMenu();
            fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragment = new SymbolTabFragment();
        } else {
            if (id == R.id.action_add_extra_acnt) {
                if (!tabletLayout) {
                    FragmentTransaction accountTransaction = getSupportFragmentManager().beginTransaction();
                    accountTransaction.addToBackStack("Account");
                    accountTransaction.replace(R.id.container, AccountFragment.newInstance(1)).commit();
                } else {
                    loginDialog = new LoginDialog().configure(this, getString(R.string.newacc));
                    loginDialog.show(getSupportFragmentManager(), getString(R.string.newacc));
                    loginDialog.setCancelable(true);
                }
            }
            // Up acts as Back only when the drawer indicator is off, which is when a sub-page is
            // open.
            if (id == android.R.id.home & !navigationDrawer.drawerToggle.isDrawerIndicatorEnabled()) {
                onBackPressed();
                return true;
            }
            // Items other than edit-symbol, including add-account after its work above, fall
            // through to the default handling.
            if (id != R.id.action_edit_type) {
                return super.onOptionsItemSelected(item);
            }
            navigationDrawer.currentPosition = -2;
            invalidateOptionsMenu();
            fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragment = new SymbolListFragment();
        }
        fragmentTransaction.replace(R.id.container, fragment).commit();
        return true;
    }

    @Override
    protected void onPause() {

        super.onPause();
        paused = true;
    }

    /**
     * Entering picture-in-picture hides the trade summary and listens for "edit_tradeList";
     * leaving it stops listening and shows the summary again when the trade tab (position 2) is
     * current.
     */
    @Override
    public void onPictureInPictureModeChanged(
            boolean isInPictureInPictureMode, Configuration newConfig) {

        if (isInPictureInPictureMode) {
            tradeFragment.hideSummary();
            registerReceiver(pipReceiver, new IntentFilter("edit_tradeList"));
        } else {
            unregisterReceiver(pipReceiver);
            try {
                if (navigationDrawer.currentPosition == 2) {

                    tradeFragment.showSummary();
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * A logged-in resume clears pingToken and reloads account info once the web side is ready,
     * then redraws the login header.
     */
    @Override
    protected void onResume() {

        super.onResume();
        if (LoginPrefs.isLoggedIn(this) && webReady) {
            pingToken = "";
            loadAccountInfo();
        }
        paused = false;
        updateLoginDisplay();
    }

    /**
     * Reconnects any wearable client and listens for the bind-service broadcast; onDestroy
     * unregisters that receiver.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (googleApiClient != null) {
            googleApiClient.connect();
        }

        onBindChanged();
        registerReceiver(bindReceiver, new IntentFilter("app.forex.com.my_bind_service"));
    }

    /**
     * Returns to the quotes section: every back-stack entry is popped, account details are marked
     * inactive, and the drawer and Up button are restored.
     */
    public void resetToHome() {
        // Before any section is shown and outside account details, the request is handed to
        // onBackPressed instead.
        if (!AccountDetailsFragment.isActive & currentSection == -999) {

            onBackPressed();
            return;

        } else {
            if (currentSection == -999) {
                currentSection = 0;
                getSupportActionBar().show();
            }
        }
        updateLoginDisplay();
        try {
            // One pop is queued per entry counted at the start, so every entry present then is
            // removed.
            int count = getSupportFragmentManager().getBackStackEntryCount();
            while ((count--) > 0) {
                getSupportFragmentManager().popBackStack();
            }
            AccountDetailsFragment.isActive = false;
            navigationDrawer.currentPosition = 0;
            onSectionSelected(0);
            invalidateOptionsMenu();
            unlockDrawer();
            navigationDrawer.drawerToggle.setDrawerIndicatorEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Recomputes profit for every open order on the tick's symbol using the symbol's contract data
     * and a conversion pair, and stores the profit and current price on each order. convertedJson
     * must hold a summary for the symbol.
     */
    public void calculateProfits(TradeRecord currentQuote) throws Exception {
        if (!pumpEnabled)
            return;
        if (openOrders.size() > 0) {
            JSONObject summary = convertedJson.getJSONObject(currentQuote.getTicket());

            summary.getString("pcurrency").trim();
            double contractSize = summary.getDouble("contract_size");
            int profitCalculation = summary.getInt("profit_calculation");
            double tickPrice = summary.getDouble("tick_price");
            double tickSize = summary.getDouble("tick_size");
            // Profit is in the account currency unless the calculation type is 0, where it is the
            // quote currency at characters 3–6: "EURJPY" gives "JPY".
            String profitCurrency = accountCurrency;
            if (profitCalculation == 0)
                profitCurrency = currentQuote.getTicket().substring(3, 6);

            // Conversion pair between the profit currency and the account currency
            TradeRecord conversionQuote = null;

            boolean scalingNeeded = false;
            // For JPY profit in a USD account, "JPYUSD" is used as a multiplier, "USDJPY" as a
            // divisor, and otherwise the first key containing either pair.
            if (!accountCurrency.equals(profitCurrency)) {

                if (symbolItems.containsKey(profitCurrency + accountCurrency)) {
                    conversionQuote = symbolItems.get(profitCurrency + accountCurrency);
                    scalingNeeded = true;
                } else if (symbolItems.containsKey(accountCurrency + profitCurrency)) {
                    conversionQuote = symbolItems.get(accountCurrency + profitCurrency);
                } else {
                    for (String symbolName : symbolItems.keySet()) {
                        if (symbolName.contains(profitCurrency + accountCurrency)) {
                            conversionQuote = symbolItems.get(symbolName);
                            scalingNeeded = true;
                            break;
                        } else if (symbolName.contains(accountCurrency + profitCurrency)) {
                            conversionQuote = symbolItems.get(symbolName);
                            break;
                        }
                    }

                }
            }


            int orderIndex = -1;
            double singleProfit;
            for (app.trade.TradeRecord tradeRecord : openOrders) {
                ++orderIndex;
                if (tradeRecord.getSymbol().equals(currentQuote.getTicket())) {

                    String singleProfitStr;
                    boolean isOpen;
                    boolean isSell;
                    // Buys price off getClosePrice and sells off getOpenPrice; the pending types
                    // BL, BS, SL and SS only record the price and get NaN profit.
                    switch (tradeRecord.getType()) {
                        case "B":
                            singleProfit = Double.parseDouble(currentQuote.getClosePrice());
                            singleProfitStr = currentQuote.getClosePrice();
                            isOpen = true;
                            isSell = false;
                            break;
                        case "S":
                            singleProfit = Double.parseDouble(currentQuote.getOpenPrice());
                            singleProfitStr = currentQuote.getOpenPrice();
                            isOpen = true;
                            isSell = true;
                            break;
                        case "BL":
                        case "BS":
                            singleProfit = Double.parseDouble(currentQuote.getClosePrice());
                            singleProfitStr = currentQuote.getClosePrice();
                            isOpen = false;
                            isSell = false;
                            break;
                        case "SL":
                        case "SS":
                            singleProfit = Double.parseDouble(currentQuote.getOpenPrice());
                            singleProfitStr = currentQuote.getOpenPrice();
                            isOpen = false;
                            isSell = false;
                            break;
                        default:
                            singleProfitStr = "0";
                            singleProfit = 0.0;
                            isOpen = false;
                            isSell = false;
                            break;
                    }
                    if (isOpen) {
                        double volume = Double.parseDouble(tradeRecord.getLots());
                        singleProfit -= Double.parseDouble(tradeRecord.getOpenPrice());
                        // A buy of 0.10 lots opened at 160.00 with price 160.50 and contract size
                        // 100000 gives 0.5 × 100000 × 0.1 = 5000; type 2 uses tickPrice / tickSize
                        // in place of contract size.
                        singleProfit *= (profitCalculation == 2 ? (tickPrice / tickSize) : contractSize);
                        singleProfit *= volume;

                        // With a divisor pair at rate 150, 5000 JPY becomes 33.33 USD; no
                        // conversion pair gives NaN.
                        if (!accountCurrency.equals(profitCurrency)) {
                            if (conversionQuote != null) {
                                double rate = Double.parseDouble(isSell ? conversionQuote.getOpenPrice() : conversionQuote.getClosePrice());
                                if (scalingNeeded)
                                    singleProfit = rate * singleProfit;
                                else
                                    singleProfit /= rate;
                            } else {
                                singleProfit = Double.NaN;
                            }
                        }
                        // Sell profit is negated, since the difference above is price minus open
                        // price.
                        if (isSell)
                            singleProfit *= -1.0;
                    } else {
                        singleProfit = Double.NaN;
                    }
                    openOrders.get(orderIndex).setProfit(singleProfit);
                    openOrders.get(orderIndex).setClosePrice(singleProfitStr);

                    if (tradeListReady)
                        sendToWearable("/forexTrade", openOrders.get(orderIndex).toString());
                }
            }
        }
    }

    /**
     * Rebuilds the quote list in quote view or on tablets, then re-points the chart; a missing
     * quote fragment throws before the chart refresh and is logged.
     */
    void refreshOrders() {
        try {
            if (viewMode == 0 || tabletLayout) {
                constructList(quoteListFragment.listView);
            }
            refreshSymbolWidget();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Redraws the drawer header for the stored login; when logged out, it shows "No user", tells
     * the wearable, and closes the socket.
     */
    public void updateLoginDisplay() {
        TextView user = (TextView) findViewById(R.id.name),
                loginDet = (TextView) findViewById(R.id.loginDet);
        try {
            if (LoginPrefs.isLoggedIn(this)) {

                String login = LoginPrefs.getLogin(this),
                        acntType = LoginPrefs.getAccntType(this);
                String[] params = AccountPrefs.getString(this, login + "-" + acntType).split("<>");

                user.setText(params[0]);
                loginDet.setText(params.length == 4 ? login + " - " + params[3] : login + " - " + TerminalConfig.getAccountLabel(packageName, Integer.parseInt(acntType)));
                ImageView tag = (ImageView) findViewById(R.id.deli);
                if (acntType.equals("0")) {
                    tag.setImageResource(R.drawable.demo);

                } else {

                    tag.setImageResource(R.drawable.real);
                }
            } else {
                // Closing here leaves socketClosing false, so onClose schedules a reconnect.
                user.setText("No user");
                sendToWearable("/forexNoLogin", "");
                if (socketClient != null) {
                    socketClient.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes every occurrence recursively: ("it's 'x'", "'") becomes "its x".
     */
    public String removeAllOccurrences(String str, String rep) {

        if (str.indexOf(rep) == -1) {
            return str;

        } else {
            int index = str.indexOf(rep);
            str = str.substring(0, index) + str.substring(index + rep.length());
            return removeAllOccurrences(str, rep);
        }

    }

    public void refreshSymbolWidget() {
        try {
            updateSymbolWidget();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Uses the title chosen by setSectionTitle in standard navigation mode.
     */
    public void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();

        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(sectionTitle);
    }

    /**
     * Sends the full symbol list to the service, pushes cached ticks for those symbols, then
     * reloads open orders.
     */
    public void loadSymbols() {
        String fullList = PrefStore.getSymbolsList(this);
        sendToService("/forexSymbols", fullList);
        sendPumpForSymbols(fullList);
        loadOpenOrders();
    }


    /**
     * Subscribes the current login to the symbol pump over the socket and, on tablets, reloads the
     * three panes; an empty login sends nothing.
     */
    public void startPump(Context context) {
        if (pendingRefresh != null)
            uiHandler.removeCallbacks(pendingRefresh);

        final String account = LoginPrefs.getLogin(context);
        if (account.trim().isEmpty() || account.trim().length() == 0)
            return;
        // For login "12345" and pumpSymbols "EURUSD,GBPUSD", the payload is
        // "12345|-|PUMPSYM|-|EURUSD,GBPUSD|-|".
        String payLoad = account + "|-|PUMPSYM|-|" + pumpSymbols + "|-|";
        pumpAccount = LoginPrefs.getLogin(context);
        sendToSocket(payLoad);
        // Called from the socket's onOpen thread, so pane changes go through runOnUiThread;
        // sections 0, 1 and 2 fill the quote, chart and trade panes.
        if (tabletLayout) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((MainActivityForex) MainActivityForex.this.context).onSectionSelected(sectionZero);
                    ((MainActivityForex) MainActivityForex.this.context).onSectionSelected(sectionOne);
                    ((MainActivityForex) MainActivityForex.this.context).onSectionSelected(sectionTwo);
                }
            });
        }
    }

    /**
     * Forwards data to the bound service with code 3; the bundle text is token + "<<>>" + payload,
     * e.g. "/forexSymbols<<>>EURUSD,GBPUSD".
     */
    public void sendToService(String token, String payLoad) {

        try {
            // 3: forward data to the service
            Message msg = Message.obtain(null, 3);
            Bundle data = new Bundle();
            data.putString("MESSAGE", token + "<<>>" + payLoad);
            msg.setData(data);
            msg.replyTo = replyMessenger;
            serviceMessenger.send(msg);
        } catch (RemoteException e) {
            Logger.error("MainActivityForex", "ModemWatcherService is not running");
        }
    }

    /**
     * In relay mode the service carries wearable traffic; otherwise the Wearable MessageApi is
     * used when a node is known, and pump data is dropped while pumping is off.
     */
    public void sendToWearable(String key, final String payload) {
        if (relayMode) {
            sendToService(key, payload);
            return;
        }
        if (nodeId == null || (!pumpEnabled && "/forexPumbing".equalsIgnoreCase(key)))
            return;
        try {
            Wearable.MessageApi.sendMessage(
                    googleApiClient, nodeId, key, payload.getBytes()
            ).setResultCallback(new ResultCallback<MessageApi.SendMessageResult>() {
                @Override
                public void onResult(MessageApi.SendMessageResult sendMessageResult) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Handles replies from the bound service by code: 1 and 4 set relay mode, 4 also enables
     * pumping, 5 disables it, 6 sends symbol limits, 7 places an order and 8 marks the trade list
     * ready.
     */
    class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            System.out.println("forex " + msg.what);
            switch (msg.what) {
                case 0:
                case 3:
                case 9:
                    break;
                case 1:
                    relayMode = false;
                    break;
                // Relay start sends the symbol list and orders when logged in, or tells the
                // service there is no login.
                case 4:
                    relayMode = true;
                    pumpEnabled = true;
                    System.out.println("AM here111");
                    if (!LoginPrefs.isLoggedIn(MainActivityForex.this)) {
                        sendToService("/forexNoLogin", "no");
                        return;
                    }
                    loadSymbols();
                    break;

                case 5:
                    pumpEnabled = false;
                    break;
                case 6:
                    final String symbolName = new String(msg.getData().getString("data"));
                    try {
                        JSONObject symbolDetails = quoteCache.getJSONObject(symbolName);

                        // Symbol limits go out as "min<>max<>step<>FREEZE<>CREDIT<>digit", e.g.
                        // "0.01<>100.0<>0.01<>0<>0<>5"; a symbol missing from quoteCache is logged
                        // and nothing is sent.
                        String quoteInfo = symbolDetails.getDouble("min") + "<>" +
                                symbolDetails.getDouble("max") + "<>" +
                                symbolDetails.getDouble("step") + "<>" +
                                symbolDetails.getInt("FREEZE") + "<>" +
                                symbolDetails.getInt("CREDIT") + "<>" +
                                symbolDetails.getInt("digit");
                        sendToWearable("/forexMMS", quoteInfo);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 7:
                    final String data = new String(msg.getData().getString("data"));
                    // The request string is split on "<>" into the parameter layout that
                    // placeOrder expects.
                    placeOrder(data.split("<>"));
                    break;
                case 8:

                    final String status = new String(msg.getData().getString("data"));
                    System.out.println("forex" + status);
                    tradeListReady = true;
                    sortAndSendOrders();
                    break;

                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }

    /**
     * Object exposed to the chart page as "Android"; Android calls its annotated methods on a
     * WebView background thread, not the UI thread.
     */
    class JsBridge {
        private Context context;

        public JsBridge(Context context) {
            this.context = context;
        }

        /**
         * Text from the page is sent unchanged on the trading socket.
         */
        @JavascriptInterface
        public void callmylocalfunction(String value) {
            Logger.debug("webview1", "= " + value);
            sendToSocket(value);
        }

        /**
         * Marks the page ready for socket messages and, 200 ms later on the UI thread, sends it
         * display info and chart setup.
         */
        @JavascriptInterface
        public void startSending() {
            Logger.debug("webview1", "= start sending");
            jsReady = true;
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendSymbols();
                }
            }, 200L);
        }

    }

    /**
     * Tablet tab handler: it uses handleTabClick's state to switch sections on a new tab, or to
     * collapse or restore the candle pane on repeat taps.
     */
    class ToolbarTabClickListener implements View.OnClickListener {
        ToolbarTabClickListener(ImageView[] tabIcons) {
            for (ImageView icon : tabIcons)
                icon.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // An open sub-page is popped first so the tab action applies to the main stack.
            if (subPageOpen) {
                getSupportFragmentManager().popBackStack();
                navigationDrawer.drawerToggle.setDrawerIndicatorEnabled(true);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            }
            int tabState = handleTabClick(v);
            if (tabState == 1) {
                FragmentManager fm = getSupportFragmentManager();
                switch (v.getId()) {
                    case R.id.tb_about:
                        if (!panController.panelEnabled) {
                            panController.restoreCandles();
                        }
                        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        navigationDrawer.currentPosition = 6;
                        onSectionSelected(6);
                        invalidateOptionsMenu();
                        break;
                    // The candle tab opens the account list in the main container and returns
                    // without changing the drawer position.
                    case R.id.tb_candle:
                        if (!panController.panelEnabled) {
                            panController.restoreCandles();
                        }
                        fm.beginTransaction().replace(R.id.container, AccountFragment2.newInstance(sectionTwo)).commit();
                        navigationDrawer.drawerLayout.closeDrawer(navigationDrawer.drawerContainer);
                        return;
                    case R.id.tb_news:
                        if (!panController.panelEnabled) {
                            panController.restoreCandles();
                        }
                        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        navigationDrawer.currentPosition = 4;
                        onSectionSelected(4);
                        invalidateOptionsMenu();
                        break;
                    case R.id.tb_quotes:
                        if (!panController.panelEnabled) {
                            panController.restoreCandles();
                        }
                        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        navigationDrawer.currentPosition = sectionZero;
                        onSectionSelected(sectionZero);
                        invalidateOptionsMenu();
                        break;
                    case R.id.tb_settings:
                        if (!panController.panelEnabled) {
                            panController.restoreCandles();
                        }
                        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        navigationDrawer.currentPosition = 5;
                        onSectionSelected(5);
                        invalidateOptionsMenu();
                        break;
                    default:
                        return;
                }
            } else if (tabState == 2) {
                // State 2 collapses the candle pane and state 3 restores it; -99 does nothing.
                panController.collapseCandles();
            } else if (tabState == 3) {
                panController.restoreCandles();
            }


        }

    }

    /**
     * Phone tab handler: a repeat tap is ignored through selectTab, and each new tab sets the
     * drawer position and shows its section.
     */
    class NavTabClickListener implements View.OnClickListener {
        NavTabClickListener(ImageView[] tabIcons) {
            for (ImageView icon : tabIcons)
                icon.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (subPageOpen) {
                getSupportFragmentManager().popBackStack();
                navigationDrawer.drawerToggle.setDrawerIndicatorEnabled(true);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
            // History opens section 3 and trade opens section 2, both as trade fragments in the
            // main container.
            if (selectTab(v))
                switch (v.getId()) {
                    case R.id.tb_candle:
                        navigationDrawer.currentPosition = 1;
                        onSectionSelected(1);
                        invalidateOptionsMenu();
                        break;
                    case R.id.tb_history:
                        navigationDrawer.currentPosition = sectionThree;
                        onSectionSelected(sectionThree);
                        invalidateOptionsMenu();
                        break;
                    case R.id.tb_news:
                        navigationDrawer.currentPosition = 4;
                        onSectionSelected(4);
                        invalidateOptionsMenu();
                        break;
                    case R.id.tb_quotes:
                        navigationDrawer.currentPosition = sectionZero;
                        onSectionSelected(sectionZero);
                        invalidateOptionsMenu();
                        break;
                    case R.id.tb_trade:
                        navigationDrawer.currentPosition = sectionTwo;
                        onSectionSelected(sectionTwo);
                        invalidateOptionsMenu();
                        break;
                    default:
                        return;
                }
        }
    }

}
