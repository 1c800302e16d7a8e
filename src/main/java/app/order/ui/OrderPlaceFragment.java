/*
 * Sends one order request to the trading API when its view is created, and shows the server's
 * answer. The request can open a market or pending order, modify an order or close one.
 * sendRequest reads the static orderInfo and command set by newInstance, fills the summary views
 * and builds a pipe-separated KEY=VALUE query, which Volley posts as a form field. Every outcome
 * goes through showResult and then startTimer, whose single task runs half a second later on the
 * handler's thread. After a success reply that task calls finishOrder to leave the screen;
 * otherwise it calls stopTimer. The isCancelled and isConfirmed flags, shared by stopTimer,
 * finishOrder and the ready view's click, decide whether the back stack gets popped.
 */
package app.order.ui;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import app.imctrades.com.R;
import app.nscript.forex.Main2Activity;
import app.nscript.forex.TerminalConfig;
import app.nscript.forex.account.LoginPrefs;
import app.nscript.forex.settings.SettingsPrefs;
import app.nscript.operation.Logger;
import app.nscript.operation.MessageDialog;
import app.analytics.ViewThemer;
import app.trade.TradeRecord;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class OrderPlaceFragment extends Fragment {
    /**
     * Static, so every instance reads whatever the latest newInstance call stored; a second call
     * replaces the values for a fragment still on screen.
     */
    public static OrderInfo orderInfo;
    /**
     * Set true in onCreate and false once stopTimer does its work.
     */
    public static boolean isActive;
    /**
     * Once true, startTimer skips the account reload; nothing in this class sets it back to false.
     */
    public static boolean isNavigated;
    /**
     * Trade command chosen by the caller: 0 buy, 1 sell, 2 buy limit, 3 sell limit, 4 buy stop, 5
     * sell stop, as the labels in sendRequest show. It is also sent as CMD for new orders.
     */
    public static int command;
    TextView buySellView;
    TextView orderCloseView;
    TextView orderIdView;
    TextView startTimeView;
    TextView stopLossView;
    TextView takeProfitView;
    TextView symbolView;
    TextView endTimeView;
    TextView messageView;
    TextView tpOpenView;
    TextView slOpenView;
    TextView slCloseView;
    TextView tpCloseView;
    TextView readyView;
    public Context mainActivity;
    public View rootView;
    Timer timer;
    /**
     * Set by the ready view's click; while it is false, stopTimer and finishOrder pop the back
     * stack.
     */
    boolean isConfirmed = false;
    /**
     * Copied from orderInfo in sendRequest. -99 matches none of the 40, 41 or 42 branches, so
     * until then finishOrder takes its generic path.
     */
    public int orderAction = -99;
    /**
     * Set only by a success reply in showResult; the timer task uses it to choose finishOrder over
     * stopTimer.
     */
    boolean isResponded = false;
    ImageView responseImage;
    ProgressBar progressBar;
    View sltpOpenLayout;
    View slTpLayout;
    /**
     * Working copies of the orderInfo values. sendRequest may replace openPrice with a quote
     * price, and the success callback passes these copies to the listener.
     */
    String volume;
    String stopLoss;
    String takeProfit;
    String openPrice;
    String deviation;
    /**
     * Created with no looper argument, so it posts to the thread that constructed the fragment.
     * The timer task uses it so view work leaves the Timer thread.
     */
    private final Handler handler = new Handler();
    /**
     * Makes stopTimer do its work at most once per fragment.
     */
    boolean isCancelled = false;

    /**
     * Index 0 is played on success, index 1 on error.
     */
    int[] soundIds = {R.raw.sucess, R.raw.error};

    private void bindViews() {
        this.responseImage = (ImageView) this.rootView.findViewById(R.id.imgResponse);
        this.readyView = (TextView) this.rootView.findViewById(R.id.ready);
        this.messageView = (TextView) this.rootView.findViewById(R.id.msg);
        this.orderIdView = (TextView) this.rootView.findViewById(R.id.orderId);
        this.buySellView = (TextView) this.rootView.findViewById(R.id.buySell);
        this.startTimeView = (TextView) this.rootView.findViewById(R.id.st);
        this.symbolView = (TextView) this.rootView.findViewById(R.id.symbol);
        this.endTimeView = (TextView) this.rootView.findViewById(R.id.en);
        this.stopLossView = (TextView) this.rootView.findViewById(R.id.sl);
        this.takeProfitView = (TextView) this.rootView.findViewById(R.id.tp);
        this.slOpenView = (TextView) this.rootView.findViewById(R.id.slOpen);
        this.tpOpenView = (TextView) this.rootView.findViewById(R.id.tpOpen);
        this.slCloseView = (TextView) this.rootView.findViewById(R.id.slClose);
        this.tpCloseView = (TextView) this.rootView.findViewById(R.id.tpClose);
        this.progressBar = (ProgressBar) this.rootView.findViewById(R.id.progressBar);
        this.slTpLayout = this.rootView.findViewById(R.id.slTp);
        this.sltpOpenLayout = this.rootView.findViewById(R.id.sltpOpen);
        this.orderCloseView = (TextView) this.rootView.findViewById(R.id.orderClose);
        // Tapping ready stops the timer before its task runs. stopTimer still sees isConfirmed
        // false and may pop the back stack; setting the flag afterwards makes later stopTimer or
        // finishOrder calls skip that pop.
        this.readyView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    OrderPlaceFragment.this.stopTimer();
                } catch (IllegalStateException e) {
                    // The exception is only logged, so isConfirmed below is still set.
                    e.printStackTrace();
                }
                OrderPlaceFragment.this.isConfirmed = true;
            }
        });
    }

    /**
     * Passes the arguments through static fields instead of a Bundle. The new instance reads them
     * when its view is created.
     */
    public static OrderPlaceFragment newInstance(int cmd, OrderInfo orderInfo) {
        OrderPlaceFragment.orderInfo = orderInfo;
        command = cmd;
        return new OrderPlaceFragment();
    }

    /**
     * Called after every result. The first call across all instances clears
     * Main2Activity.requestToken and reloads the account. Each call then schedules one
     * OrderTimerTask 500 ms ahead on a new Timer.
     */
    public void startTimer() {
        if (!isNavigated) {
            isNavigated = true;
            Main2Activity.requestToken = "";
            ((Main2Activity) this.mainActivity).reloadAccount();
        }
        this.timer = new Timer();
        this.timer.schedule(new OrderTimerTask(), 500);
    }

    /**
     * Leaves the result screen after a success reply. For a new order (40) it pops the back stack
     * unless confirmed and goes back unless orderInfo is finished. On a tablet it then refreshes
     * the trade fragment; on a phone it shows drawer position 2 and rebuilds the menu. Other
     * actions pop unless confirmed, go back, and refresh on a tablet. Any exception is logged and
     * swallowed.
     */
    public void finishOrder() throws IllegalStateException {
        try {
            // The timer's one task has run: cancelling ends its thread.
            this.timer.cancel();
            if (this.orderAction == 40) {
                if (!this.isConfirmed) {
                    ((Main2Activity) this.mainActivity).getSupportFragmentManager().popBackStack();
                }
                if (!orderInfo.isFinished()) {
                    ((Main2Activity) this.mainActivity).onBackPressed();
                }
                if (Main2Activity.isTablet) {
                    ((Main2Activity) this.mainActivity).tradeFragment.refreshFromActivity();
                    return;
                }
                ((Main2Activity) this.mainActivity).navDrawer.currentPosition = 2;
                ((Main2Activity) this.mainActivity).showFragment(2);
                ((Main2Activity) this.mainActivity).invalidateOptionsMenu();
                return;
            }
            if (!this.isConfirmed) {
                ((Main2Activity) this.mainActivity).getSupportFragmentManager().popBackStack();
            }
            ((Main2Activity) this.mainActivity).onBackPressed();
            if (Main2Activity.isTablet) {
                ((Main2Activity) this.mainActivity).tradeFragment.refreshFromActivity();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void playSound(final int soundId) {
        try {
            // If reading the setting throws, the exception is logged and the sound still plays.
            if (!SettingsPrefs.getOrderSounds(getActivity())) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // MediaPlayer.create returns null when it fails; the resulting exception, like any
            // other here, is ignored without logging.
            MediaPlayer player = MediaPlayer.create(this.mainActivity, soundId);
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            player.start();
        } catch (Exception e2) {
        }
    }

    /**
     * Guarded by isCancelled and synchronized, so the click handler and the timer task cannot both
     * do this work. On a phone it turns the drawer indicator off, shows the up arrow and locks the
     * drawer, reversing onCreate. It then marks the screen inactive, hands orderAction to the
     * order fragment's orderMode and pops the back stack unless the user confirmed.
     */
    public synchronized void stopTimer() throws IllegalStateException {
        if (!this.isCancelled) {
            try {
                // If ready is tapped before startTimer has run, timer is still null; the exception
                // is logged so the rest of the method still runs.
                this.timer.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!Main2Activity.isTablet) {
                ActionBar actionBar = ((Main2Activity) this.mainActivity).getSupportActionBar();
                ((Main2Activity) this.mainActivity).navDrawer.drawerToggle.setDrawerIndicatorEnabled(false);
                actionBar.setDisplayHomeAsUpEnabled(true);
                ((Main2Activity) this.mainActivity).lockDrawer();
            }
            this.isCancelled = true;
            isActive = false;
            // A failure in this hand-off is logged and does not stop the pop below.
            try {
                ((Main2Activity) this.mainActivity).orderFragment.orderMode = this.orderAction;
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            if (!this.isConfirmed) {
                ((Main2Activity) this.mainActivity).getSupportFragmentManager().popBackStack();
            }
        }
    }

    /**
     * Success is judged by text: a reply containing successfully or updated, in any case, counts
     * as success, and anything else is shown verbatim as the error. For example, the connection
     * message from sendRequest holds neither word. It takes the error branch and leaves
     * isResponded false, so the timer later calls stopTimer instead of finishOrder.
     */
    protected void showResult(String string) {
        // Empty text, used to clear the buy/sell label after a close.
        String s = "";
        try {
            this.readyView.setText("Done");
            this.progressBar.setVisibility(View.GONE);

            if (string.toLowerCase().contains("successfully") || string.toLowerCase().contains("updated")) {
                //Success
                playSound(soundIds[0]);
                this.responseImage.setImageResource(R.drawable.ic_success);
                this.isResponded = true;
                if (this.orderAction == 40) {
                    this.messageView.setText(getString(R.string.orderopen));
                    orderIdView.setVisibility(View.VISIBLE);
                    // The label was set in sendRequest. Labels whose text contains sell get the
                    // sell colour; every other label gets the buy colour.
                    if (this.buySellView.getText().toString().toLowerCase().contains("sell")) {
                        if (!Main2Activity.isCryptoTheme)
                            this.buySellView.setTextColor(Color.RED);
                        else
                            this.buySellView.setTextColor(this.mainActivity.getResources().getColor(R.color.bid_ask_dec));
                    } else {
                        if (Main2Activity.isCryptoTheme)
                            this.buySellView.setTextColor(this.mainActivity.getResources().getColor(R.color.bid_ask_inc));
                        else
                            this.buySellView.setTextColor(this.mainActivity.getResources().getColor(R.color.blue_chat));
                    }
                } else if (this.orderAction == 41) {
                    this.messageView.setText(getString(R.string.order_modified));
                } else if (this.orderAction == 42) {

                    this.messageView.setText(getString(R.string.order_closed));
                    // this.openPrice here is the string copied from orderInfo, since a close never
                    // replaces it with a quote price.
                    this.orderCloseView.setText(getString(R.string.colsed_at_price) + this.openPrice);
                    this.endTimeView.setText("");

                    // sendRequest wrote the symbol as ticket followed by " at "; removing " at"
                    // leaves the ticket and a trailing space.
                    String symbolText = this.symbolView.getText().toString();
                    symbolText = symbolText.replace(" at", "");
                    this.symbolView.setText(symbolText);
                    this.buySellView.setText(s);
                }
            } else {
                //Error
                playSound(soundIds[1]);
                this.responseImage.setImageResource(R.drawable.ic_error);
                this.messageView.setText(string);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Fills the summary views, then builds and posts the query for orderInfo and command; views
     * must already be bound and quote must be non-null. The query starts with SPASS, LOGIN and
     * SYMBOL, and new orders (40) add MODE and OPENPRICE. A close (42) or modify (41) discards
     * that start and builds its own string.
     */
    void sendRequest(final Context context) {

        Logger.log("OrderPlaceFragment", "cmd= " + command + "  ");
        app.nscript.forex.TradeRecord quote = orderInfo.getQuote();
        TradeRecord order = orderInfo.getOrder();
        this.orderAction = orderInfo.getOrderType();
        this.volume = orderInfo.getVolume();
        this.stopLoss = orderInfo.getStopLoss();
        this.takeProfit = orderInfo.getTakeProfit();
        this.openPrice = orderInfo.getOpenPrice();
        this.deviation = orderInfo.getDeviation();


        if (order != null)
            orderIdView.setText("#" + order.getTicket());
        startTimeView.setText(this.volume + " ");
        // For a close, showResult later strips the " at" added here.
        symbolView.setText(quote.getTicket() + " at ");
        stopLossView.setText("sl: " + this.stopLoss + " ");
        takeProfitView.setText("tp: " + this.takeProfit + " ");

        Float lotSize;
        // A volume that is not a number makes parseFloat throw. Nothing in this method catches it,
        // so onCreateView fails before any request is sent.
        lotSize = Float.parseFloat(this.volume);

        String s = "SPASS=password" + "|LOGIN=" + LoginPrefs.getLogin(context) + "|SYMBOL=" + quote.getTicket();
        if (this.orderAction == 40) {
            // A market buy opens at the quote's open price and a market sell at its close price.
            // The chosen value replaces openPrice, so the success callback reports the price that
            // was sent.
            if (OrderPlaceFragment.command == 0) {
                s += "|MODE=DP_ORDERSOPEN";
                this.openPrice = quote.getOpenPrice();
                s += "|OPENPRICE=" + this.openPrice;
                endTimeView.setText(quote.getOpenPrice());
                buySellView.setText(getString(R.string.buy));
                if (Main2Activity.isCryptoTheme)
                    this.buySellView.setTextColor(mainActivity.getResources().getColor(R.color.bid_ask_inc));
                else
                    this.buySellView.setTextColor(mainActivity.getResources().getColor(R.color.blue_chat));
            } else if (OrderPlaceFragment.command == 1) {
                s += "|MODE=DP_ORDERSOPEN";
                this.openPrice = quote.getClosePrice();
                s += "|OPENPRICE=" + this.openPrice;
                endTimeView.setText(quote.getClosePrice());
                buySellView.setText(getString(R.string.sell));
                if (Main2Activity.isCryptoTheme)
                    this.buySellView.setTextColor(mainActivity.getResources().getColor(R.color.bid_ask_dec));
                else
                    this.buySellView.setTextColor(mainActivity.getResources().getColor(R.color.red));
            } else {
                // Pending orders keep the entered openPrice and also send the expiration, plus CP
                // as the close price, a comma, then the open price.
                s += "|MODE=DP_PENDINGORDERSOPEN";
                s += "|OPENPRICE=" + this.openPrice;
                endTimeView.setText(this.openPrice);
                orderInfo.getExpirationLabel();
                s += "|EXPIRATION=" + orderInfo.getExpiration();
                s += "|CP=" + quote.getClosePrice() + "," + quote.getOpenPrice();
                // Commands 2 and 4 are buy side and 3 and 5 sell side; any other command leaves
                // the label and colour unset.
                if (OrderPlaceFragment.command == 2) {
                    if (Main2Activity.isCryptoTheme)
                        this.buySellView.setTextColor(mainActivity.getResources().getColor(R.color.bid_ask_inc));
                    else
                        this.buySellView.setTextColor(mainActivity.getResources().getColor(R.color.blue_chat));
                    buySellView.setText(getString(R.string.buy_limit));
                } else if (OrderPlaceFragment.command == 4) {
                    if (Main2Activity.isCryptoTheme)
                        this.buySellView.setTextColor(mainActivity.getResources().getColor(R.color.bid_ask_inc));
                    else
                        this.buySellView.setTextColor(mainActivity.getResources().getColor(R.color.blue_chat));
                    buySellView.setText(getString(R.string.buy_stop));
                } else if (OrderPlaceFragment.command == 3) {
                    if (Main2Activity.isCryptoTheme)
                        this.buySellView.setTextColor(mainActivity.getResources().getColor(R.color.bid_ask_dec));
                    else
                        this.buySellView.setTextColor(mainActivity.getResources().getColor(R.color.red));
                    buySellView.setText(getString(R.string.sell_limit));
                } else if (OrderPlaceFragment.command == 5) {
                    if (Main2Activity.isCryptoTheme)
                        this.buySellView.setTextColor(mainActivity.getResources().getColor(R.color.bid_ask_dec));
                    else
                        this.buySellView.setTextColor(mainActivity.getResources().getColor(R.color.red));
                    buySellView.setText(getString(R.string.sell_stop));
                }
            }
            this.slTpLayout.setVisibility(View.VISIBLE);
        }
        // These five fields are appended for every action, but the close and modify branches below
        // replace s entirely, so only new orders send them.
        s = s + "|VOLUME=" + this.volume;
        s = s + "|STOPLOSS=" + this.stopLoss;
        s = s + "|TAKEPROFIT=" + this.takeProfit;
        s = s + "|CMD=" + OrderPlaceFragment.command;
        s = s + "|PASSWORD=" + LoginPrefs.getLoginPasswd(context);
        // The existing order's side decides the close price: B closes at the quote's close price
        // and S at its open price. Any other type leaves closePrice empty and the label unchanged.
        if (this.orderAction == 42) {
            orderIdView.setVisibility(View.VISIBLE);
            String closePrice = "";
            if (order.getType().equals("B")) {
                closePrice = quote.getClosePrice();
                buySellView.setText(getString(R.string.buy));
                endTimeView.setText(quote.getClosePrice());
                if (Main2Activity.isCryptoTheme)
                    this.buySellView.setTextColor(mainActivity.getResources().getColor(R.color.bid_ask_inc));
                else
                    this.buySellView.setTextColor(mainActivity.getResources().getColor(R.color.blue_chat));
            } else if (order.getType().equals("S")) {
                closePrice = quote.getOpenPrice();
                buySellView.setText(getString(R.string.sell));
                endTimeView.setText(quote.getOpenPrice());
                if (Main2Activity.isCryptoTheme)
                    this.buySellView.setTextColor(mainActivity.getResources().getColor(R.color.bid_ask_dec));
                else
                    this.buySellView.setTextColor(mainActivity.getResources().getColor(R.color.red));
            }

            // Closing less than the order's lots sends a partial close with VOLUME set to lots
            // times 100. For example, 0.5 against an order of 1.0 lots sends VOLUME=50.0 and
            // LOT=0.5. An equal or larger volume sends a full close without VOLUME.
            if (lotSize < Float.parseFloat(order.getLots())) {
                s = "MODE=DP_ORDERCLOSEPARTIAL" + "|SPASS=password" + "|ORDER="
                        + order.getTicket() + "|CLOSEPRICE=" + closePrice + "|VOLUME=" + lotSize * 100.0f;
            } else {
                s = "MODE=DP_ORDERCLOSEFULL" + "|SPASS=password" + "|ORDER="
                        + order.getTicket() + "|CLOSEPRICE=" + closePrice;
            }
            // The trade code comes from the order's own type, not from command.
            s = s
                    + "|CMD="
                    + TerminalConfig.getTradeTypeCode(order.getType().trim()); // Trade Action
            s = s + "|LOGIN=" + LoginPrefs.getLogin(context);
            s = s + "|EXPIRATION=" + orderInfo.getExpiration();
            s = s + "|PASSWORD=" + LoginPrefs.getLoginPasswd(context);
            s = s + "|LOT=" + lotSize;
            s = s + "|SYMBOL=" + order.getSymbol();
        } else if (this.orderAction == 41) {
            // Each of SL, TP and open price falls back to the order's stored value unless the form
            // marked it edited. For example, with only tpEdited true, TP carries the new value
            // while SL repeats order.getStopLoss().
            orderIdView.setVisibility(View.VISIBLE);
            this.slTpLayout.setVisibility(View.GONE);
            sltpOpenLayout.setVisibility(View.VISIBLE);
            String openPriceValue = "|OPENPRICE=" + this.openPrice + "|OPEN_PRICE=" + this.openPrice;
            if (!orderInfo.isOpenPriceEdited()) {
                openPriceValue = "|OPENPRICE=" + order.getOpenPrice() + "|OPEN_PRICE=" + order.getOpenPrice();
            }
            String takeProfitParam = "|TP=" + this.takeProfit;
            if (!orderInfo.isTpEdited()) {
                takeProfitParam = "|TP=" + order.getTakeProfit();
            }
            String stopLossParam = "|SL=" + this.stopLoss;
            if (!orderInfo.isSlEdited()) {
                stopLossParam = "|SL=" + order.getStopLoss();
            }
            if (order.getType().equals("B")) {
                buySellView.setText(getString(R.string.buy));
                endTimeView.setText(quote.getClosePrice());
                if (Main2Activity.isCryptoTheme)
                    this.buySellView.setTextColor(mainActivity.getResources().getColor(R.color.bid_ask_inc));
                else
                    this.buySellView.setTextColor(mainActivity.getResources().getColor(R.color.blue_chat));
            } else if (order.getType().equals("S")) {
                buySellView.setText(getString(R.string.sell));
                endTimeView.setText(quote.getOpenPrice());
                if (Main2Activity.isCryptoTheme)
                    this.buySellView.setTextColor(mainActivity.getResources().getColor(R.color.bid_ask_dec));
                else
                    this.buySellView.setTextColor(Color.RED);
            }
            String modifyPrefix = "MODE=DP_ORDERMODIFY" + "|SPASS=password" + "|ORDER="
                    + order.getTicket() +
                    stopLossParam +
                    takeProfitParam;
            String code;
            // Only types whose trimmed code has two characters send the possibly edited open
            // price. One-letter types such as B and S always resend the stored open price.
            if (order.getType().trim().length() == 2) {
                code = modifyPrefix + openPriceValue;
            } else {
                code = modifyPrefix + "|OPENPRICE=" + order.getOpenPrice() + "|OPEN_PRICE=" + order.getOpenPrice();
            }

            // The open views show the order's stored SL and TP; the close views show the entered
            // values, even when these are not marked edited.
            this.slOpenView.setText("sl: " + order.getStopLoss());
            this.slCloseView.setText(this.stopLoss);
            this.tpOpenView.setText("tp: " + order.getTakeProfit());
            this.tpCloseView.setText(this.takeProfit);

            s = code
                    + "|CMD=" + TerminalConfig.getTradeTypeCode(order.getType().trim()) // Trade Action
                    + "|LOGIN=" + LoginPrefs.getLogin(context)
                    + "|SYMBOL=" + order.getSymbol()
                    + "|EXPIRATION=" + orderInfo.getExpiration()
                    + "|PASSWORD=" + LoginPrefs.getLoginPasswd(context)
                    + "|LOT=" + order.getLots()
                    + "|CP=" + quote.getClosePrice() + "," + quote.getOpenPrice();
        }
        // With no socket, nothing is sent. The error is shown and startTimer runs as after a
        // failed reply, so the timer later takes the stopTimer path.
        if (!((Main2Activity) context).socketReady) {
            new MessageDialog(context, "Could not connect server. Try again later.", 1);
            showResult("Could not connect server. Try again later.");
            startTimer();
            return;
        }

        // A new queue is made per request; the finished listener below stops it once this request
        // completes, whatever the outcome.
        final RequestQueue requestQueue = Volley.newRequestQueue(context);
        try {
            // The query holds the account password, so it goes in the POST body; the URL keeps
            // the api prefix and the request id.
            final String query = s;
            // s is reused for the URL: the licence-specific API URL when a broker licence is in
            // use, otherwise the default one, followed by & and a fresh request id.
            s = (Main2Activity.usesBrokerLicense
                    ? TerminalConfig.getApiUrlForLicense(((Main2Activity)
                    this.mainActivity).brokerInfo.getLicense())
                    : TerminalConfig.getApiUrl()) +
                    "&" + TerminalConfig.buildRequestId();

            Request<String> request = new StringRequest(Request.Method.POST, s,

                        new Response.Listener<String>()
                        {
                            @Override
                            public void onResponse(String response) {
                                // Replies carrying this marker are trimmed before use. The
                                // listener is told the new values only when the reply says
                                // successfully, so a reply saying only updated shows success
                                // without that callback.
                                if(response.contains("XPERIA")) {

                                     String responseTrimmed = response.trim();

                                    try {
                                        responseTrimmed.split(":");
                                        if ((OrderPlaceFragment.orderInfo.listener != null) && responseTrimmed.toLowerCase().contains("successfully")) {
                                            OrderPlaceFragment.orderInfo.listener.updateOrderValues(volume, stopLoss, takeProfit, openPrice, deviation);
                                        }

                                        // Only market orders (command 0 or 1) with logging on are
                                        // forwarded. The 1<> prefix marks replies with the marker
                                        // and 0<> marks the others.
                                        if (orderInfo.isLogEnabled() && command<=1)
                                            ((Main2Activity) mainActivity).sendWearMessage("/forexOrder", "1<>" + responseTrimmed);

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    showResult(responseTrimmed);
                                    startTimer();
                                }
                                else {
                                    // for simple responses
                                    showResult(response);
                                    startTimer();
                                    if (orderInfo.isLogEnabled() && command<=1)
                                        ((Main2Activity) mainActivity).sendWearMessage("/forexOrder", "0<>" + response);
                                }
                            }
                        },
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError volleyError) {
                                        // A transport failure takes the same path as a missing
                                        // socket: error text, a dialog, then the timer.
                                        OrderPlaceFragment.this.showResult("Could not connect server. Try again later.");
                                        new MessageDialog(OrderPlaceFragment.this.mainActivity,
                                                "Could not connect server. Try again later.", 1);
                                        OrderPlaceFragment.this.startTimer();
                                        volleyError.printStackTrace();
                                    }
                                }
                        ) {
                @Override
                protected Map<String, String> getParams() {
                    // StringRequest encodes these params as the POST form body, so the whole query
                    // travels as the single field named query.
                    Map<String, String> params = new HashMap<>();
                    params.put("query", query);
                    return params;
                }
            };
            request.setShouldCache(false);
            requestQueue.addRequestFinishedListener(r -> requestQueue.stop());
            requestQueue.add(request);
        } catch (Exception e) {
            // A failure while building or queueing is only logged, so no result is shown and no
            // timer starts.
            e.printStackTrace();
        }
    }
    /**
     * Keeps the activity for the later casts to Main2Activity. On a phone it re-enables the drawer
     * indicator and unlocks the drawer, which stopTimer reverses.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainActivity = getActivity();
        if (!Main2Activity.isTablet) {
            ActionBar actionBar = ((Main2Activity) mainActivity).getSupportActionBar();
            ((Main2Activity) mainActivity).navDrawer.drawerToggle.setDrawerIndicatorEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            ((Main2Activity) mainActivity).unlockDrawer();
        }
        this.setHasOptionsMenu(true);
        isActive = true;

    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menu.clear();
        ActionBar actionBar = ((Main2Activity) this.getActivity()).getSupportActionBar();
        // Only action 41 gets the Modify title; every other action, including a close (42), shows
        // New Order.
        if (orderInfo.getOrderType() == 41) {
            actionBar.setTitle("Modify");
        } else if (orderInfo.getOrderType() == 42) {
            actionBar.setTitle("New Order");
        } else {
            actionBar.setTitle("New Order");
        }
        actionBar.setSubtitle("");
    }

    /**
     * Every view creation sends the order again, because sendRequest runs here. bindViews must
     * come first since sendRequest writes to the bound views, and mainActivity must already be set
     * by onCreate.
     */
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        rootView = layoutInflater.inflate(R.layout.fragment_order_place, null);
        bindViews();
        sendRequest(mainActivity);
        if (Main2Activity.isCryptoTheme) {
            ViewThemer.applyScreenTheme(this.getActivity(), "OrderPlaceFragment", rootView);
        }
        return rootView;
    }

    public void onDestroy() {
        super.onDestroy();
    }

    public void onPause() {
        super.onPause();
    }

    public void onResume() {
        super.onResume();
    }

    public void onStop() {
        super.onStop();
    }

    /**
     * Runs once on the Timer thread and posts to handler, so the screen work happens on the
     * handler's thread. A success reply leaves through finishOrder; anything else leaves through
     * stopTimer.
     */
    private class OrderTimerTask extends TimerTask {
        public void run() {
            OrderPlaceFragment.this.handler.post(new Runnable() {
                public void run() {
                    try {
                        if (OrderPlaceFragment.this.isResponded) {
                            OrderPlaceFragment.this.finishOrder();
                            return;
                        }
                        OrderPlaceFragment.this.stopTimer();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
}
