package app.nscript.forex;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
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
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.imctrades.com.R;
import app.nscript.forex.about.AboutFragment;
import app.nscript.forex.account.AccountFragment;
import app.nscript.forex.account.AccountFragment2;
import app.nscript.forex.account.AccountPrefs;
import app.nscript.forex.account.AccountDetailsFragment;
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

import app.analytics.ViewThemer;
import app.candlechart.CandleChartFragment;
import app.order.ui.OrderFragment;
import app.order.ui.OrderInfo;
import app.order.ui.OrderPlaceFragment;
import app.forex.watchlist.SymbolListFragment;
import app.forex.watchlist.QuoteListFragment;
import app.forex.watchlist.QuoteListAdapter;
import app.forex.watchlist.ScrollingAdapter;
import app.trade.TradeFragment;
import app.trade.TradeRecord;
import com.android.volley.DefaultRetryPolicy;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.CandleDataSet;
import com.github.mikephil.charting.data.CandleEntry;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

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
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the navigation drawer's callback target, the three Tokenizer handlers and the
 * NetworkReceiver listener, and routes drawer picks and network changes into showFragment and
 * onNetworkAvailable or onNetworkUnavailable.
 */
public class Main2Activity extends AppCompatActivity implements
        NavigationDrawerFragment.NavigationDrawerCallbacks, Tokenizer.ThirdHandler, Tokenizer.SecondHandler,
        Tokenizer.FirstHandler, NetworkReceiver.NetworkListener {
    /**
     * handleQuoteMessage treats a symbol as listed when this list contains it, and only listed
     * symbols are posted to the quote list adapter and the wear stream.
     */
    public static List symbolList;
    /**
     * Account currency trimmed from user_info.CURRENCY by reloadAccount; handleQuoteMessage also
     * keeps quotes for unlisted symbols whose name contains it.
     */
    static String currency;
    public static LinkedHashSet<String> uniqueSymbols = new LinkedHashSet<>();
    /**
     * Per-symbol JSON keyed by symbol name; handleQuoteMessage reads spread and digit from it, and
     * MessageHandler case 6 reads min, max, step, FREEZE, CREDIT and digit. Volatile so a replaced
     * object is seen by the socket thread.
     */
    public static volatile JSONObject symbolInfo = new JSONObject();
    public static volatile int retryCount = 0;
    /**
     * Account type parsed from LoginPrefs when a connection is started or refreshed, in onCreate
     * and refreshConnection.
     */
    public static int loginId = 0;
    /**
     * refreshConnection compares this with the stored account type to decide whether the live
     * socket can be reused.
     */
    public static int connectedAccountType = 0;
    public static int accountId = 0;
    static int counter = 0;
    /**
     * Public static text and flags set from onCreate's package checks; usesBrokerLicense selects
     * the broker host path in connectSocket and the license column in readJsExtra.
     */
    public static String statusText = "";
    public static String pumpTag = "";
    public static boolean usesBrokerLicense = false;
    public static boolean isCryptoTheme = false;
    public static boolean isBrokerA = false;
    public static boolean isBrokerC = false;
    public static boolean isBrokerB = false;
    public static String appPackage = "";
    public static String appVersion = "";
    /**
     * Random token regenerated by mergeTradeUpdates and passed as the LoginManager tag;
     * scheduleRefresh compares against it so that only the newest pending refresh runs.
     */
    public static String requestToken = "";
    /**
     * Derived in onCreate from the R.bool.potrait resource: portrait layouts are phones, landscape
     * layouts are tablets with three panes.
     */
    public static boolean isTablet = false;
    /**
     * Static so that it survives across calls to createWebView; set when the chart page load is
     * started and cleared by reloadUserData and onDestroy.
     */
    public static boolean webViewLoaded = false;
    public static boolean isActive = false;
    /**
     * Set in onServiceConnected and cleared on disconnect; sendServiceMessage sends through it
     * without a null check.
     */
    static Messenger serviceMessenger = null;
    int screenHeight;
    /**
     * Flipped on the UI thread by the first quote frame, which also creates the WebView, so the
     * chart page is built only after quotes flow.
     */
    boolean isFirstDataReceived;
    public boolean loginRequested;
    /**
     * Set true by service message 4 and false by message 5; gates updateOrderProfit and, outside
     * the service path, the quote stream in sendWearMessage.
     */
    boolean isLoggingIn;
    /**
     * Set by service message 8; while true, updateOrderProfit pushes each recalculated order to
     * the watch.
     */
    public boolean isTradeSyncOn;
    boolean isServiceBound;
    Context context;
    public WebView webView;
    FrameLayout tradeContainer;
    ImageView quotesTab;
    public LinearLayout tabContainer;
    TextView errorMsg;
    /**
     * Volatile because onOpen's posted runnable reads it after connectSocket runs on other
     * threads; it is the non-cancelable status dialog built in onCreate.
     */
    volatile AlertDialog statusDialog;
    DrawerLayout drawerLayout;
    Main2Activity mainActivity;
    public NavigationDrawerFragment navDrawer;
    /**
     * Quote waiting for the order screen; updatePendingItem clears it once the order fragment
     * accepted it.
     */
    public app.nscript.forex.TradeRecord pendingItem;
    NetworkReceiver networkReceiver;
    volatile LoadingDialog loadingDialog;
    private ScrollingAdapter scrollingAdapter;
    public QuoteListAdapter symbolListAdapter;
    private GoogleApiClient googleApiClient;
    private CharSequence title;
    public ArrayList<CandleEntry> entries;
    Calendar fromDate;
    /**
     * Five bottom tabs on phones and seven toolbar tabs on tablets; an entry's index also indexes
     * the icon arrays used by selectTabView and updateTabletIcons.
     */
    public ImageView[] tabButtons;
    View noConnectionView;
    ImageView candleTab;
    TextView retryButton;
    public ArrayList<String> symbolNames;
    Calendar toDate;
    ImageView tradeTab;
    JSONObject userJson;
    /**
     * Wall-clock millis of the last quote frame; the heartbeat closes a connected socket when this
     * is more than 10 s old.
     */
    long lastQuoteTime;
    ImageView historyTab;
    ImageView newsTab;
    private String wearNodeId;
    String accountCurrency;
    int screenWidth;
    /**
     * Set by showLoginScreen on tablets so that onCreateOptionsMenu shows the new-account dialog
     * once and clears this flag.
     */
    boolean pendingNewAccountDialog;
    Tokenizer tokenizer = null;
    /**
     * Volley policy with a 150000 ms initial timeout, 2 retries and backoff multiplier 1.0.
     */
    public DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(150000, 2, 1.0F);
    private Runnable refreshTask = null;
    String currentSymbol = null;
    /**
     * Unselected and selected tablet icons, seven each, in the same order as the seven tablet
     * tabButtons.
     */
    int[] tabIcons = {R.drawable.tb_quotes, R.drawable.dt_user_grey, R.drawable.tb_trade, R.drawable.tb_history,
            R.drawable.tb_news, R.drawable.tb_setting, R.drawable.ic_about};
    int[] tabIconsSelected = {R.drawable.tb_quotes_blue, R.drawable.dt_user_blue, R.drawable.tb_trade_blue,
            R.drawable.tb_history_blue, R.drawable.tb_news_blue, R.drawable.tb_setting_blue,
            R.drawable.ic_about_blue};
    long timestamp = 0L;
    final String logTag = "xtag";
    private Runnable pendingTask = null;
    private boolean isPaused = false;
    private int connectionRetryCount = 0;
    /**
     * socketReady and socketConnected are set true in onOpen and false in onClose; socketConnected
     * also gates the heartbeat and the reuse check in refreshConnection.
     */
    public boolean socketReady = false;
    /**
     * The tab view drawn as selected; selectTabView and handleTabToggle compare clicks against it
     * to detect a repeated tap.
     */
    private View selectedTab = null;
    public boolean overlayExists = false;
    public boolean quotesUpdated = true;
    public WebSocketClient socketClient = null;
    public boolean chartLoaded = false;
    public boolean isSubscribed = false;
    private int retryLimit = 10;
    private final String tag = "Main2Activity";
    /**
     * Latest quote per symbol, kept in insertion order; written under its own lock from the socket
     * thread and read for conversion pairs, wear pushes and the list adapter.
     */
    public LinkedHashMap<String, app.nscript.forex.TradeRecord> symbolMap = new LinkedHashMap<>();
    int fragmentIndex = 0;
    Fragment currentFragment = null;
    private QuoteListFragment marketWatchFragment = null;
    public TradeFragment tradeFragment = null;
    public OrderFragment orderFragment = null;
    NewsFragment newsFragment = null;
    SettingsFragment settingsFragment = null;
    AboutFragment aboutFragment = null;
    private CandleChartFragment candleChartFragment = null;
    /**
     * -999 until the first showFragment; showFragment, returnToMain and onBackPressed treat -999
     * as no main screen shown yet, and resetToLogin sets -99.
     */
    int currentTab = -999;
    String lastCommand = "";
    /**
     * Volatile because the socket thread reads it; compared with tabQuotes, tabTrade and 700, the
     * value that updatePendingItem treats as the order screen, while -99 means no tab.
     */
    volatile int tabState = -99;
    int quoteCount = 0;
    int symbolCount = 0;
    int orderCount = 0;
    int historyCount = 0;
    int previousTab = -99;
    final int tabQuotes = 0;
    final int tabCandle = 1;
    final int tabTrade = 2;
    final int tabHistory = 3;
    String pendingMessage = "";
    boolean isReconnecting = false;
    public int pageIndex = 1;
    long currentUpdate = -99L;
    long pendingUpdate = -99L;
    public DateFormatter formatter = new DateFormatter();
    String lastMessage = "";
    boolean reconnectPending = false;
    public boolean socketConnected = false;
    /**
     * When true, onClose does not reconnect and the heartbeat stops rescheduling; only onDestroy
     * sets it true in this class.
     */
    boolean closeSocket = false;
    /**
     * Splitting the sample frame on commas gives 6 pieces, the same count handleQuoteMessage asks
     * getSplited for.
     */
    private int expectedFieldCount = "(MCRO:3394,3394,1476187671,0,3383,3403)".split(",").length;
    /**
     * cancelTimeout removes this runnable from uiHandler when it is set.
     */
    Runnable timeoutTask = null;
    Toolbar toolbar = null;
    public Toolbar tabletToolbar = null;
    public AccountInfo brokerInfo = null;
    public boolean fromLogin = false;
    public boolean networkReady = false;
    int offsetX = 0;
    int offsetY = 0;
    public LoginDialog newAccountDialog = null;
    /**
     * Per-symbol PriceBuffer created from the first ask and bid, then fed each later bid through
     * pushLow and ask through pushHigh.
     */
    public HashMap<String, PriceBuffer> symbolPrices = new HashMap<>();
    /**
     * Created during field initialization on the UI thread, so its posts run on the main looper;
     * socket and JavaScript threads use it to reach the UI.
     */
    public Handler uiHandler = new Handler();
    /**
     * Login last subscribed on the socket; startLoginFlow skips refreshConnection when the
     * restored login equals it.
     */
    String subscribedLogin = "";
    /**
     * Parallel to countryCodes: applyLocale uses the saved language index for both, so index 1
     * gives "zh" with "CN".
     */
    String[] languageCodes = {"en", "zh", "nl", "fr", "de", "el", "it", "ja", "ko", "fa", "pt", "ru", "es", "th",
            "tr", "vi"};
    String[] countryCodes = {"EN", "CN", "NL", "FR", "DE", "GR", "IT", "JP", "KR", "IR", "PT", "RU", "ES", "TH",
            "TR", "VN"};
    int loadCount = 0;
    /**
     * Tablet-only pane controller built in onCreate around container3; on phones it stays null,
     * and setChartCallback and refreshChart swallow the resulting exception.
     */
    public PanController chartHolder = null;
    JSONObject settingsJson = null;
    private BroadcastReceiver tradeListReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && !"edit_tradeList".equals(intent.getAction())) {}
        }
    };
    /**
     * Holds the unfinished tail of a frame that parseSocketBuffer could not close with ")" or ">".
     */
    StringBuilder messageBuffer = new StringBuilder();
    int offset = 0;
    private final String chartUrl = "file:///android_asset/check/mobile.html";
    /**
     * While true, the next finished load of the chart page pushes account data via setud and
     * starts the chart; onPageFinished clears it.
     */
    public boolean pendingUserData = true;
    /**
     * Set by the page's startSending bridge call; pushMessageToWeb forwards socket frames only
     * after it.
     */
    public boolean isSending = false;
    /**
     * While true, runs that check it (chart scripts, indicators, message forwarding) skip the
     * WebView; createWebView clears it and reloadUserData sets it.
     */
    public boolean chartBlocked = false;
    public boolean autoRefresh = true;
    /**
     * Symbols are matched as "<>" + symbol + "<>", so entries must be wrapped in "<>" on both
     * sides.
     */
    String wearSymbols = "";
    /**
     * Open orders rebuilt by syncOrderList on the UI thread and updated by updateOrderProfit on
     * the socket thread, so both hold its monitor.
     */
    public ArrayList<TradeRecord> openOrders = new ArrayList<>();
    /**
     * Reply channel given to the service in every outgoing message; incoming replies run on
     * MessageHandler.
     */
    final Messenger replyMessenger = new Messenger(new MessageHandler());
    /**
     * what codes 0 and 1 register and unregister replyMessenger with the service.
     */
    final int msgRegister = 0;
    final int msgUnregister = 1;
    /**
     * Set by service message 4 and cleared by message 1; when true, sendWearMessage routes
     * everything through the service instead of the Wearable API.
     */
    boolean wearServiceActive = false;
    /**
     * Service binding callbacks: on connect it wraps the binder in a Messenger and registers for
     * replies.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            serviceMessenger = new Messenger(service);
            Logger.info("Main2Activity", "Attached.");
            // Registration is sent first so the service knows replyMessenger before it gets the
            // start command.
            try {
                Message msg = Message.obtain(null, msgRegister);
                msg.replyTo = replyMessenger;
                serviceMessenger.send(msg);

                // The start command path tells the service whether an account is stored,
                // "/forexConnect" when logged in and "/forexNoLogin" otherwise.
                if (LoginPrefs.isLoggedIn(Main2Activity.this)) {
                    sendServiceMessage("/forexConnect", "start");
                } else {
                    sendServiceMessage("/forexNoLogin", "start");
                }

            } catch (RemoteException e) {
                Logger.error("Main2Activity", "ModemWatcherService is not running");
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Clearing the messenger stops later unbind logic from sending unregister to a dead
            // service.
            serviceMessenger = null;

            isServiceBound = false;
        }
    };

    /**
     * Broadcast on "app.forex.com.my_bind_service", registered in onStart; the receiver may run
     * off the UI path, so the refresh is posted to the UI thread.
     */
    private BroadcastReceiver bindReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onServiceRefresh();
                }
            });

        }
    };

    /**
     * Returns UTC seconds for midnight on the first day of the month that lies `months` months
     * before the month of timeInSeconds.
     */
    @SuppressLint("WrongConstant")
    public static long monthStartSeconds(long timeInSeconds, int months) {
        Date date = new Date(timeInSeconds * 1000L);
        TimeZone timeZone = TimeZone.getTimeZone("UTC");
        Calendar calendar = Calendar.getInstance(timeZone);
        calendar.setTimeInMillis(date.getTime());
        // Calendar is lenient, so a negative month rolls back into the previous year: January with
        // months 1 becomes December 1 of the year before.
        Calendar monthStart = new GregorianCalendar(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) - months, 1);
        monthStart.setTimeZone(timeZone);
        monthStart.set(Calendar.HOUR_OF_DAY, 0);
        monthStart.set(Calendar.MINUTE, 0);
        monthStart.set(Calendar.SECOND, 0);

        // Example: a time in mid-March with months 3 gives December 1 of the previous year at
        // 00:00:00.
        return (monthStart.getTimeInMillis() / 1000L);
    }

    /**
     * Delayed by 1000 ms: mergeTradeUpdates makes a new requestToken before each call, so only the
     * newest call still matches when it fires. Updates at 0 s and 0.5 s: the 1.0 s check sees a
     * changed token and returns, the 1.5 s check reloads.
     */
    private void scheduleRefresh(final String message) {
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!message.equalsIgnoreCase(requestToken + "a")) {
                    return;
                }
                reloadAccount();
            }
        }, 1000L);
    }

    /**
     * Opens the order placement screen for a watch request whose "<>" pieces detail must hold at
     * least 10 entries: [0] is the symbolMap key, [1] to [4] go into OrderInfo, [5] to [7] are "1"
     * for true, [8] is the screen index, and [9] is "CREATE" or an open ticket.
     */
    private void placeOrder(String[] detail) {
        app.nscript.forex.TradeRecord quote = symbolMap.get(detail[0]);

        FragmentTransaction ft = ((Main2Activity) context).getSupportFragmentManager().beginTransaction();

        int ticket = 0;
        OrderInfo orderInfo;
        if (!detail[9].equals("CREATE")) {
            // order modify
            int orderTicket = Integer.parseInt(detail[9]);

            // record stays null when no open order has the ticket, and OrderInfo then gets a null
            // record for the modify case.
            TradeRecord record = null;
            for (TradeRecord openOrder : openOrders) {
                if (openOrder.getTicket() == orderTicket) {
                    record = openOrder;
                    break;
                }
            }
            // Mode 42 is used for an existing ticket and mode 40 for "CREATE"; the remaining
            // arguments are identical in both branches.
            orderInfo = new OrderInfo(42, detail[1], detail[2], detail[3], detail[4], "", quote, record,
                    detail[5].equals("1"), detail[6].equals("1"), detail[7].equals("1"), ticket + "", "GTC", null);
        } else {
            // order create
            orderInfo = new OrderInfo(40, detail[1], detail[2], detail[3], detail[4], "", quote, null,
                    detail[5].equals("1"), detail[6].equals("1"), detail[7].equals("1"), ticket + "", "GTC", null);
        }

        orderInfo.setFinished(true);
        orderInfo.setLogEnabled(true);

        // The screen is added to the back stack under "orderPlace", the tag onBackPressed looks
        // for while OrderPlaceFragment is active.
        ft.replace(R.id.container, OrderPlaceFragment.newInstance(Integer.parseInt(detail[8]), orderInfo)).addToBackStack("orderPlace")
                .commit();
        if (isTablet) {
            ((Main2Activity) context).refreshPageData();
        }
    }

    /**
     * Converts one order row into a TradeRecord with a placeholder quote for its symbol; a missing
     * key throws JSONException, which is printed and the order is left out. L is formatted to two
     * decimals, so 0.1 becomes "0.10".
     */
    private void addOrderFromJson(ArrayList<TradeRecord> openOrders, JSONObject jsonObject) {
        try {
            openOrders.add(new TradeRecord(jsonObject.getLong("DO"),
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
                    new app.nscript.forex.TradeRecord(jsonObject.getString("S"), "0.0000", "0.0000", jsonObject.getString("ID"), "", "", "",
                            "", "")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Redraws all tablet tabs: the tab whose id matches view gets the selected icon and tag
     * tagValue, the rest get plain icons and tag 0. A null view leaves every tab unselected.
     */
    private void updateTabletIcons(View view, int[] selectedIcons, int[] icons, int tagValue) {
        int index = 0;
        for (ImageView tab : tabButtons) {
            if (isCryptoTheme) {
                if (view != null && view.getId() == tab.getId()) {
                    tab.setTag(new Integer(tagValue));
                    // On tablets the second tab shows a user icon instead of the crypto toolbar
                    // icon, white when selected and blue otherwise.
                    if (isTablet && candleTab.getId() == tab.getId()) {
                        tab.setImageDrawable(tab.getResources().getDrawable(R.drawable.dt_user_white));
                    } else {
                        tab.setImageDrawable(tab.getResources().getDrawable(TerminalConfig.toolbarIconsWhiteCrypto[index]));
                    }
                } else {
                    if (isTablet && candleTab.getId() == tab.getId()) {
                        tab.setImageDrawable(tab.getResources().getDrawable(R.drawable.dt_user_blue));
                    } else {
                        tab.setImageDrawable(tab.getResources().getDrawable(TerminalConfig.toolbarIconsBlueCrypto[index]));
                    }
                    tab.setTag(new Integer(0));
                }
            } else {
                if (view != null && view.getId() == tab.getId()) {
                    tab.setImageDrawable(tab.getResources().getDrawable(selectedIcons[index]));
                    tab.setTag(new Integer(tagValue));
                } else {
                    tab.setImageDrawable(tab.getResources().getDrawable(icons[index]));
                    tab.setTag(new Integer(0));
                }
            }
            index++;
        }
    }

    /**
     * Returns UTC start and end seconds of the period containing serverTime: 43200 minutes picks
     * the calendar month, 10080 the week starting Sunday, and any other value fixed blocks of
     * minutes * 60 seconds.
     */
    @SuppressLint("WrongConstant")
    public static long[] getPeriodRange(long serverTime, int minutes) {
        long[] range = new long[2];
        Date date = new Date(serverTime * 1000L);
        TimeZone timeZone = TimeZone.getTimeZone("UTC");
        Calendar calendar = Calendar.getInstance(timeZone);
        calendar.setTimeInMillis(date.getTime());

        switch (minutes) {
            case 43200: {
                // Start is the 1st at 00:00:00 and end is the month's last day, from
                // getActualMaximum(DATE), at 23:59:59; February 2024 ends on the 29th.
                Calendar monthStart = new GregorianCalendar(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 1);
                monthStart.setTimeZone(timeZone);
                monthStart.set(Calendar.HOUR_OF_DAY, 0);
                monthStart.set(Calendar.MINUTE, 0);
                monthStart.set(Calendar.SECOND, 0);
                long start = monthStart.getTimeInMillis() / 1000L;
                int lastDay = monthStart.getActualMaximum(Calendar.DATE);
                Calendar monthEnd = new GregorianCalendar(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), lastDay);
                monthEnd.setTimeZone(timeZone);
                monthEnd.set(Calendar.HOUR_OF_DAY, 23);
                monthEnd.set(Calendar.MINUTE, 59);
                monthEnd.set(Calendar.SECOND, 59);
                long end = monthEnd.getTimeInMillis() / 1000L;
                range[0] = start;
                range[1] = end;
                break;
            }
            case 10080: {
                Calendar weekStart = new GregorianCalendar(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));
                weekStart.setTimeZone(timeZone);
                // Steps back one day at a time until DAY_OF_WEEK is SUNDAY, so a Wednesday moves
                // back three days and a Sunday stays.
                while (weekStart.get(Calendar.DAY_OF_WEEK) > Calendar.SUNDAY) {
                    weekStart = new GregorianCalendar(weekStart.get(Calendar.YEAR), weekStart.get(Calendar.MONTH),
                            weekStart.get(Calendar.DATE) - 1);
                    weekStart.setTimeZone(timeZone);
                }
                weekStart.set(Calendar.HOUR_OF_DAY, 0);
                weekStart.set(Calendar.MINUTE, 0);
                weekStart.set(Calendar.SECOND, 0);
                range[0] = weekStart.getTimeInMillis() / 1000L;
                // 604799 is 7 * 86400 - 1, so the range ends on Saturday at 23:59:59.
                range[1] = weekStart.getTimeInMillis() / 1000L + 604799L;
                break;
            }
            default: {
                // Example: minutes 60 gives length 3600, and serverTime 1000000 gives start 997200
                // and end 1000799. minutes 0 makes the modulo throw ArithmeticException.
                long length = minutes * 60;
                long start = serverTime - serverTime % length;
                range[0] = start;
                range[1] = length + start - 1L;
            }
        }
        return range;
    }

    /**
     * Pushes the serialized latest quote of each listed comma-separated symbol to the watch;
     * symbols missing from symbolMap are skipped.
     */
    private void subscribeSymbolsFrom(String symbols) {
        for (String symbol : symbols.split(",")) {
            if (symbolMap.containsKey(symbol)) {
                sendWearMessage("/forexPumbing", symbolMap.get(symbol).serialize());
            }
        }
    }

    /**
     * Builds the socket URL, creates a client whose callbacks run on the library's own thread, and
     * connects without blocking. onClose calls connectSocket again through uiHandler unless
     * closeSocket is set, so a dropped link reconnects by itself.
     */
    private void connectSocket() {
        statusDialog.isShowing();
        String url;
        URI uri;
        try {
            // Licensed broker apps take host and port from brokerInfo, and the others take the URL
            // from TerminalConfig.getSocketUrl.
            if (usesBrokerLicense) {
                String host;
                String port;
                String protocol;
                // A live flag containing "true" selects the secure host and port; the protocol
                // comes from LoginPrefs for the broker name either way.
                if (brokerInfo.getLiveFlag().contains("true")) {
                    host = brokerInfo.getSecureHost();
                    port = brokerInfo.getSecurePort();
                    protocol = LoginPrefs.getProtocolFor(this, brokerInfo.getName());
                } else {
                    host = brokerInfo.getHost();
                    port = brokerInfo.getPort();
                    protocol = LoginPrefs.getProtocolFor(this, brokerInfo.getName());
                }
                url = TerminalConfig.buildSocketUrl(host, port, protocol);
            } else {
                url = TerminalConfig.getSocketUrl(this);
            }
            // A bad URL or missing brokerInfo throws here; the error is printed and no client is
            // created.
            uri = new URI(url);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        socketClient = new WebSocketClient(uri) {
            @Override
            public void onClose(int code, String reason, boolean remote) {
                Main2Activity activity = Main2Activity.this;
                activity.socketReady = false;
                activity.socketConnected = false;
                // Reconnection is posted to the UI thread so that the new client is built there,
                // not on the closing client's thread.
                if (!activity.closeSocket) {
                    activity.uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Main2Activity.this.statusDialog.isShowing();
                            Main2Activity.this.connectSocket();
                        }
                    });
                }
            }

            @Override
            public void onError(Exception e) {
                e.printStackTrace();
            }

            // Text frames and decompressed binary frames share one path through onSocketMessage.
            @Override
            public void onMessage(String message) {
                Main2Activity.this.onSocketMessage(message);
            }

            @Override
            public void onMessage(ByteBuffer buffer) {
                super.onMessage(buffer);
                try {
                    // Binary frames are gzip data; a decode failure drops that frame only.
                    Main2Activity.this.onSocketMessage(ForexUtils.gunzip(buffer.array()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onOpen(ServerHandshake handshake) {
                Main2Activity activity = Main2Activity.this;
                // connectionRetryCount counts successful opens; subscribeSymbols runs here on the
                // socket thread and sends the subscription at once.
                activity.socketConnected = true;
                activity.closeSocket = false;
                activity.connectionRetryCount++;
                activity.socketReady = true;
                activity.subscribeSymbols(activity.context);
                // The status dialog is dismissed and the quote list rebuilt on the UI thread.
                activity.uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (Main2Activity.this.statusDialog != null && Main2Activity.this.statusDialog.isShowing()) {
                            Main2Activity.this.statusDialog.dismiss();
                        }
                        Main2Activity.this.refreshSymbolView();
                    }
                });
            }
        };
        // Only URLs that start with "wss" get a TLS socket; setup failures are printed and the
        // client connects with its default socket.
        if (url.indexOf("wss") == 0) {
            try {
                // default trust managers validate the server certificate
                SSLContext sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, null, new SecureRandom());
                SSLSocketFactory socketFactory = sslContext.getSocketFactory();
                socketClient.setSocket(socketFactory.createSocket());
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
     * Rebuilds openOrders from stored account JSON and sends the whole list to the watch. Because
     * && binds tighter than ||, it runs when a node is known and a wear login is active, or
     * whenever the wear service is active.
     */
    private void syncOrderList() {
        if (wearNodeId != null && isLoggingIn || wearServiceActive) {
            sendWearMessage("/forexTradeCls", "");
            try {
                userJson = new JSONObject(readJsExtra("JSACNT_JSEXTRA_CONVERTED"));
                String jsExtra = readJsExtra("jsExtra");
                JSONObject object = new JSONObject(jsExtra);
                // accountCurrency is refreshed here and is what updateOrderProfit compares profit
                // currencies against.
                accountCurrency = userJson.getJSONObject("user_info").getString("CURRENCY").trim();
                JSONArray orders = object.getJSONArray("open_orders").getJSONObject(0).getJSONArray("Orders1");
                // Cleared only after both JSON documents have parsed, so a parse failure keeps the
                // previous list. Locked, because updateOrderProfit reads it on the socket thread.
                synchronized (openOrders) {
                    openOrders.clear();
                    // Starts at index 1, so the first entry of Orders1 is never turned into an
                    // order; the restore in startLoginFlow searches from 1 too.
                    for (int i = 1; i < orders.length(); i++) {
                        JSONObject order = orders.getJSONObject(i);
                        addOrderFromJson(openOrders, order);
                    }
                }
                // Sends the clear message and every order again, so the watch list matches
                // openOrders.
                sendOrderList();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Example: the day range comes from the default branch with length 86400, giving today's UTC
     * midnight to 23:59:59. The five rows are today, today again, seven days back to today's end,
     * the first of last month to today's end, and the first of the month three back to today's
     * end.
     */
    public static long[][] buildChartRanges() {
        long[] day = getPeriodRange(System.currentTimeMillis() / 1000L, 1440);
        return new long[][] {
                day,
                day,
                new long[] { day[0] - 604800L, day[1] },
                new long[] { monthStartSeconds(day[0], 1), day[1] },
                new long[] { monthStartSeconds(day[0], 3), day[1] },
        };
    }

    public void lockDrawer() {
        navDrawer.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    /**
     * chartHolder exists only on tablets; on phones the call throws and the exception is ignored.
     */
    public void setChartCallback(LayoutCallback layoutCallback) {
        try {
            chartHolder.setLayoutListener(layoutCallback);
        } catch (Exception e) {

        }
    }

    /**
     * Called when a socket frame contains "UpdateType". It shows a dialog, and after 500 ms saves
     * which screen is open unless a restore is already pending, then restarts this activity in a
     * cleared task. startLoginFlow reads the saved state after the next login.
     */
    public void handleAppUpdate(String upDaterRequest) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                final LoadingDialog loadingDialog = new LoadingDialog(Main2Activity.this, "App is Updating...");
                loadingDialog.show();

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                loadingDialog.dismiss();

                                // Restore codes written below: 0, 1 and 2 for order modes 40, 41
                                // and 42, -1 for drawer position 0, 3 for position 1, and 4 or 5
                                // for positions 2 or 3 depending on the trade fragment mode.
                                if (!PrefStore.getRestoreState(Main2Activity.this)) {

                                    PrefStore.setRestoreState(Main2Activity.this, true);

                                    if (!isTablet) {
                                        if (orderFragment != null && (orderFragment.orderMode == 40
                                                || orderFragment.orderMode == 41 || orderFragment.orderMode == 42)) {

                                            // Mode 40 needs only the quote's symbol, while modes
                                            // 41 and 42 also save the open position's ticket for
                                            // lookup in jsExtra.
                                            if (orderFragment.orderMode == 40) {
                                                PrefStore.setRestoreStateInt(Main2Activity.this, 0);
                                                PrefStore.setRestoreKey(Main2Activity.this, orderFragment.quote.getTicket());
                                            } else if (orderFragment.orderMode == 41) {
                                                PrefStore.setRestoreStateInt(Main2Activity.this, 1);
                                                PrefStore.setRestoreOrder(Main2Activity.this, orderFragment.position.getTicket());
                                                PrefStore.setRestoreKey(Main2Activity.this, orderFragment.quote.getTicket());
                                            } else {
                                                PrefStore.setRestoreStateInt(Main2Activity.this, 2);
                                                PrefStore.setRestoreOrder(Main2Activity.this, orderFragment.position.getTicket());
                                                PrefStore.setRestoreKey(Main2Activity.this, orderFragment.quote.getTicket());
                                            }

                                        } else {
                                            if (navDrawer.currentPosition == 0) {
                                                PrefStore.setRestoreStateInt(Main2Activity.this, -1);
                                            } else if (navDrawer.currentPosition == 1) {
                                                PrefStore.setRestoreStateInt(Main2Activity.this, 3);
                                            } else if (navDrawer.currentPosition == 3 || navDrawer.currentPosition == 2) {
                                                if (tradeFragment.getMode() == 2) {
                                                    PrefStore.setRestoreStateInt(Main2Activity.this, 4);
                                                } else {
                                                    PrefStore.setRestoreStateInt(Main2Activity.this, 5);
                                                }
                                            }
                                        }

                                    } else {

                                        if (orderFragment != null && (orderFragment.orderMode == 40
                                                || orderFragment.orderMode == 41 || orderFragment.orderMode == 42)) {

                                            if (orderFragment.orderMode == 40) {
                                                PrefStore.setRestoreStateInt(Main2Activity.this, 0);
                                                PrefStore.setRestoreKey(Main2Activity.this, orderFragment.quote.getTicket());
                                            } else if (orderFragment.orderMode == 41) {
                                                PrefStore.setRestoreStateInt(Main2Activity.this, 1);
                                                PrefStore.setRestoreOrder(Main2Activity.this, orderFragment.position.getTicket());
                                                PrefStore.setRestoreKey(Main2Activity.this, orderFragment.quote.getTicket());
                                            } else {
                                                PrefStore.setRestoreStateInt(Main2Activity.this, 2);
                                                PrefStore.setRestoreOrder(Main2Activity.this, orderFragment.position.getTicket());
                                                PrefStore.setRestoreKey(Main2Activity.this, orderFragment.quote.getTicket());
                                            }

                                        } else {
                                            // Tablets only save the order states or -1; other
                                            // drawer positions save no state code.
                                            if (navDrawer.currentPosition == 0) {
                                                PrefStore.setRestoreStateInt(Main2Activity.this, -1);
                                            }
                                        }
                                    }
                                }

                                // CLEAR_TASK together with finish() removes this instance so that
                                // onCreate runs fresh and reconnects.
                                Intent i = new Intent(Main2Activity.this, Main2Activity.class);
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
     * Maps tab index plus one to a title string and stores it in title, which applyActionBarTitle
     * later shows. Index 3 uses title_section4, since title_section3 belongs to 700.
     */
    public void setTitleForTab(int tabIndex) {
        if (tabIndex != 700) {
            switch (tabIndex) {
                case 1:
                    title = getString(R.string.title_section1);
                    break;
                case 2:
                    title = getString(R.string.title_section2);
                    break;
                case 3:
                    title = getString(R.string.title_section4);
                    break;
                case 4:
                    title = getString(R.string.title_section5);
                    break;
                case 5:
                    title = getString(R.string.title_section6);
                    break;
                case 6:
                    title = getString(R.string.title_section7);
                    break;
                default:
                    break;
            }
        } else {
            title = getString(R.string.title_section3);
        }

        try {
            // Phones recolor the action bar for every index except 4; crypto-themed apps keep
            // their own color.
            if (tabIndex != 4 && !isTablet) {
                ActionBar actionBar = getSupportActionBar();
                if (actionBar != null && !isCryptoTheme) {
                    actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.app_blue)));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies one "<{...}>" trade-update frame to the stored jsExtra JSON. Added or Updated orders
     * replace the open row with the same ID or are appended; Closed or Deleted orders leave the
     * open list, are copied to history once, and add their PT to both balance rows. The result is
     * saved, the UI refreshed, and a debounced reload scheduled.
     */
    public void mergeTradeUpdates(String message) {
        try {
            JSONObject object = new JSONObject(readJsExtra("jsExtra"));
            JSONArray openArray = object.getJSONArray("open_orders").getJSONObject(0).getJSONArray("Orders1");
            JSONArray historyArray = object.getJSONArray("history").getJSONObject(0).getJSONArray("Orders1");
            // Drops the enclosing "<" and ">" and takes the Order array; a parse failure skips the
            // whole merge, though the reload at the end is still scheduled.
            JSONArray updates = new JSONObject(message.trim().substring(1, message.length() - 1)).getJSONArray("Order");

            JSONObject openBalance = null;
            // The open-list row with a "Bal" key and the history row with a "Balance" key are the
            // balances updated on close.
            for (int i = 0; i < openArray.length(); i++) {
                if (openArray.getJSONObject(i).has("Bal")) {
                    openBalance = openArray.getJSONObject(i);
                    break;
                }
            }
            JSONObject historyBalance = null;
            for (int i = 0; i < historyArray.length(); i++) {
                if (historyArray.getJSONObject(i).has("Balance")) {
                    historyBalance = historyArray.getJSONObject(i);
                    break;
                }
            }

            for (int i = 0; i < updates.length(); i++) {
                JSONObject update = updates.getJSONObject(i);
                // L arrives scaled by 100, so "10" becomes "0.1"; CM is copied to CH, the key read
                // by addOrderFromJson.
                update.put("L", "" + Double.parseDouble(update.getString("L")) / 100.0);
                update.put("CH", update.getString("CM"));
                if (!update.getString("TR").equalsIgnoreCase("Added")
                        && !update.getString("TR").equalsIgnoreCase("Updated")) {
                    if (update.getString("TR").equalsIgnoreCase("Closed")
                            || update.getString("TR").equalsIgnoreCase("Deleted")) {
                        // Builds a new open list without the order; if its ID is already in
                        // history, neither the history row nor the balances change, so a repeated
                        // close is counted once.
                        String id = update.getString("ID");
                        JSONArray remaining = new JSONArray();
                        boolean inHistory = false;
                        for (int j = 0; j < openArray.length(); j++) {
                            if (openArray.getJSONObject(j).has("ID")
                                    && openArray.getJSONObject(j).getString("ID").equals(id)) {
                                for (int k = 0; k < historyArray.length(); k++) {
                                    if (historyArray.getJSONObject(k).has("ID")
                                            && historyArray.getJSONObject(k).getString("ID").equals(id)) {
                                        inHistory = true;
                                        break;
                                    }
                                }
                                if (!inHistory) {
                                    historyArray.put(update);
                                }
                            } else {
                                remaining.put(openArray.get(j));
                            }
                        }
                        if (!inHistory) {
                            // Example: Bal "1000" and PT "25.5" give Bal "1025.5"; the same PT is
                            // added to the history Balance.
                            double profit = Double.parseDouble(update.getString("PT"));
                            if (openBalance != null) {
                                openBalance.put("Bal", "" + (Double.parseDouble(openBalance.getString("Bal")) + profit));
                            }
                            if (historyBalance != null) {
                                historyBalance.put("Balance",
                                        "" + (Double.parseDouble(historyBalance.getString("Balance")) + profit));
                            }
                        }
                        openArray = remaining;
                    }
                } else {
                    // Only "Added" sends the placement confirmation to the watch; "Updated"
                    // replaces silently.
                    String id = update.getString("ID");
                    if (update.getString("TR").equalsIgnoreCase("Added")) {
                        sendWearMessage("/forexOrder", id + "<>Order placed successfully");
                    }
                    JSONArray merged = new JSONArray();
                    boolean found = false;
                    for (int j = 0; j < openArray.length(); j++) {
                        if (openArray.getJSONObject(j).has("ID")
                                && openArray.getJSONObject(j).getString("ID").equals(id)) {
                            merged.put(update);
                            found = true;
                        } else {
                            merged.put(openArray.get(j));
                        }
                    }
                    // An unknown ID is appended at the end of the open list.
                    if (!found) {
                        merged.put(update);
                    }
                    openArray = merged;
                }
            }
            JSONObject status = new JSONObject();
            status.put("status", true);
            status.put("user_info", object.get("user_info"));
            status.put("spreads", object.get("spreads"));
            object.put("open_orders", new JSONArray().put(new JSONObject().put("Orders1", openArray)));
            object.put("history", new JSONArray().put(new JSONObject().put("Orders1", historyArray)));
            // The new open and history lists are stored as single-element arrays holding Orders1,
            // the same shape syncOrderList reads back.
            saveJsExtra("jsExtra", object.toString());
            // UI refresh is posted, because this runs on the socket thread.
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (tradeFragment != null) {
                        tradeFragment.loadAccount("", Main2Activity.this);
                    }
                    syncOrderList();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        OrderPlaceFragment.isNavigated = true;
        // A fresh token makes any earlier scheduled refresh stale, so a burst of updates ends in a
        // single reloadAccount.
        requestToken = SignupFragment.randomString(10);
        scheduleRefresh(requestToken + "a");
    }

    /**
     * Leaves a sub-screen for the quotes screen: pops every back-stack entry, clears
     * AccountDetailsFragment.isActive, shows tab 0 and re-enables the drawer. With no sub-screen
     * and no tab shown yet it acts as Back.
     */
    public void returnToMain() {
        boolean notInSubScreen = !AccountDetailsFragment.isActive;
        int tab = this.currentTab;
        if (notInSubScreen & tab == -999) {
            onBackPressed();
            return;
        }
        // A first visit from a sub-screen sets currentTab to 0 so that showFragment no longer
        // treats the user as logged out.
        if (tab == -999) {
            this.currentTab = 0;
            getSupportActionBar().show();
        }
        updateLoginInfo();
        try {
            // popBackStack is called once per counted entry.
            int count = getSupportFragmentManager().getBackStackEntryCount();
            while (count > 0) {
                count--;
                getSupportFragmentManager().popBackStack();
            }
            AccountDetailsFragment.isActive = false;
            navDrawer.currentPosition = 0;
            showFragment(0);
            invalidateOptionsMenu();
            unlockDrawer();
            navDrawer.drawerToggle.setDrawerIndicatorEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Recomputes profit for every open order on symbolDetail's symbol and, when trade sync is on,
     * pushes each order to the watch. Needs userJson from syncOrderList and a per-symbol entry
     * with contract_size, profit_calculation, tick_price and tick_size. A missing key throws to
     * the caller, which holds the openOrders lock.
     */
    public void updateOrderProfit(app.nscript.forex.TradeRecord symbolDetail) throws Exception {
        // only while the wear side is logged in
        if (!isLoggingIn) return;

        // No work without open orders; otherwise the symbol's settings come from userJson keyed by
        // symbol name.
        if (openOrders.size() > 0) {

            JSONObject userObject = userJson.getJSONObject(symbolDetail.getTicket());
            userObject.getString("pcurrency").trim();

            double contractSize = userObject.getDouble("contract_size");
            int profitCalculation = userObject.getInt("profit_calculation");
            double tickPrice = userObject.getDouble("tick_price");
            double tickSize = userObject.getDouble("tick_size");

            String profitCur = accountCurrency;

            // Profit calculation 0 takes characters 3 to 5 of the symbol as the profit currency,
            // so "EURUSD" gives "USD"; other modes use the account currency.
            if (profitCalculation == 0)
                profitCur = symbolDetail.getTicket().substring(3, 6);

            // true when the conversion pair is quoted as profit currency + account currency
            boolean isBuy = false;
            app.nscript.forex.TradeRecord conversionQuote = null;
            // Looks for a conversion quote: profitCur + accountCurrency (multiply), then
            // accountCurrency + profitCur (divide), then any key containing either pair with extra
            // characters. No match leaves conversionQuote null and the profit NaN.
            if (!accountCurrency.equals(profitCur)) {
                if (symbolMap.containsKey(profitCur + accountCurrency)) {
                    conversionQuote = symbolMap.get(profitCur + accountCurrency);
                    isBuy = true;
                } else if (symbolMap.containsKey(accountCurrency + profitCur)) {
                    conversionQuote = symbolMap.get(accountCurrency + profitCur);
                } else {
                    Iterator<String> iterator = symbolMap.keySet().iterator();
                    while (iterator.hasNext()) {
                        String iteratorStr = iterator.next();
                        if (iteratorStr.contains(profitCur + accountCurrency)) {
                            isBuy = true;
                            conversionQuote = symbolMap.get(iteratorStr);
                            break;
                        } else if (iteratorStr.contains(accountCurrency + profitCur)) {
                            conversionQuote = symbolMap.get(iteratorStr);
                            break;
                        }
                    }
                }
            }
            // i tracks the position of the current order, so the list entry in the loop gets the
            // new profit and price.
            int i = -1;
            for (TradeRecord order : openOrders) {
                i++;
                if (order.getSymbol().equals(symbolDetail.getTicket())) {

                    double price;
                    String priceText;
                    boolean updateProfit;
                    boolean isSell;
                    double profit;
                    // B prices against the quote's close price and S against its open price;
                    // pending types BL, BS, SL and SS only get their price refreshed and a NaN
                    // profit.
                    switch (order.getType()) {
                        case "B":
                            price = Double.parseDouble(symbolDetail.getClosePrice());
                            priceText = symbolDetail.getClosePrice();
                            updateProfit = true;
                            isSell = false;
                            break;
                        case "S":
                            price = Double.parseDouble(symbolDetail.getOpenPrice());
                            priceText = symbolDetail.getOpenPrice();
                            updateProfit = true;
                            isSell = true;
                            break;
                        case "BL":
                        case "BS":
                            price = Double.parseDouble(symbolDetail.getClosePrice());
                            priceText = symbolDetail.getClosePrice();
                            updateProfit = false;
                            isSell = false;
                            break;
                        case "SL":
                        case "SS":
                            price = Double.parseDouble(symbolDetail.getOpenPrice());
                            priceText = symbolDetail.getOpenPrice();
                            updateProfit = false;
                            isSell = false;
                            break;
                        default:
                            priceText = "0";
                            price = 0.0;
                            updateProfit = false;
                            isSell = false;
                            break;
                    }

                    // Example, buy 0.10 lots of EURUSD opened at 1.1000, close price 1.1050,
                    // contract_size 100000, account in USD: (1.1050 - 1.1000) * 100000 * 0.10 =
                    // 50.0.
                    if (updateProfit) {
                        double lots = Double.parseDouble(order.getLots());
                        double amount = price - Double.parseDouble(order.getOpenPrice());
                        // Profit calculation 2 scales by tick value: tick_price 1 with tick_size
                        // 0.01 is 100 per unit of price, so a 0.50 move on 2 lots gives 100.
                        if (profitCalculation == 2) {
                            amount = amount * (tickPrice / tickSize);
                        } else {
                            amount = amount * contractSize;
                        }
                        amount *= lots;

                        // Continuing the example with an EUR account: no "USDEUR" key, "EURUSD"
                        // found, so 50.0 / 1.1050 = 45.25. A "USDEUR" quote would be multiplied
                        // instead, using its open price for sells and close price otherwise.
                        if (!accountCurrency.equals(profitCur)) {
                            if (conversionQuote != null) {
                                if (isBuy) {
                                    amount = Double.parseDouble(isSell ? conversionQuote.getOpenPrice() : conversionQuote.getClosePrice()) * amount;
                                } else {
                                    amount /= Double.parseDouble(isSell ? conversionQuote.getOpenPrice() : conversionQuote.getClosePrice());
                                }
                            } else {
                                amount = Double.NaN;
                            }
                        }

                        // sell positions gain when the price falls
                        if (isSell) {
                            amount *= -1.0;
                        }

                        profit = amount;
                    } else {
                        profit = Double.NaN;
                    }
                    // Both writes go to the shared TradeRecord under the caller's lock on
                    // openOrders.
                    openOrders.get(i).setProfit(profit);

                    openOrders.get(i).setClosePrice(priceText);

                    if (isTradeSyncOn) sendWearMessage("/forexTrade", openOrders.get(i).toString());
                }
            }
        }
    }

    /**
     * Rebuilds the quote list adapter when quotes are on screen or on a tablet, then reapplies the
     * current symbol to the chart and title; any failure is printed.
     */
    void refreshSymbolView() {
        try {
            if (this.tabState == tabQuotes || isTablet) {
                constructList(marketWatchFragment.listView);
            }
            refreshPageData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the drawer header from LoginPrefs and AccountPrefs. The stored detail splits on "<>":
     * piece 0 is the name, and with exactly 4 pieces piece 3 is the label, otherwise
     * TerminalConfig gives one for the account type. Type "0" shows the demo icon.
     */
    public void updateLoginInfo() {
        TextView nameView = (TextView) findViewById(R.id.name);
        TextView loginView = (TextView) findViewById(R.id.loginDet);

        try {
            if (LoginPrefs.isLoggedIn(this)) {
                String login = LoginPrefs.getLogin(this);
                String type = LoginPrefs.getAccntType(this);
                String detail = AccountPrefs.getString(this, login + "-" + type);
                String[] parts = detail.split("<>");

                nameView.setText(parts[0]);
                loginView.setText(parts.length == 4 ? login + " - " + parts[3]
                        : login + " - " + TerminalConfig.getAccountLabel(appPackage, Integer.parseInt(type)));

                ImageView status = (ImageView) findViewById(R.id.deli);

                if (type.equals("0"))
                    status.setImageResource(R.drawable.demo);
                else
                    status.setImageResource(R.drawable.real);
            } else {
                // Logged-out path: resets the name, tells the watch, and closes the socket;
                // onClose will reconnect unless closeSocket is set.
                nameView.setText("No user");

                sendWearMessage("/forexNoLogin", "");
                // When logged out, also tells the watch and closes the socket.
                WebSocketClient client = this.socketClient;
                if (client != null) client.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void cancelTimeout() {
        Runnable task = this.timeoutTask;
        if (task != null) {
            uiHandler.removeCallbacks(task);
        }
    }

    /**
     * Tablets always lock the drawer and hide its toggle; phones unlock it only while logged in
     * and leave it alone otherwise.
     */
    public void updateDrawerLock() {
        if (isTablet) {
            ActionBar actionBar = getSupportActionBar();
            navDrawer.drawerToggle.setDrawerIndicatorEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
            lockDrawer();
        } else if (LoginPrefs.isLoggedIn(this)) {
            ActionBar actionBar = getSupportActionBar();
            navDrawer.drawerToggle.setDrawerIndicatorEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            unlockDrawer();
        }
    }

    /**
     * Removes every occurrence of part, retrying on the joined text, so removing "ab" from "aabb"
     * gives "ab" and then "". part must be non-empty, since indexOf("") is 0 and the recursion
     * would never end.
     */
    public String removeSubstring(String text, String part) {
        if (text.indexOf(part) == -1) {
            return text;
        }
        int indexOf = text.indexOf(part);
        return removeSubstring(text.substring(0, indexOf) + text.substring(indexOf + part.length()), part);
    }

    /**
     * Adds a "--" placeholder record for each comma-separated saved symbol not yet in symbolMap,
     * so the list shows rows before quotes arrive; existing quotes are kept.
     */
    public void loadSymbolsFromPrefs() {
        try {
            for (String symbol : PrefStore.getSymbolsList(this).split("\\,")) {
                if (!symbolMap.containsKey(symbol)) {
                    symbolMap.put(symbol, new app.nscript.forex.TradeRecord(symbol, "--", "--", "", "", "", "--", "--", ""));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Thin guard around setCurrentSymbol so that a missing action bar or WebView does not throw to
     * the caller.
     */
    public void refreshPageData() {
        try {
            setCurrentSymbol();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses one "(SYMBOL:f0,f1,f2,f3,f4,f5)" frame on the socket thread, builds a rounded quote,
     * stores it, updates PriceBuffer and symbolMap, then notifies the list, the watch, profits,
     * the order screen and, on the first frame, the WebView.
     */
    void handleQuoteMessage(String message) {
        // Stamped before parsing, so any quote frame, even one that fails to parse, keeps the
        // heartbeat from closing the socket.
        lastQuoteTime = System.currentTimeMillis();
        String body = message.substring(1, message.length() - 1);
        try {
            // getSplited always returns an array of the requested size, with null in unused slots.
            String[] parts = getSplited(body, ":", 2);
            if (parts.length == 2) {
                final String symbol = parts[0].trim();
                String[] fields = getSplited(parts[1], ",", 6);
                if (fields.length == expectedFieldCount) {
                    boolean listed = Main2Activity.symbolList.contains(symbol);
                    // Unlisted symbols that contain the account currency are still stored, so that
                    // updateOrderProfit can find conversion pairs in symbolMap.
                    if (listed || symbol.contains(currency)) {
                        String spread = "0";
                        int digits = 0;
                        // A symbol missing from symbolInfo keeps spread "0" and digit 0, and the
                        // digits are then derived from the prices.
                        try {
                            JSONObject jsonObject = symbolInfo.getJSONObject(symbol);
                            spread = jsonObject.getString("spread");
                            digits = jsonObject.getInt("digit");
                        } catch (JSONException e) {}
                        // f0 is rounded half down and f1 half up against the spread; the rounded
                        // bid and ask both feed the quote and PriceBuffer.
                        String bid = ForexUtils.roundHalfDown(fields[0], spread);
                        String ask = ForexUtils.roundHalfUp(fields[1], spread);
                        // Uses the smaller count of decimal places: bid "1.23450" and ask "1.2346"
                        // give 5 and 4, so both are formatted with "%.4f".
                        if (digits == 0) {
                            digits = bid.substring(bid.indexOf(".") + 1).length();
                            int askDigits = ask.substring(ask.indexOf(".") + 1).length();
                            if (digits >= askDigits) {
                                digits = askDigits;
                            }
                        }
                        // Ask is passed before bid, then f2, f3 twice, f4, f5 and "-99", all in
                        // Locale.ENGLISH so the decimal mark is always a dot.
                        final app.nscript.forex.TradeRecord quote = new app.nscript.forex.TradeRecord(symbol,
                                String.format(Locale.ENGLISH, "%." + digits + "f", Double.valueOf(Double.parseDouble(ask))),
                                String.format(Locale.ENGLISH, "%." + digits + "f", Double.valueOf(Double.parseDouble(bid))),
                                fields[2], fields[3], fields[3], fields[4], fields[5], "-99");
                        if (!symbolPrices.containsKey(symbol)) {
                            symbolPrices.put(symbol, new PriceBuffer(Double.parseDouble(ask), Double.parseDouble(bid)));
                        } else {
                            PriceBuffer buffer = symbolPrices.get(symbol);
                            buffer.pushLow(Double.parseDouble(bid));
                            buffer.pushHigh(Double.parseDouble(ask));
                        }
                        // Locked because the UI thread iterates symbolMap while this socket thread
                        // writes it.
                        synchronized (symbolMap) {
                            symbolMap.put(symbol, quote);
                        }
                        quotesUpdated = true;
                        if (listed) {
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    QuoteListAdapter adapter = Main2Activity.this.symbolListAdapter;
                                    if (adapter != null) {
                                        adapter.updateQuote(symbol, quote);
                                    }
                                    Main2Activity activity = Main2Activity.this;
                                    // && binds first: a listed quote goes to the watch when trade
                                    // sync is off and the symbol is in wearSymbols, or whenever
                                    // the wear service is active.
                                    if (!activity.isTradeSyncOn && activity.wearSymbols.contains("<>" + symbol + "<>")
                                            || Main2Activity.this.wearServiceActive) {
                                        Main2Activity.this.sendWearMessage("/forexPumbing", quote.serialize());
                                    }
                                }
                            });
                        }
                        onQuoteUpdated(symbol, quote);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any frame whose body contains the symbol chosen for the order screen triggers
        // onCurrentSymbolQuote, which refreshes that screen on the UI thread.
        if (body.contains(PrefStore.getCurrencyType(context))) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    onCurrentSymbolQuote();
                }
            });
        }
        // isFirstDataReceived is set inside the posted runnable, so several early frames may each
        // post before it flips; createWebView returns early once webViewLoaded is set.
        if (!isFirstDataReceived) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    isFirstDataReceived = true;
                    createWebView();
                }
            });
        }
    }

    /**
     * Pushes the current jsExtra to the loaded page via setud, using JSONObject.quote to form a
     * JavaScript string literal; it clears webViewLoaded and blocks chart scripts while doing so.
     */
    public void reloadUserData() {
        if (webViewLoaded && webView != null) {
            webViewLoaded = false;
            pendingUserData = true;
            chartBlocked = true;
            runJs("javascript:setud(" + JSONObject.quote(readJsExtra("jsExtra")) + ")");
            initTradingView();
        }
    }

    /**
     * Reopens the screen saved by handleAppUpdate: states 0 to 2 open the order screen in modes
     * 40, 41 and 42 with the quote and, for 1 and 2, the position; 3, 4 and 5 show drawer
     * positions 1, 2 and 3. Other values do nothing.
     */
    public void restoreState(app.nscript.forex.TradeRecord quote, TradeRecord record, int state, String symbol) {
        if (state == 0) {
            showFragment(700);
            PrefStore.setCurrencyType(this, symbol);
            OrderFragment fragment = this.orderFragment;
            fragment.orderMode = 40;
            fragment.quote = quote;
            if (isTablet) {
                ((Main2Activity) context).refreshPageData();
            }
        } else if (state == 1) {
            showFragment(700);
            PrefStore.setCurrencyType(this, symbol);
            OrderFragment fragment = this.orderFragment;
            fragment.orderMode = 41;
            fragment.quote = quote;
            this.orderFragment.position = record;
        } else if (state == 2) {
            showFragment(700);
            PrefStore.setCurrencyType(this, symbol);
            OrderFragment fragment = this.orderFragment;
            fragment.orderMode = 42;
            fragment.quote = quote;
            fragment.position = record;
        } else if (state == 3) {
            navDrawer.currentPosition = 1;
            showFragment(1);
            invalidateOptionsMenu();
        } else if (state == 4) {
            navDrawer.currentPosition = 2;
            showFragment(2);
            invalidateOptionsMenu();
        } else if (state == 5) {
            navDrawer.currentPosition = 3;
            showFragment(3);
            invalidateOptionsMenu();
        }
    }

    /**
     * Shows the title chosen by setTitleForTab; called from onCreateOptionsMenu after the menu is
     * inflated.
     */
    public void applyActionBarTitle() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(title);
    }

    /**
     * chartHolder is tablet-only; on phones the exception is swallowed quietly, and only tablets
     * print it.
     */
    public void refreshChart() {
        try {
            chartHolder.refresh();
        } catch (Exception e) {
            if (isTablet) e.printStackTrace();
        }
    }

    /**
     * Shows the searchable indicator list; tapping one adds it to the chart by JavaScript and
     * appends the same script to the saved chart init, which sendSymbolsToWeb replays after the
     * next page load.
     */
    public void showIndicatorDialog() {
        final Dialog dialog = new Dialog(context, R.style.Theme_CustomDialog);
        if (!isTablet)
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_indicator);
        dialog.setCancelable(true);
        final ListView list = (ListView) dialog.findViewById(R.id.listView1);
        EditText searchIndicator = (EditText) dialog.findViewById(R.id.indicatorSearch);
        final String[] values = context.getResources().getStringArray(R.array.indicators);
        final ArrayAdapter adapter = new ArrayAdapter<String>(context,
                isCryptoTheme ? R.layout.indicator_item_crypto : R.layout.indicator_item, values);

        list.setAdapter(adapter);

        searchIndicator.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Filters the adapter by the typed text on every change, using ArrayAdapter's
                // built-in filter.
                adapter.getFilter().filter(editable.toString());
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View v, int position, long l) {
                // Nothing is added or saved while the WebView is missing or chart scripts are
                // blocked, but the dialog still closes.
                if (webView != null && !chartBlocked) {
                    runJs("javascript:widget.chart().createStudy('" + adapter.getItem(position) + "', false, false)");
                    PrefStore.appendChartInit(Main2Activity.this,
                            "javascript:widget.chart().createStudy('" + adapter.getItem(position) + "', false, false);");
                }

                dialog.dismiss();
            }
        });

        // Crypto theme recolors title, lines, search text, icon and list in place of the default
        // layout colors.
        if (isCryptoTheme) {
            TextView titleView = (TextView) dialog.findViewById(R.id.title);
            titleView.setTextColor(context.getResources().getColor(R.color.dialog_title_txt));
            titleView.setBackgroundResource(R.color.colorAccent);

            dialog.findViewById(R.id.line).setBackgroundResource(R.color.colorAccent);
            dialog.findViewById(R.id.line1).setBackgroundResource(R.color.line1);

            ((TextView) dialog.findViewById(R.id.indicatorSearch))
                    .setTextColor(context.getResources().getColor(R.color.white));
            View searchLayout = dialog.findViewById(R.id.search_container);

            int paddingLeft = searchLayout.getPaddingLeft();
            int paddingBottom = searchLayout.getPaddingBottom();
            int paddingRight = searchLayout.getPaddingRight();
            int paddingTop = searchLayout.getPaddingTop();
            searchLayout.setBackgroundResource(R.drawable.blue_view_bg_rect);
            // setting the background resets the padding
            searchLayout.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

            ((ImageView) dialog.findViewById(R.id.searchIcon)).setImageResource(R.drawable.in_search_white);
            list.setDivider(new ColorDrawable(getResources().getColor(R.color.line1)));
            list.setDividerHeight(1);
            list.setBackgroundResource(R.color.add_remove_border);
        }

        dialog.show();
    }

    /**
     * Sends the saved symbol list to the service, pushes each listed symbol's latest quote, then
     * rebuilds and sends the order list.
     */
    public void sendSymbolsToWear() {
        String symbols = PrefStore.getSymbolsList(this);
        sendServiceMessage("/forexSymbols", symbols);
        subscribeSymbolsFrom(symbols);
        syncOrderList();
    }

    /**
     * Clears the saved chart init even when the page is not reachable, so removed studies do not
     * return on the next load.
     */
    public void removeAllStudies() {
        if (webView != null && !chartBlocked)
            runJs("javascript:widget.chart().removeAllStudies()");
        PrefStore.clearChartInit(this);
    }

    /**
     * Sends "login|-|PUMPSYM|-|pumpTag|-|" on the socket, and a blank login sends nothing.
     * subscribedLogin records the login so that startLoginFlow can skip reconnecting.
     */
    public void subscribeSymbols(Context context) {
        Runnable task = this.refreshTask;
        if (task != null) uiHandler.removeCallbacks(task);

        String currentLogin = LoginPrefs.getLogin(context);

        if (!currentLogin.trim().isEmpty() && currentLogin.trim().length() != 0) {
            String s = currentLogin + "|-|PUMPSYM|-|" + pumpTag + "|-|";
            subscribedLogin = LoginPrefs.getLogin(context);
            sendSocketMessage(s);
            // On tablets, the quotes, chart and trade panes are all recreated.
            // (subscribeSymbols also runs on the socket's thread, from onOpen.)
            if (isTablet) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((Main2Activity) Main2Activity.this.context).showFragment(0);
                        ((Main2Activity) Main2Activity.this.context).showFragment(1);
                        ((Main2Activity) Main2Activity.this.context).showFragment(2);
                    }
                });
            }
        }
    }

    /**
     * marketWatchFragment is set by showFragment(0); calling this before the quotes screen exists
     * throws.
     */
    public void setQuotesLoading(boolean loading) {
        marketWatchFragment.applyTheme(loading);
    }

    /**
     * Sends what 3 with a "MESSAGE" string of path + "<<>>" + data; only RemoteException is
     * caught, so serviceMessenger must already be set.
     */
    public void sendServiceMessage(String path, String data) {
        try {
            Message message = Message.obtain(null, 3);
            Bundle bundle = new Bundle();
            bundle.putString("MESSAGE", path + "<<>>" + data);
            message.setData(bundle);
            message.replyTo = replyMessenger;
            serviceMessenger.send(message);
        } catch (RemoteException e) {
            Logger.error("Main2Activity", "ModemWatcherService is not running");
        }
    }

    /**
     * Every 10 s, closes a connected socket that has had no quote frame for more than 10 s.
     * Runs on the looper of the calling thread.
     */
    void startHeartbeat() {
        // The loop repeats every 10000 ms and ends once closeSocket is true.
        final Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (closeSocket) return;
                // close a silent connection so that it reconnects
                if (socketConnected && System.currentTimeMillis() - lastQuoteTime > 10000L) {
                    if (socketClient != null)
                        socketClient.close();
                }
                // Reposted only after the check, so one heartbeat runnable is ever pending per
                // call of startHeartbeat.
                h.postDelayed(this, 10000L);
            }
        }, 10000L);
    }

    /**
     * With the wear service active every message goes through sendServiceMessage; otherwise it
     * needs a wearNodeId, and the quote stream "/forexPumbing" also needs isLoggingIn. Send errors
     * are printed and ignored.
     */
    public void sendWearMessage(String path, String data) {
        if (wearServiceActive) {
            sendServiceMessage(path, data);
            return;
        }
        if (wearNodeId != null && (isLoggingIn || !"/forexPumbing".equalsIgnoreCase(path))) {
            try {
                Wearable.MessageApi.sendMessage(googleApiClient, wearNodeId, path, data.getBytes())
                        .setResultCallback(new ResultCallback<MessageApi.SendMessageResult>() {
                            @Override
                            public void onResult(MessageApi.SendMessageResult result) {}
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Logged out, phones get the account screen in the main container and tablets get a
     * non-cancelable new-account dialog shown later by onCreateOptionsMenu. Logged in, it fills
     * the drawer header the same way updateLoginInfo does.
     */
    void showLoginScreen() {
        if (!LoginPrefs.isLoggedIn(this)) {
            if (!isTablet) {
                getSupportFragmentManager().beginTransaction().replace(R.id.container, AccountFragment.newInstance(1)).commit();
            } else {
                (newAccountDialog = new LoginDialog().configure(this, getString(R.string.newacc))).setCancelable(false);
                pendingNewAccountDialog = true;
            }
        } else {
            TextView nameView = (TextView) findViewById(R.id.name);
            TextView loginView = (TextView) findViewById(R.id.loginDet);

            try {
                String login = LoginPrefs.getLogin(this);
                String type = LoginPrefs.getAccntType(this);
                String detail = AccountPrefs.getString(this, login + "-" + type);
                String[] parts = detail.split("<>");

                nameView.setText(parts[0]);
                loginView.setText(parts.length == 4 ? login + " - " + parts[3]
                        : login + " - " + TerminalConfig.getAccountLabel(appPackage, Integer.parseInt(type)));

                ImageView status = (ImageView) findViewById(R.id.deli);

                if (type.equals("0"))
                    status.setImageResource(R.drawable.demo);
                else
                    status.setImageResource(R.drawable.real);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A null or closed client throws inside send; the exception is printed and the message is
     * dropped.
     */
    public void sendSocketMessage(String safemsg) {
        try {
            socketClient.send(safemsg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares versions as doubles, so "2.5" against "2.4" shows the dialog and returns true,
     * while "1.10" parses as 1.1 and is below "1.9". Non-numeric text throws NumberFormatException
     * to the caller.
     */
    public boolean checkForUpdate(String requiredVersion) {
        if (Double.parseDouble(requiredVersion) <= Double.parseDouble(appVersion)) {
            return false;
        }
        AlertDialog.Builder dialog = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                ? new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert)
                : new AlertDialog.Builder(this);
        // Language index 0 uses a fixed "Cancel"; other languages use the localized string.
        String cancelText = SettingsPrefs.getLanguage(this) == 0 ? "Cancel" : getString(R.string.cancel);
        dialog.setTitle(getString(R.string.update) + " " + TerminalConfig.getAppName(this, appPackage))
                .setMessage(getString(R.string.update_msg))
                .setPositiveButton(getString(R.string.update), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        try {
                            // Opens the store app, falling back to the web store page when no
                            // activity handles the market scheme; Cancel finishes this activity.
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + Main2Activity.appPackage)));
                        } catch (ActivityNotFoundException e) {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id=" + Main2Activity.appPackage)));
                        }
                    }
                }).setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        finish();
                    }
                }).setIcon(android.R.drawable.ic_dialog_alert).show();
        return true;
    }

    /**
     * Reuses the live socket when the stored account type matches the connected one. Otherwise it
     * clears the stored time settings and either closes the existing client or connects a new
     * one.
     */
    public void refreshConnection() {
        if (socketConnected && connectedAccountType == Integer.parseInt(LoginPrefs.getAccntType(context))) {
            socketReady = true;
            subscribeSymbols(context);
        } else {
            loginId = Integer.parseInt(LoginPrefs.getAccntType(context));
            WebSocketClient client = this.socketClient;
            if (client != null) {
                // onClose only reconnects while closeSocket is false, so it is cleared before close().
                closeSocket = false;
                client.close();
                PrefStore.clearTimeSettings(context);
            } else {
                PrefStore.clearTimeSettings(context);
                connectSocket();
            }
        }
    }

    /**
     * Clears the watch list, then sends every open order newest first under the openOrders lock,
     * so a concurrent profit update cannot reorder it mid-send.
     */
    public void sendOrderList() {
        sendWearMessage("/forexTradeCls", "");
        synchronized (openOrders) {
            // Sorts by open time descending: open times 300, 100 and 200 are sent as 300, 200,
            // 100.
            Collections.sort(openOrders, new Comparator<TradeRecord>() {
                @Override
                public int compare(TradeRecord o1, TradeRecord o2) {
                    if (o2.getOpenTime() == o1.getOpenTime()) {
                        return 0;
                    }
                    if (o2.getOpenTime() > o1.getOpenTime()) {
                        return 1;
                    }
                    return -1;
                }
            });

            for (TradeRecord order : openOrders) {
                sendWearMessage("/forexTrade", order.toString());
            }
        }
    }

    /**
     * Marks no tab as shown; tablets keep their toolbar tabs visible and phones hide the bottom
     * bar.
     */
    public void hideTabsIfNeeded() {
        try {
            setTabState(-99);
            if (isTablet) {
                tabContainer.setVisibility(View.VISIBLE);
            } else {
                tabContainer.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the locale from the parallel code arrays at the saved language index, so index 2
     * gives nl_NL; an index outside 0 to 15 throws.
     */
    public void applyLocale() {
        int language = SettingsPrefs.getLanguage(this);
        Locale locale = new Locale(languageCodes[language], countryCodes[language]);
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        getBaseContext().getResources()
                .updateConfiguration(configuration, getBaseContext().getResources().getDisplayMetrics());
    }

    /**
     * Logged-out tablets have no tab bar; phones are left to hideTabsIfNeeded.
     */
    public void hideTabsIfLoggedOut() {
        if (isTablet && !LoginPrefs.isLoggedIn(this)) {
            tabContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Stores value for the current login only when its database row exists, writing back the
     * converted column it just read so that column stays as it was.
     */
    public boolean saveJsExtra(String key, String value) {
        AccountDatabase database = new AccountDatabase(context);
        if (database.accountExists(LoginPrefs.getLogin(context), LoginPrefs.getLoginPasswd(context),
                LoginPrefs.getAccntType(context), LoginPrefs.getLoginLicense(context))) {
            String converted = database.queryColumn(this, LoginPrefs.getLogin(context), LoginPrefs.getLoginPasswd(context),
                    LoginPrefs.getAccntType(context), LoginPrefs.getLoginLicense(context), "JSACNT_JSEXTRA_CONVERTED");
            database.updateAccount(LoginPrefs.getLogin(context), LoginPrefs.getLoginPasswd(context),
                    LoginPrefs.getAccntType(context), value, converted, LoginPrefs.getLoginLicense(context));
        }
        database.close();
        return false;
    }

    /**
     * Tablet-only highlight of view with tag 1, used when a screen is opened without going through
     * the tab listener.
     */
    public void callTobitmapSetter(View view) {
        if (isTablet) {
            this.selectedTab = view;
            updateTabletIcons(view, tabIconsSelected, tabIcons, 1);
        }
    }

    public void candleBtn(View view) {
    }

    /**
     * Rebuilds the list adapter over the live symbolMap inside the quotes fragment's layout, and
     * resends the symbol list when a Google API client exists.
     */
    public void constructList(View view) {
        try {
            Logger.trace("Main2Activity", "size= " + symbolMap.size() + " " + scrollingAdapter + " ");
            symbolListAdapter = new QuoteListAdapter(this, marketWatchFragment.quoteLayout, symbolMap);
            if (googleApiClient != null) {
                sendWearMessage("/forexSymbols", PrefStore.getSymbolsList(this));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Phones highlight tab index; if that throws, for example on an out-of-range index, all tabs
     * are reset to their plain icons and nothing stays selected.
     */
    public void selectTabByIndex(int index) {
        tabContainer.setVisibility(View.VISIBLE);
        if (!isTablet) {
            try {
                selectTabView(this.tabButtons[index]);
            } catch (Exception e) {
                selectedTab = null;
                int tabIndex = 0;
                for (ImageView tab : tabButtons) {
                    tab.setImageDrawable(isCryptoTheme
                            ? tab.getResources().getDrawable(TerminalConfig.toolbarIconsBlueCrypto[tabIndex])
                            : tab.getResources().getDrawable(TerminalConfig.toolbarIcons[tabIndex]));
                    tab.setTag(new Integer(0));
                    tabIndex++;
                }

                e.printStackTrace();
            }
        }
    }

    /**
     * Returns false when view is already selected, so BottomTabListener does not reload the same
     * screen.
     */
    public boolean selectTabView(View view) {
        if (this.selectedTab != view) {
            this.selectedTab = view;

            int index = 0;
            for (ImageView tab : tabButtons) {
                if (!isCryptoTheme) {
                    if (view.getId() != tab.getId()) {
                        tab.setImageDrawable(view.getResources().getDrawable(TerminalConfig.toolbarIcons[index]));
                        view.setTag(new Integer(0));
                    } else {
                        tab.setImageDrawable(view.getResources().getDrawable(TerminalConfig.toolbarIconsBlue[index]));
                        view.setTag(new Integer(1));
                    }
                } else if (view.getId() != tab.getId()) {
                    tab.setImageDrawable(view.getResources().getDrawable(TerminalConfig.toolbarIconsBlueCrypto[index]));
                    view.setTag(new Integer(0));
                } else {
                    tab.setImageDrawable(view.getResources().getDrawable(TerminalConfig.toolbarIconsWhiteCrypto[index]));
                    view.setTag(new Integer(1));
                }
                index++;
            }
            return true;
        }
        return false;
    }

    /**
     * Keeps the raw frame, handles it natively, then forwards it unchanged to the chart page.
     */
    void onSocketMessage(String message) {
        lastMessage = message;
        parseSocketBuffer(message);
        pushMessageToWeb(message);
    }

    /**
     * Tablet tab state machine: -99 on phones or for a null view, 1 when a different tab is
     * picked, 2 when the selected tab with tag 1 is tapped again and is deselected, 3 when it is
     * tapped with tag 0 and reselected. ToolbarTabListener collapses or restores the chart pane on
     * 2 and 3.
     */
    public int handleTabToggle(View view) {
        if (!isTablet) {
            return -99;
        }
        if (view == null) {
            this.selectedTab = view;
            updateTabletIcons(view, tabIconsSelected, tabIcons, 0);
            return -99;
        }
        int result = 1;
        if (this.selectedTab != view) {
            this.selectedTab = view;
            int id = view.getId();
            // Only settings, about and news are highlighted on a switch; the other tabs keep their
            // icons until a repeat tap toggles them.
            if (isTablet && (id == R.id.tb_settings || id == R.id.tb_about || id == R.id.tb_news)) {
                updateTabletIcons(view, tabIconsSelected, tabIcons, 1);
            }
        } else if (((Integer) view.getTag()).intValue() == 1) {
            updateTabletIcons(view, tabIcons, tabIcons, 0);
            result = 2;
        } else {
            updateTabletIcons(view, tabIconsSelected, tabIcons, 1);
            result = 3;
        }
        return result;
    }

    /**
     * Applies a toggle for view unless news, about or settings is the selected tab.
     */
    public void entryPath(View view) {
        if (isTablet) {
            int id = 0;
            View current = this.selectedTab;
            if (current != null) {
                id = current.getId();
            }
            if (id != R.id.tb_news && id != R.id.tb_about && id != R.id.tb_settings) {
                handleTabToggle(view);
            }
        }
    }

    /**
     * Candles are red when falling, green when rising, filled, with grey 0.7-wide shadows and 0.2
     * bar spacing, plotted against the right axis.
     */
    public CandleDataSet createChartDataSet(ArrayList<CandleEntry> yValues) {
        CandleDataSet dataSet = new CandleDataSet(yValues, "Data Set");
        dataSet.setAxisDependency(YAxis.AxisDependency.RIGHT);
        dataSet.setShadowColor(0xff888888);
        dataSet.setShadowWidth(0.7F);
        dataSet.setDecreasingColor(0xffff0000);
        dataSet.setDecreasingPaintStyle(Paint.Style.FILL);
        dataSet.setIncreasingColor(0xff00ff00);
        dataSet.setIncreasingPaintStyle(Paint.Style.FILL);
        dataSet.setBarSpace(0.2F);
        return dataSet;
    }

    /**
     * The retry button calls onNetworkAvailable directly, which hides this view and reloads the
     * account when logged in.
     */
    public void showNoConnection(String noConnection) {
        errorMsg.setText(noConnection);
        noConnectionView.setVisibility(View.VISIBLE);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNetworkAvailable();
            }
        });
    }

    void onServiceRefresh() {}

    /**
     * Logs in with saved credentials through LoginManager. On success it reconnects when needed,
     * resends symbols, reloads the trade screen and applies any restore state saved by
     * handleAppUpdate. On failure it shows the saved accounts when any exist, otherwise the login
     * screen.
     */
    public void startLoginFlow() {
        fromLogin = true;
        loginRequested = true;
        LoginManager loginManager = new LoginManager(mainActivity, new LoginManager.LoginListener() {
            @Override
            public void onLoginStatus(boolean changed) {
                syncOrderList();
            }

            @Override
            public void onVersionReceived(String version) {
                checkForUpdate(version);
            }

            @Override
            public void onLoginComplete(QuoteKey result) {
                if (result.success) {
                    // subscribeSymbols writes subscribedLogin, so a socket already subscribed for
                    // this login is kept.
                    if (!subscribedLogin.equals(LoginPrefs.getLogin(Main2Activity.this))) {
                        refreshConnection();
                    }
                    sendWearMessage("/forexSymbols", PrefStore.getSymbolsList(Main2Activity.this));
                    if (tradeFragment != null) {
                        tradeFragment.loadAccount("", Main2Activity.this);
                    }
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // reopen the screen that was shown before the app update restart
                            if (PrefStore.getRestoreState(Main2Activity.this)) {
                                PrefStore.setRestoreState(Main2Activity.this, false);
                                // Restore states -1 and above 2 go straight to restoreState with
                                // no quote; 0 needs only the quote, while 1 and 2 rebuild the open
                                // position from jsExtra.
                                int state = PrefStore.getRestoreStateInt(Main2Activity.this);
                                if (state != -1 && state <= 2) {
                                    long ticket = PrefStore.getRestoreOrder(Main2Activity.this);
                                    String symbol = PrefStore.getRestoreKey(Main2Activity.this);
                                    app.nscript.forex.TradeRecord quote = symbolMap.get(symbol);
                                    if (state != 0) {
                                        String jsExtra = readJsExtra("jsExtra");
                                        try {
                                            JSONArray orders = new JSONObject(jsExtra).getJSONArray("open_orders")
                                                    .getJSONObject(0).getJSONArray("Orders1");
                                            JSONObject object = new JSONObject();
                                            // An unmatched ticket leaves the empty object, whose
                                            // getLong throws; the error is printed and nothing is
                                            // restored.
                                            for (int i = 1; i < orders.length(); i++) {
                                                if (orders.getJSONObject(i).getLong("ID") == ticket) {
                                                    object = orders.getJSONObject(i);
                                                    break;
                                                }
                                            }
                                            TradeRecord record = new TradeRecord(object.getLong("DO"), object.getLong("DC"),
                                                    object.getString("S"), object.getString("SL"),
                                                    object.getString("TP"), object.getString("SW"),
                                                    object.getString("TX"), object.getString("CH"),
                                                    object.getLong("ID"), object.getString("P"), object.getString("CP"),
                                                    object.getDouble("PT"),
                                                    String.format(Locale.ENGLISH, "%.2f", Double.valueOf(object.getDouble("L"))),
                                                    object.getString("T"), quote);
                                            restoreState(quote, record, state, symbol);
                                            return;
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        restoreState(quote, null, state, symbol);
                                    }
                                } else {
                                    restoreState(null, null, state, "");
                                }
                            }
                        }
                    });
                } else if (new AccountDatabase(Main2Activity.this).getAccountCount() >= 1) {
                    // Failed login with saved accounts reconnects and opens the account list
                    // instead of the login form.
                    refreshConnection();
                    getSupportFragmentManager().beginTransaction().replace(R.id.container, AccountFragment2.newInstance(1)).commit();
                } else {
                    resetToLogin();
                }
            }
        });
        // The tag carries the current requestToken.
        loginManager.setTag("" + requestToken);
        loginManager.loginSaved();
    }

    /**
     * Replaces the screen for tab: 0 quotes, 1 chart (container2 on tablets), 2 trades (container3
     * on tablets, mode 1), 3 to 6 trades in mode 0, news, settings and about, and 700 the order
     * screen added to the back stack. Before any tab was shown, a logged-out user gets the login
     * screen instead.
     */
    @Override
    public void showFragment(int tab) {
        try {
            if (this.currentTab == -999 & !LoginPrefs.isLoggedIn(this)) {
                showLoginScreen();
                return;
            }

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

            this.currentTab = tab;

            boolean tablet = isTablet;
            // Phones drop the list adapter because the quotes fragment is rebuilt; tablets keep
            // theirs across other panes.
            if (!tablet) symbolListAdapter = null;

            if (tab != 700) {
                switch (tab) {
                    case 0: {
                        QuoteListFragment fragment = QuoteListFragment.newInstance(tab + 1);
                        marketWatchFragment = fragment;
                        currentFragment = fragment;
                        ft.replace(R.id.container, fragment).commit();
                        break;
                    }
                    case 1: {
                        navDrawer.currentPosition = tab;
                        CandleChartFragment fragment = CandleChartFragment.newInstance(tab + 1);
                        candleChartFragment = fragment;
                        currentFragment = fragment;
                        (isTablet ? ft.replace(R.id.container2, fragment) : ft.replace(R.id.container, fragment)).commit();
                        break;
                    }
                    case 2: {
                        (tablet ? ft.replace(R.id.container3, tradeFragment = TradeFragment.newInstance(tab + 1, 1))
                                : ft.replace(R.id.container, tradeFragment = TradeFragment.newInstance(tab + 1, 0))).commit();
                        currentFragment = tradeFragment;
                        break;
                    }
                    case 3: {
                        TradeFragment fragment = TradeFragment.newInstance(tab + 1, 0);
                        tradeFragment = fragment;
                        currentFragment = fragment;
                        ft.replace(R.id.container, fragment).commit();
                        break;
                    }
                    case 4: {
                        NewsFragment fragment = NewsFragment.newInstance(tab + 1);
                        newsFragment = fragment;
                        currentFragment = fragment;
                        ft.replace(R.id.container, fragment).commit();
                        break;
                    }
                    case 5: {
                        SettingsFragment fragment = SettingsFragment.newInstance(tab + 1);
                        settingsFragment = fragment;
                        currentFragment = fragment;
                        ft.replace(R.id.container, fragment).commit();
                        break;
                    }
                    case 6: {
                        AboutFragment fragment = AboutFragment.newInstance(tab + 1);
                        aboutFragment = fragment;
                        currentFragment = fragment;
                        ft.replace(R.id.container, fragment).commit();
                        break;
                    }
                    default:
                        break;
                }
            } else {
                OrderFragment fragment = OrderFragment.newInstance(tab + 1);
                orderFragment = fragment;
                currentFragment = fragment;
                ft.replace(R.id.container, fragment).addToBackStack("order_frag").commit();
            }
            // The title index is tab plus one, matching the cases in setTitleForTab.
            setTitleForTab(tab + 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unregisters replyMessenger when the service is still reachable, then unbinds; an unregister
     * failure is ignored so unbinding still happens.
     */
    void unbindWearService() {
        if (isServiceBound) {
            if (serviceMessenger != null) {
                try {
                    Message message = Message.obtain(null, msgUnregister);
                    message.replyTo = replyMessenger;
                    serviceMessenger.send(message);
                } catch (RemoteException e) {}
            }
            unbindService(serviceConnection);
            isServiceBound = false;
            Logger.info("Main2Activity", "Unbinding.");
        }
    }

    /**
     * Logged-in tablets remove the fragments in all three containers first; then the login is
     * cleared, the menu rebuilt, side panes made visible and the login screen shown.
     */
    public void resetToLogin() {
        if (LoginPrefs.isLoggedIn(this)) {
            if (isTablet) {
                getSupportFragmentManager().beginTransaction().remove(getSupportFragmentManager().findFragmentById(R.id.container)).commit();
                getSupportFragmentManager().beginTransaction().remove(getSupportFragmentManager().findFragmentById(R.id.container2)).commit();
                getSupportFragmentManager().beginTransaction().remove(getSupportFragmentManager().findFragmentById(R.id.container3)).commit();
            }

            LoginPrefs.clear(this);
            invalidateOptionsMenu();

            // -99 instead of -999, so later showFragment calls do not take the first-visit login
            // branch.
            currentTab = -99;
            showSideContainers();
        }
        showLoginScreen();
    }

    /**
     * Hides the error view, re-logs in only when no login has been requested yet, and marks the
     * network ready for later onResume reloads.
     */
    @Override
    public void onNetworkAvailable() {
        hideNoConnection();
        if (!loginRequested && LoginPrefs.isLoggedIn(this)) {
            reloadAccount();
        }
        networkReady = true;
    }

    /**
     * Lets the user pick a from and to date for trade history; OK stores them as an
     * "&FROM=...&TO=..." query fragment in "yyyy.MM.dd HH:mm:ss" form and asks the trade fragment
     * to refresh.
     */
    public void showDatePickerDialog(final Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.datetimepicker_double);

        if (!isTablet)
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        dialog.setTitle(getString(R.string.expiration));

        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        fromDate = new GregorianCalendar(year, month, day, 0, 0, 0);
        toDate = new GregorianCalendar(year, month, day, 11, 59, 59);

        DatePicker fromDatePicker = (DatePicker) dialog.findViewById(R.id.datePicker1);
        DatePicker toDatePicker = (DatePicker) dialog.findViewById(R.id.datePicker2);
        fromDatePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker datePicker, int year, int month, int day) {
                // A changed date resets the time to midnight of the picked day, for both pickers.
                fromDate = new GregorianCalendar(year, month, day);
            }
        });
        toDatePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker datePicker, int year, int month, int day) {
                toDate = new GregorianCalendar(year, month, day);
            }
        });

        Button cancel = (Button) dialog.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Button ok = (Button) dialog.findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.debug("Main2Activity", "= " + fromDate + " " + toDate + " " + fromDate.getTimeInMillis() / 1000L
                        + " " + toDate.getTimeInMillis() / 1000L);
                LoginPrefs.setTimeTradeCustom(context,
                        "&FROM=" + formatter.formatTimestamp(fromDate.getTimeInMillis() / 1000L, "yyyy.MM.dd HH:mm:ss")
                        + "&TO=" + formatter.formatTimestamp(toDate.getTimeInMillis() / 1000L, "yyyy.MM.dd HH:mm:ss"));
                dialog.dismiss();
                tradeFragment.refreshFromActivity();
            }
        });

        dialog.show();
    }

    /**
     * Splits on delimiter into exactly size slots, unused slots null: ("EURUSD:1.1,1.2", ":", 2)
     * gives ["EURUSD", "1.1,1.2"]. More than size pieces throws ArrayIndexOutOfBoundsException,
     * and start moves one past each match, so the delimiter must be one character.
     */
    String[] getSplited(String string, String delimiter, int size) {
        String[] result = new String[size];

        int start = 0, pos = 0, end;
        while ((end = string.indexOf(delimiter, start)) >= 0) {
            result[pos++] = string.substring(start, end);
            start = end + 1;
        }
        // An empty string leaves every slot null.
        if (!string.isEmpty()) result[pos] = string.substring(start);

        return result;
    }

    @Override
    public void onNetworkUnavailable() {
        showNoConnection(getString(R.string.internte_error));
    }

    /**
     * Written from fragments on the UI thread and read by the socket thread through the volatile
     * field.
     */
    public void setTabState(int tabState) {
        this.tabState = tabState;
    }

    /**
     * Frames messages: a trimmed message starting with "(" or "<" replaces the pending buffer and
     * handles its first complete frame, keeping the rest; anything else is appended to the pending
     * buffer. Only one complete frame is handled per call, and a blank message makes charAt(0)
     * throw.
     */
    public void parseSocketBuffer(String message) {
        StringBuilder message_buffer_holder = new StringBuilder(message.trim());

        char firstChar = message_buffer_holder.charAt(0);
        int bufferlen = message_buffer_holder.length();
        int split_at;
        String line;

        // "UpdateType" counts only after the first character; the restart flow runs in addition to
        // normal parsing.
        if (message_buffer_holder.indexOf("UpdateType") > 0) handleAppUpdate(message);

        // Example: "(EURUSD:...)(GBP" handles the EURUSD quote and keeps "(GBP"; a following
        // "USD:...)" is appended, giving "(GBPUSD:...)".
        if (firstChar == '(') {
            split_at = message_buffer_holder.indexOf(")");
            if (split_at == -1) {
                messageBuffer = new StringBuilder(message_buffer_holder);
            } else {
                line = message_buffer_holder.substring(0, split_at + 1);
                handleQuoteMessage(line);
                if (split_at + 1 < bufferlen) {
                    messageBuffer = new StringBuilder(message_buffer_holder.substring(split_at + 1));
                } else {
                    messageBuffer = new StringBuilder();
                }
            }
        } else if (firstChar == '<') {
            split_at = message_buffer_holder.indexOf(">");
            if (split_at == -1) {
                messageBuffer = new StringBuilder(message_buffer_holder);
            } else {
                line = message_buffer_holder.substring(0, split_at + 1);
                mergeTradeUpdates(line);
                if (split_at + 1 < bufferlen) {
                    messageBuffer = new StringBuilder(message_buffer_holder.substring(split_at + 1));
                } else {
                    messageBuffer = new StringBuilder();
                }
            }
        } else {
            // continuation of a message that was split across frames
            messageBuffer.append(message_buffer_holder);
            // After appending, the buffer's own first character decides the frame type; a buffer
            // still without a closing mark waits for more data.
            char bufferFirstChar = messageBuffer.charAt(0);

            if (bufferFirstChar == '(') {
                split_at = messageBuffer.indexOf(")");
                if (split_at == -1) {
                    return;
                }
                line = messageBuffer.substring(0, split_at + 1);
                handleQuoteMessage(line);
                if (split_at + 1 < messageBuffer.length()) {
                    messageBuffer = new StringBuilder(messageBuffer.substring(split_at + 1));
                } else {
                    messageBuffer = new StringBuilder();
                }
            } else if (bufferFirstChar == '<') {
                split_at = messageBuffer.indexOf(">");
                if (split_at == -1) {
                    return;
                }
                line = messageBuffer.substring(0, split_at + 1);
                mergeTradeUpdates(line);
                if (split_at + 1 < messageBuffer.length()) {
                    messageBuffer = new StringBuilder(messageBuffer.substring(split_at + 1));
                } else {
                    messageBuffer = new StringBuilder();
                }
            }
        }
    }

    public Context getAppContext() {
        return context;
    }

    public void showSideContainers() {
        if (isTablet) {
            FrameLayout container2 = (FrameLayout) findViewById(R.id.container2);
            FrameLayout container3 = (FrameLayout) findViewById(R.id.container3);

            container2.setVisibility(View.VISIBLE);
            container3.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns null when the converted account JSON does not parse.
     */
    public JSONObject getJsExtraJson() {
        try {
            return new JSONObject(readJsExtra("JSACNT_JSEXTRA_CONVERTED"));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void unlockDrawer() {
        navDrawer.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    /**
     * Moves accounts stored in LoginPrefs as a JSON array into the database the first time the
     * database is empty, clearing the pref afterwards, then reads column key for the current
     * login, password, type and license.
     */
    public String readJsExtra(String key) {
        AccountDatabase database = new AccountDatabase(this);
        if (database.isAccountsEmpty(this)) {
            try {
                JSONArray array = new JSONArray(LoginPrefs.getAccountDetails(context));
                for (int i = 0; i < array.length(); i++) {
                    JSONObject account = array.getJSONObject(i);
                    // The license column is filled only in licensed broker apps, otherwise stored
                    // as an empty string.
                    database.insertAccount(account.getString("user"), account.getString("pswd"),
                            account.getString("acntType"), account.getString("jsExtra"),
                            account.getString("JSACNT_JSEXTRA_CONVERTED"),
                            usesBrokerLicense ? account.getString("LICESENSE_DETAIL") : "");
                }
                LoginPrefs.setAccountDetails(context, "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        String value = database.queryColumn(this, LoginPrefs.getLogin(context), LoginPrefs.getLoginPasswd(context),
                LoginPrefs.getAccntType(context), LoginPrefs.getLoginLicense(context), key);
        database.close();
        return value;
    }

    /**
     * Feeds the latest quote for the chosen order symbol to the order screen, on the order screen
     * or on tablets; pendingItem stays set when the fragment could not take it.
     */
    void updatePendingItem() {
        if (tabState == 700 || isTablet) {
            app.nscript.forex.TradeRecord quote = symbolMap.get(PrefStore.getCurrencyType(context));
            pendingItem = quote;
            if (quote != null) {
                try {
                    orderFragment.updateQuote(quote, false);
                    pendingItem = null;
                } catch (Exception e) {}
            }
        }
    }

    void onCurrentSymbolQuote() {
        updatePendingItem();
    }

    public void hideNoConnection() {
        noConnectionView.setVisibility(View.GONE);
    }

    /**
     * Runs on the socket thread. On phones away from the trade tab it recomputes open-order
     * profits for the watch; otherwise it passes the quote to the trade fragment.
     */
    void onQuoteUpdated(String symbol, app.nscript.forex.TradeRecord quote) {
        if (tabState != tabTrade && !isTablet) {
            try {
                // openOrders is locked while its profits are written: syncOrderList refills it on
                // the UI thread.
                synchronized (openOrders) {
                    updateOrderProfit(quote);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        try {
            TradeFragment fragment = this.tradeFragment;
            if (fragment != null) {
                fragment.updateProfit(quote);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks in order: leave order selection mode, let the system handle the account screen,
     * restore the drawer, block Back while the placement screen is shown, then pop, finish, return
     * to main, or show quotes.
     */
    @Override
    public void onBackPressed() {
        Logger.debug("onback", "pressed= " + AccountDetailsFragment.isActive + " " + currentTab);
        try {
            TradeFragment fragment = this.tradeFragment;
            if (fragment != null && fragment.ordersView.isSelectMode()) {
                this.tradeFragment.exitSelectMode(false);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // While AccountFragment is active the default Back runs, with no drawer or screen changes.
        if (AccountFragment.isActive) {
            super.onBackPressed();
            return;
        }
        if (!getSupportActionBar().isShowing()) {
            getSupportActionBar().hide();
            unlockDrawer();
            hideKeyboard(this);
        }
        if (OrderPlaceFragment.isActive && getSupportFragmentManager().findFragmentByTag("orderPlace") != null) {
            Logger.debug("onback", "pressed= " + AccountDetailsFragment.isActive + " " + currentTab);
            return;
        }
        boolean subScreenOpen = AccountDetailsFragment.isActive;
        // No main tab shown yet: pop a back-stack entry if any, otherwise finish.
        if (!subScreenOpen && currentTab == -999) {
            Logger.debug("onback", "1");
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                Logger.debug("onback", "1-1");
                getSupportFragmentManager().popBackStack();
            } else {
                Logger.debug("onback", "1-2");
                finish();
            }
        } else if (subScreenOpen) {
            Logger.debug("onback", "2");
            returnToMain();
        } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            Logger.debug("onback", "3");
            getSupportFragmentManager().popBackStack();
            unlockDrawer();
            navDrawer.drawerToggle.setDrawerIndicatorEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } else if (navDrawer.currentPosition >= 0) {
            super.onBackPressed();
            Logger.debug("onback", "4");
        } else {
            Logger.debug("onback", "5");
            getSupportActionBar().show();
            navDrawer.currentPosition = 0;
            showFragment(0);
            invalidateOptionsMenu();
        }
    }

    /**
     * Builds the screen and connection in order: flags from the package name, version, saved
     * display settings, Tokenizer handlers, orientation and tablet mode, locale, layout, network
     * receiver, tabs, broker info, drawer, status dialog, socket for a saved login, then the
     * heartbeat.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        context = this;
        String packageName = appPackage = getPackageName();
        isActive = true;
        // Package name checks choose licensed-broker mode and the crypto theme; these static flags
        // steer URLs, icons and colors everywhere in the class.
        isBrokerA = packageName.contains("broker-a.example");
        isBrokerB = appPackage.contains("broker-b.example");
        isBrokerC = appPackage.contains("broker-c.example");
        usesBrokerLicense = appPackage.contains("broker-d.example") || isBrokerA || isBrokerC || isBrokerB
                || appPackage.equals("broker-e.example");
        if (appPackage.equals("broker-f.example") || appPackage.equals("broker-g.example")
                || appPackage.equals("broker-c.example") || appPackage.equals("broker-h.example")
                || appPackage.equals("broker-i.example") || appPackage.equals("broker-j.example")
                || appPackage.equals("broker-k.example") || appPackage.equals("broker-l.example")
                || appPackage.equals("broker-m.example")) {
            isCryptoTheme = true;
        }
        try {
            appVersion = getPackageManager().getPackageInfo(appPackage, 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Empty saved display settings give an empty JSON object; invalid JSON is printed and
        // leaves settingsJson null.
        try {
            String settings = PrefStore.getDisplaySymbols(context);
            if (settings.isEmpty()) {
                settingsJson = new JSONObject();
            } else {
                Logger.trace("Main2Activity", "xx= " + settings);
                settingsJson = new JSONObject(settings);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mainActivity = this;
        (tokenizer = new Tokenizer()).setSecondHandler(this);
        tokenizer.setThirdHandler(this);
        tokenizer.setFirstHandler(this);
        // Orientation is locked from a resource, so the same flag that fixes portrait or landscape
        // also decides isTablet.
        if (getResources().getBoolean(R.bool.potrait)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            isTablet = false;
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            isTablet = true;
        }
        applyLocale();
        setContentView(R.layout.activity_main);
        LoginPrefs.setOrientationSplash(this, false);
        (networkReceiver = new NetworkReceiver()).addListener(this);
        // Connectivity broadcasts call back into onNetworkAvailable or onNetworkUnavailable;
        // onDestroy unregisters this receiver.
        registerReceiver(networkReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        tradeContainer = (FrameLayout) findViewById(R.id.container3);
        currentSymbol = PrefStore.getCurrencyType(context);
        setSupportActionBar(toolbar = (Toolbar) findViewById(R.id.toolbar));
        if (isTablet) {
            drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
            chartHolder = new PanController(tradeContainer);
            (tabletToolbar = (Toolbar) findViewById(R.id.toolbar1)).inflateMenu(R.menu.main);
            tabletToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    NavigationDrawerFragment drawer = Main2Activity.this.navDrawer;
                    drawer.currentPosition = 1;
                    drawer.onOptionsItemSelected(item);
                    return true;
                }
            });
        }
        closeSocket = false;
        Thread.currentThread().setName("UI");
        loadingDialog = new LoadingDialog(context);
        quotesTab = (ImageView) findViewById(R.id.tb_quotes);
        candleTab = (ImageView) findViewById(R.id.tb_candle);
        tradeTab = (ImageView) findViewById(R.id.tb_trade);
        historyTab = (ImageView) findViewById(R.id.tb_history);
        newsTab = (ImageView) findViewById(R.id.tb_news);
        tabContainer = (LinearLayout) findViewById(R.id.tb_container);
        retryButton = (TextView) findViewById(R.id.retry);
        errorMsg = (TextView) findViewById(R.id.errorMsg);
        noConnectionView = findViewById(R.id.no_connection);
        // The phone array holds five tabs; tablets copy them into a seven-slot array with settings
        // and about, mark quotes as selected, and attach the toolbar listener instead.
        ImageView[] tabs = new ImageView[5];
        tabButtons = tabs;
        ImageView quotes = tabs[0] = quotesTab;
        ImageView candle = tabs[1] = candleTab;
        ImageView trade = tabs[2] = tradeTab;
        ImageView history = tabs[3] = historyTab;
        ImageView news = tabs[4] = newsTab;
        if (isTablet) {
            ImageView[] tabletTabs = new ImageView[7];
            tabButtons = tabletTabs;
            tabletTabs[0] = quotes;
            tabletTabs[1] = candle;
            tabletTabs[2] = trade;
            tabletTabs[3] = history;
            tabletTabs[4] = news;
            tabletTabs[5] = (ImageView) findViewById(R.id.tb_settings);
            tabButtons[6] = (ImageView) findViewById(R.id.tb_about);
            toolbar.setNavigationIcon(null);
            quotesTab.setTag(new Integer(1));
            selectedTab = quotesTab;
            new ToolbarTabListener(tabButtons);
        } else {
            new BottomTabListener(tabs);
        }
        // A "Broker" extra, split on "<>", supplies broker details when the activity is opened
        // from login in licensed mode.
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("Login")) {
            fromLogin = extras.getBoolean("Login");
            if (usesBrokerLicense && extras.containsKey("Broker")) {
                brokerInfo = new AccountInfo(extras.getString("Broker").split("<>"));
            }
        }
        // Without an extra, licensed apps read the stored license; an empty one clears the login,
        // so the user must sign in again.
        if (brokerInfo == null && usesBrokerLicense) {
            try {
                String license = readJsExtra("LICESENSE_DETAIL");
                if (license.isEmpty()) {
                    LoginPrefs.clear(this);
                } else {
                    brokerInfo = new AccountInfo(license.split("<>"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        navDrawer = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        title = getTitle();
        navDrawer.setUp(R.id.drawerLayout, (DrawerLayout) findViewById(R.id.drawer_layout));
        ActionBar actionBar = getSupportActionBar();
        if (!isCryptoTheme) {
            actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.app_blue)));
        }
        entries = new ArrayList<>();
        symbolCount = (symbolNames = new ArrayList<>()).size();
        // Non-cancelable status dialog later closed by onOpen once the socket connects.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getString(R.string.status));
        builder.setMessage(getString(R.string.msg_conf_server));
        builder.setCancelable(false);
        statusDialog = builder.create();
        // A stored login connects right away; the heartbeat below starts either way.
        if (!LoginPrefs.getLogin(context).isEmpty()) {
            loginId = Integer.parseInt(LoginPrefs.getAccntType(context));
            refreshConnection();
        }
        findViewById(R.id.account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Main2Activity.this.getSupportFragmentManager().beginTransaction().replace(R.id.container, AccountFragment2.newInstance(2)).commit();
                NavigationDrawerFragment drawer = Main2Activity.this.navDrawer;
                drawer.drawerLayout.closeDrawer(drawer.drawerContainer);
            }
        });
        if (isTablet) {
            lockDrawer();
            toolbar.setNavigationIcon(null);
        }
        setupWearable();
        if (isCryptoTheme) {
            ViewThemer.applyScreenTheme(this, "Main2Activity", null);
        }
        startHeartbeat();
    }

    /**
     * Shows the deferred tablet new-account dialog once, then inflates the main menu and title
     * unless the drawer is open.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Logger.trace("Main2Activity", "mainactivity");
        try {
            DialogFragment dialog = this.newAccountDialog;
            if (dialog != null && pendingNewAccountDialog) {
                dialog.show(getSupportFragmentManager(), getString(R.string.newacc));
                this.newAccountDialog.setCancelable(false);
                pendingNewAccountDialog = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (!navDrawer.isDrawerOpen()) {
                getMenuInflater().inflate(R.menu.main, menu);
                applyActionBarTitle();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Tears down in order: flags, network receiver, closeSocket, bind receiver and socket,
     * dialogs, watch disconnect, service unbind.
     */
    @Override
    protected void onDestroy() {
        isActive = false;
        isSending = false;
        networkReceiver.removeListener(this);
        unregisterReceiver(networkReceiver);
        fromLogin = false;
        webViewLoaded = false;
        // Set before the socket client is touched, so that onClose does not call connectSocket
        // again for a destroyed activity. It also ends the heartbeat loop.
        closeSocket = true;
        try {
            unregisterReceiver(bindReceiver);
            WebSocketClient client = this.socketClient;
            if (client != null) {
                client.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Dialogs are dismissed only when showing; a dialog that is not showing keeps its
        // reference.
        if (loadingDialog != null && loadingDialog.dialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        if (statusDialog != null && statusDialog.isShowing()) {
            statusDialog.dismiss();
            statusDialog = null;
        }
        // The watch is told of the disconnect before the Google API client is disconnected.
        if (googleApiClient != null) {
            try {
                sendWearMessage("/forexDisconnect", "");
                googleApiClient.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        unbindWearService();
        super.onDestroy();
    }

    /**
     * Menu actions: add_type opens the symbol picker at drawer position -1, edit_type the symbol
     * editor at -2, add_extra_acnt opens the account screen on phones or a cancelable dialog on
     * tablets and then falls through to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        FragmentTransaction ft;
        Fragment fragment;
        if (itemId == R.id.action_add_type) {
            navDrawer.currentPosition = -1;
            invalidateOptionsMenu();
            ft = getSupportFragmentManager().beginTransaction();
            fragment = new SymbolTabFragment();
        } else {
            if (itemId == R.id.action_add_extra_acnt) {
                if (!isTablet) {
                    FragmentTransaction accountTransaction = getSupportFragmentManager().beginTransaction();
                    accountTransaction.addToBackStack("Account");
                    accountTransaction.replace(R.id.container, AccountFragment.newInstance(1)).commit();
                } else {
                    (newAccountDialog = new LoginDialog().configure(this, getString(R.string.newacc)))
                            .show(getSupportFragmentManager(), getString(R.string.newacc));
                    newAccountDialog.setCancelable(true);
                }
            }
            // With the drawer toggle hidden, Home acts as Back.
            if (itemId == android.R.id.home & !navDrawer.drawerToggle.isDrawerIndicatorEnabled()) {
                onBackPressed();
                return true;
            }
            if (itemId != R.id.action_edit_type) {
                return super.onOptionsItemSelected(item);
            }
            navDrawer.currentPosition = -2;
            invalidateOptionsMenu();
            ft = getSupportFragmentManager().beginTransaction();
            fragment = new SymbolListFragment();
        }
        ft.replace(R.id.container, fragment).commit();
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPaused = true;
    }

    /**
     * While in picture-in-picture the trade summary is hidden and tradeListReceiver is registered,
     * not exported; leaving it unregisters the receiver and shows the summary again on drawer
     * position 2.
     */
    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration configuration) {
        if (isInPictureInPictureMode) {
            tradeFragment.hideSummary();
            registerReceiver(tradeListReceiver, new IntentFilter("edit_tradeList"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            unregisterReceiver(tradeListReceiver);
            try {
                if (navDrawer.currentPosition == 2) {
                    tradeFragment.showSummary();
                }
            } catch (Exception e) {}
        }
    }

    /**
     * A logged-in resume with the network ready clears requestToken and silently logs in again,
     * then refreshes the drawer header.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (LoginPrefs.isLoggedIn(this) && networkReady) {
            requestToken = "";
            reloadAccount();
        }
        isPaused = false;
        updateLoginInfo();
    }

    /**
     * The bind broadcast receiver is registered here and unregistered in onDestroy.
     */
    @Override
    protected void onStart() {
        super.onStart();
        GoogleApiClient client = this.googleApiClient;
        if (client != null) {
            client.connect();
        }
        onServiceRefresh();
        registerReceiver(bindReceiver, new IntentFilter("app.forex.com.my_bind_service"));
    }

    public void hideNavIcon() {
        if (isTablet) {
            toolbar.setNavigationIcon(null);
        }
    }

    /**
     * Refreshes the account currency first, even offline, so quote filtering works, then logs in
     * silently with saved credentials. The listener reloads the trade screen, rebuilds the watch
     * order list, and on failure shows saved accounts or the login screen.
     */
    public void reloadAccount() {
        try {
            currency = new JSONObject(readJsExtra("JSACNT_JSEXTRA_CONVERTED")).getJSONObject("user_info")
                    .getString("CURRENCY").trim();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Offline calls stop here with no login attempt; onNetworkAvailable calls this again once
        // the network returns.
        if (!networkReady) {
            return;
        }
        loginRequested = true;
        LoginManager loginManager = new LoginManager(mainActivity, new LoginManager.LoginListener() {
            @Override
            public void onLoginStatus(boolean changed) {
                if (changed) {
                    if (tradeFragment != null) {
                        tradeFragment.loadAccount("", Main2Activity.this);
                    }
                }
                syncOrderList();
                OrderPlaceFragment.isNavigated = false;
            }

            @Override
            public void onVersionReceived(String version) {
                checkForUpdate(version);
            }

            @Override
            public void onLoginComplete(QuoteKey result) {
                OrderPlaceFragment.isNavigated = false;
                if (result.success) {
                    if (tradeFragment != null) {
                        tradeFragment.loadAccount("", Main2Activity.this);
                    }
                } else if (new AccountDatabase(Main2Activity.this).getAccountCount() >= 1) {
                    refreshConnection();
                    getSupportFragmentManager().beginTransaction().replace(R.id.container, AccountFragment2.newInstance(1)).commit();
                } else {
                    resetToLogin();
                }
            }
        });
        // The current requestToken becomes the LoginManager tag, and progress is turned off so the
        // reload runs silently.
        loginManager.setTag("" + requestToken);
        loginManager.setShowProgress(false);
        loginManager.loginSaved();
    }

    /**
     * Hides the soft keyboard only when it is accepting text and a view has focus.
     */
    public void hideKeyboard(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        if (imm.isAcceptingText()) {
            View view = ((Activity) context).getCurrentFocus();
            if (view == null) {
                return;
            }
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Runs on the UI thread because WebView calls must; frames go to the page only after
     * startSending and while chart scripts are allowed.
     */
    void pushMessageToWeb(final String safemsg) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (webView != null && !chartBlocked && isSending) {
                    // Apostrophes are removed because the frame is embedded in a single-quoted
                    // JavaScript string.
                    String script = "javascript:(function(){onMessage('" + removeSubstring(safemsg, "'") + "')})()";
                    runJs(script);
                }
            }
        });
    }

    /**
     * Creates and loads the chart page once per webViewLoaded cycle, with JavaScript, DOM storage,
     * cookies and no cache, and exposes JsBridge as "Android". When loading finishes, the page
     * first gets the account data and then the chart setup.
     */
    public void createWebView() {
        if (webViewLoaded) {
            return;
        }
        // A Resources.NotFoundException from the activity context makes it retry with the
        // application context.
        try {
            webView = new WebView(this);
        } catch (Resources.NotFoundException e) {
            webView = new WebView(getApplicationContext());
        }

        webView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        webView.getSettings().setAllowFileAccessFromFileURLs(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.addJavascriptInterface(new JsBridge(this), "Android");
        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        CookieManager.getInstance().setAcceptCookie(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= Build.VERSION_CODES.KITKAT) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        if (sdk >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging of the WebView is turned on only for debuggable builds.
            WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }

        pendingUserData = true;
        chartBlocked = false;
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                try {
                    Logger.debug("webview*", "= " + url);
                    // Only the chart page URL triggers setup, and pendingUserData makes it happen
                    // once per load.
                    if (webView != null && url.equals("file:///android_asset/check/mobile.html")) {
                        if (pendingUserData) {
                            pendingUserData = false;
                            String script = "javascript:setud('"
                                    + removeSubstring(readJsExtra("jsExtra"), "'").replace("\"\"", "\\\"\"") + "')";
                            runJs(script);
                            initTradingView();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            @TargetApi(Build.VERSION_CODES.N)
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning false lets the WebView load every navigation itself.
                return false;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        });
        if (!webViewLoaded) {
            webViewLoaded = true;
            webView.loadUrl("file:///android_asset/check/mobile.html");
        }
    }

    public void setupWearable() {}

    /**
     * Allows ordering only when investorpassword and readonly are 0 and the symbol's
     * order_symbol_enable is 1; any missing key returns false.
     */
    public boolean canOrderSymbol(String symName) {
        int investor;
        int readonly;
        int orderSymbolEnabled;
        try {
            JSONObject object = new JSONObject(readJsExtra("JSACNT_JSEXTRA_CONVERTED"));
            investor = object.getJSONObject("user_info").getInt("investorpassword");
            readonly = object.getJSONObject("user_info").getInt("readonly");
            orderSymbolEnabled = object.getJSONObject(symName).getInt("order_symbol_enable");
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        return investor == 0 && readonly == 0 && orderSymbolEnabled == 1;
    }

    /**
     * Calendar numbers days from Sunday = 1 to Saturday = 7, in the default time zone.
     */
    public int getDayOfWeek() {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        return cal.get(Calendar.DAY_OF_WEEK);
    }

    /**
     * The candle type indexes TerminalConfig.timeframeCodes, and the action bar title becomes the
     * symbol. The script is returned even when it was not run.
     */
    @SuppressLint("RestrictedApi")
    public String setCurrentSymbol() {
        Context context = getApplicationContext();
        String interval = TerminalConfig.timeframeCodes[PrefStore.getCandleType(context)];
        String symbol = PrefStore.getCurrencyType(context);
        String url = "javascript:widget.setSymbol(\"" + symbol + "\", '" + interval + "');";

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(symbol);
            actionBar.invalidateOptionsMenu();
        }
        if (webView != null && !chartBlocked) {
            runJs(url);
        }
        return url;
    }

    /**
     * Starts the chart for the saved symbol and candle type with initiatetv; the script is
     * returned even when it was not run.
     */
    public String initTradingView() {
        Context context = getApplicationContext();
        String interval = TerminalConfig.timeframeCodes[PrefStore.getCandleType(context)];
        String url = "javascript:initiatetv(\"" + PrefStore.getCurrencyType(context) + "\",\"" + interval + "\")";
        if (webView != null && !chartBlocked) {
            runJs(url);
        }
        return url;
    }

    /**
     * Called 200 ms after the page calls startSending: runs DI, then replays saved indicator
     * scripts on the UI thread.
     */
    public void sendSymbolsToWeb() {
        if (webView != null) {
            final String chartInit = PrefStore.getChartInit(context);
            callDi();
            if (!chartInit.isEmpty()) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        runJs(chartInit);
                    }
                });
            }
            PrefStore.setDisplaySymbolsCount(context, "symbols");
        }
    }

    public void callDi() {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                runJs("javascript:DI();");
            }
        });
    }

    /**
     * Runs a javascript: URL in the WebView; scripts longer than 120 characters are printed to
     * stdout. webView must already exist.
     */
    public void runJs(String str) {
        if (str.length() > 120)
            System.out.println("Watch-> " + str);

        webView.loadUrl(str);
    }

    /**
     * Handles service replies on the main looper: 1 ends service mode, 4 starts it and sends
     * symbols or a no-login reply, 5 ends the wear login, 6 returns lot limits for a symbol, 7
     * places an order, 8 turns on trade sync and sends orders.
     */
    class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            System.out.println("forex " + message.what);
            switch (message.what) {
                case 0:
                case 3:
                case 9:
                    break;
                case 1:
                    wearServiceActive = false;
                    break;
                // isLoggingIn is set before the login check, so the quote stream is allowed even
                // when the reply is "/forexNoLogin".
                case 4: {
                    wearServiceActive = true;
                    isLoggingIn = true;
                    System.out.println("AM here111");
                    if (!LoginPrefs.isLoggedIn(Main2Activity.this)) {
                        sendServiceMessage("/forexNoLogin", "no");
                        return;
                    }
                    sendSymbolsToWear();
                    break;
                }
                case 5:
                    isLoggingIn = false;
                    break;
                // Replies with "min<>max<>step<>FREEZE<>CREDIT<>digit" for the symbol; a symbol
                // missing from symbolInfo is printed and gets no reply.
                case 6: {
                    String symbol = new String(message.getData().getString("data"));
                    try {
                        JSONObject jsonObject = Main2Activity.symbolInfo.getJSONObject(symbol);
                        String detail = jsonObject.getDouble("min") + "<>" + jsonObject.getDouble("max") + "<>"
                                + jsonObject.getDouble("step") + "<>" + jsonObject.getInt("FREEZE") + "<>"
                                + jsonObject.getInt("CREDIT") + "<>" + jsonObject.getInt("digit");
                        sendWearMessage("/forexMMS", detail);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                // Splits the watch's order request on "<>" and opens the placement screen;
                // placeOrder needs at least 10 pieces.
                case 7: {
                    String data = new String(message.getData().getString("data"));
                    placeOrder(data.split("<>"));
                    break;
                }
                case 8: {
                    String data = new String(message.getData().getString("data"));
                    System.out.println("forex" + data);
                    isTradeSyncOn = true;
                    sendOrderList();
                    break;
                }
                default:
                    super.handleMessage(message);
                    break;
            }
        }
    }

    /**
     * Bridge exposed to page JavaScript as "Android"; its methods run on a WebView background
     * thread, so UI work goes through uiHandler.
     */
    class JsBridge {

        private Context context;

        public JsBridge(Context context) {
            this.context = context;
        }

        /**
         * Sends the page's text to the socket unchanged.
         */
        @JavascriptInterface
        public void callmylocalfunction(String param) {
            Logger.debug("webview1", "= " + param);
            sendSocketMessage(param);
        }

        /**
         * Lets pushMessageToWeb forward frames, then posts the symbol and indicator setup 200 ms
         * later.
         */
        @JavascriptInterface
        public void startSending() {
            Logger.debug("webview1", "= start sending");
            isSending = true;
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendSymbolsToWeb();
                }
            }, 200L);
        }
    }

    /**
     * Tablet toolbar click handler: closes any overlay, then acts on handleTabToggle's result.
     */
    class ToolbarTabListener implements View.OnClickListener {

        ToolbarTabListener(ImageView[] tabs) {
            for (ImageView tab : tabs) {
                tab.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View view) {
            if (overlayExists) {
                getSupportFragmentManager().popBackStack();
                navDrawer.drawerToggle.setDrawerIndicatorEnabled(true);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
            int toggle = handleTabToggle(view);
            // For a new tab, quotes, news, settings and about clear the back stack and show drawer
            // positions 0, 4, 5 and 6 after restoring the chart pane; the second tab opens the
            // account screen and closes the drawer; any other tab does nothing.
            if (toggle == 1) {
                FragmentManager manager = Main2Activity.this.getSupportFragmentManager();
                int position;
                switch (view.getId()) {
                    case R.id.tb_about:
                        if (!chartHolder.panelEnabled) chartHolder.restoreCandles();
                        manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        position = 6;
                        break;
                    case R.id.tb_candle:
                        if (!chartHolder.panelEnabled) chartHolder.restoreCandles();
                        manager.beginTransaction().replace(R.id.container, AccountFragment2.newInstance(2)).commit();
                        navDrawer.drawerLayout.closeDrawer(navDrawer.drawerContainer);
                        return;
                    case R.id.tb_news:
                        if (!chartHolder.panelEnabled) chartHolder.restoreCandles();
                        manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        position = 4;
                        break;
                    case R.id.tb_quotes:
                        if (!chartHolder.panelEnabled) chartHolder.restoreCandles();
                        manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        position = 0;
                        break;
                    case R.id.tb_settings:
                        if (!chartHolder.panelEnabled) chartHolder.restoreCandles();
                        manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        position = 5;
                        break;
                    default:
                        return;
                }
                Main2Activity.this.navDrawer.currentPosition = position;
                Main2Activity.this.showFragment(position);
                Main2Activity.this.invalidateOptionsMenu();
            } else if (toggle == 2) {
                // Result 2 collapses the chart pane and result 3 restores it.
                Main2Activity.this.chartHolder.collapseCandles();
            } else if (toggle == 3) {
                Main2Activity.this.chartHolder.restoreCandles();
            }
        }
    }

    /**
     * Phone bottom bar handler: a click on a new tab shows drawer positions 0 to 4 for quotes,
     * chart, trade, history and news.
     */
    class BottomTabListener implements View.OnClickListener {

        BottomTabListener(ImageView[] tabs) {
            for (ImageView tab : tabs) {
                tab.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View view) {
            if (overlayExists) {
                getSupportFragmentManager().popBackStack();
                navDrawer.drawerToggle.setDrawerIndicatorEnabled(true);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
            // selectTabView returns false for the already selected tab, so a repeat tap does not
            // rebuild the screen.
            if (selectTabView(view)) {
                switch (view.getId()) {
                    case R.id.tb_candle:
                        Main2Activity.this.navDrawer.currentPosition = 1;
                        Main2Activity.this.showFragment(1);
                        break;
                    case R.id.tb_history:
                        Main2Activity.this.navDrawer.currentPosition = 3;
                        Main2Activity.this.showFragment(3);
                        break;
                    case R.id.tb_news:
                        Main2Activity.this.navDrawer.currentPosition = 4;
                        Main2Activity.this.showFragment(4);
                        break;
                    case R.id.tb_quotes:
                        Main2Activity.this.navDrawer.currentPosition = 0;
                        Main2Activity.this.showFragment(0);
                        break;
                    case R.id.tb_trade:
                        Main2Activity.this.navDrawer.currentPosition = 2;
                        Main2Activity.this.showFragment(2);
                        break;
                    default:
                        return;
                }
                Main2Activity.this.invalidateOptionsMenu();
            }
        }
    }
}
