/*
 * Drives the order screen and the trade tab against the stub server for the demo login. New market
 * and pending orders are opened from a quote row's dialog, and positions are closed or modified
 * from a long press on their row. Each result is checked twice: on the result screen through
 * result, and on the server through order, newestTicket and balance. Trades made elsewhere go
 * straight to api.php, so the app learns of them only from the server. Tests start the app through
 * start, which keeps the hub's controller so endHub can end it after each test; HistoryTest reuses
 * find and openElsewhere.
 */
package app.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.github.mikephil.charting.charts.LineChart;

import app.imctrades.com.R;
import app.nscript.forex.Main2Activity;
import app.nscript.forex.splash.SplashActivity;
import app.nscript.other.DepthChartController;
import stubs.server.Market;
import stubs.server.StubServer;

/** Orders and trades: new orders, open positions, close and modify. */
public class OrdersTest extends AppTestBase {

    static final int LOGIN = StubServer.DEMO_LOGIN;

    // ---------------------------------------------------------------- helpers

    Main2Activity loggedIn() {
        // Freezes the server before the app starts, then waits up to 20 s for a visible EURUSD
        // quote row whose open price no longer reads "--", so the order screen opens on a real
        // price.
        saveLogin(LOGIN, StubServer.DEMO_PASSWORD, false);
        server.setFrozen(true);
        Main2Activity main = start();
        assertTrue(screen(main), waitFor(() -> quoteRow(main, "EURUSD") != null
                && !main.symbolMap.get("EURUSD").getOpenPrice().equals("--"), 20000));
        return main;
    }

    /**
     * Set by start and ended by endHub; it stays null in a test that never calls start, and endHub
     * then skips it.
     */
    ActivityController<Main2Activity> hub;

    /** As startApp, keeping the hub's controller so that the test can end it (one hub at a time, as on a device). */
    Main2Activity start() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // The one-element array lets the lambda store the intent it polls for. The hub is then
        // built from that intent, so it receives whatever the splash put on it.
        Intent[] next = new Intent[1];
        assertTrue(waitFor(() -> (next[0] = shadowOf(splash.get()).getNextStartedActivity()) != null, 15000));
        return (hub = Robolectric.buildActivity(Main2Activity.class, next[0]).setup()).get();
    }

    @After
    public void endHub() {
        // Pause, stop, destroy follows the lifecycle order. The 500 ms wait on a condition that is
        // never true only lets time pass before the next test.
        if (hub != null) hub.pause().stop().destroy();
        waitFor(() -> false, 500);
    }

    /**
     * Predicate that find applies to each view it visits.
     */
    interface ViewTest { boolean test(View v); }

    static View find(View v, ViewTest t) {
        // A view that is not VISIBLE is skipped with its whole subtree, so hidden matches are
        // never returned. Otherwise the search is depth-first and returns the first match in child
        // order.
        if (v.getVisibility() != View.VISIBLE) return null;
        if (t.test(v)) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), t);
                if (f != null) return f;
            }
        return null;
    }

    static View quoteRow(Main2Activity main, String symbol) {
        // Quote rows are the visible views with id cover whose tag is a TradeRecord; the symbol is
        // compared with that record's getTicket().
        return find(main.getWindow().getDecorView(), v -> v.getId() == R.id.cover && v.getTag() instanceof app.nscript.forex.TradeRecord
                && ((app.nscript.forex.TradeRecord) v.getTag()).getTicket().equals(symbol));
    }

    /** The trade list row showing the ticket. */
    static View tradeRow(Main2Activity main, long ticket) {
        View list = main.findViewById(R.id.ll_trade);
        // Returns null before the trade tab has inflated the list; otherwise returns the row whose
        // id text equals the ticket in decimal, or null if there is none.
        if (list == null) return null;
        ViewGroup g = (ViewGroup) list;
        for (int i = 0; i < g.getChildCount(); i++) {
            TextView id = g.getChildAt(i).findViewById(R.id.id);
            if (id != null && id.getText().toString().equals("" + ticket)) return g.getChildAt(i);
        }
        return null;
    }

    static View dialogItem(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        // Searches only the latest dialog and needs an exact, visible text match.
        return find(d.getWindow().getDecorView(), v -> v instanceof TextView && ((TextView) v).getText().toString().equals(text));
    }

    /** Tap the quote row, then "New order". */
    static void openNewOrder(Main2Activity main, String symbol) {
        quoteRow(main, symbol).performClick();
        // Clicking the quote row opens a dialog whose new-order entry leads to the order screen;
        // tv_buy being shown marks that screen as ready.
        ShadowDialog.getLatestDialog().findViewById(R.id.dg_neworder).performClick();
        assertTrue(waitFor(() -> shown(main, R.id.tv_buy), 5000));
    }

    static void openTradeTab(Main2Activity main) {
        main.findViewById(R.id.tb_trade).performClick();
        // ll_trade exists only once the trade tab has built its list.
        assertTrue(waitFor(() -> main.findViewById(R.id.ll_trade) != null, 5000));
    }

    /** Long-press the position, then pick Close or Modify in the dialog. */
    static void longPress(Main2Activity main, long ticket, String option) {
        assertTrue(waitFor(() -> tradeRow(main, ticket) != null, 5000));
        // Waits for the row first, since the list may still be rebuilding; the order screen is
        // ready once tv_buy is shown.
        tradeRow(main, ticket).performLongClick();
        dialogItem(option).performClick();
        assertTrue(waitFor(() -> shown(main, R.id.tv_buy), 5000));
    }

    static boolean shown(Main2Activity main, int id) {
        View v = main.findViewById(id);
        // isShown also needs every ancestor to be visible and the view to be attached.
        return v != null && v.isShown();
    }

    /** Step buttons act on touch: one step 100 ms after the press. */
    static void press(View button) {
        long t = SystemClock.uptimeMillis();
        // Down and up carry the same time, and the 200 ms wait outlasts the 100 ms delay, so the
        // step has happened when press returns.
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
        waitFor(() -> false, 200);
    }

    static String text(Main2Activity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** Replaces a field's text, the cursor at its start (the amount: at its end), as the watchers expect. */
    static void type(Main2Activity main, int id, String s) {
        EditText e = main.findViewById(id);
        // The selection is set on the old text before it is replaced, so the watchers see the
        // cursor where they expect it.
        e.setSelection(id == R.id.ed_ai ? e.length() : 0);
        e.setText(s);
    }

    static String p5(double p) {
        // Locale.ENGLISH keeps '.' as the decimal separator; e.g. 1.1 gives "1.10000".
        return String.format(Locale.ENGLISH, "%.5f", p);
    }

    /** Waits for the result screen and returns its message. */
    static String result(Main2Activity main) {
        // Polls up to 15 s until msg is shown and ready reads "Done", then returns msg.
        assertTrue(waitFor(() -> shown(main, R.id.msg) && text(main, R.id.ready).equals("Done"), 15000));
        return text(main, R.id.msg);
    }

    static Market.Order order(long ticket) {
        // Returns null when the ticket is no longer open, which is how closes and deletions are
        // asserted.
        for (Market.Order o : server.openOrders(LOGIN)) if (o.ticket == ticket) return o;
        return null;
    }

    static long newestTicket() {
        // The highest open ticket, or -1 when none is open; tests treat a higher ticket after an
        // action as the order that action created.
        long t = -1;
        for (Market.Order o : server.openOrders(LOGIN)) t = Math.max(t, o.ticket);
        return t;
    }

    /** Trades on the account from somewhere else (another terminal): api.php directly. */
    static String api(String query) throws Exception {
        // All parameters, login and password included, travel as one URL-encoded query value of
        // pipe-separated KEY=VALUE pairs.
        URL url = new URL(server.baseUrl() + "/api.php?query=" + URLEncoder.encode(query + "|LOGIN=" + LOGIN
                + "|PASSWORD=" + StubServer.DEMO_PASSWORD, "UTF-8"));
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static long openElsewhere(String symbol, int cmd, double lots, double price, double sl, double tp) throws Exception {
        // CMD 0 and 1 go out as market trades, and 2 or more as pending orders, e.g. CMD 2 with
        // price 1.09 in the close test.
        String mode = cmd < 2 ? "DP_ORDERSOPEN" : "DP_PENDINGORDERSOPEN";
        String answer = api("MODE=" + mode + "|SYMBOL=" + symbol + "|CMD=" + cmd + "|VOLUME=" + lots + "|OPENPRICE=" + price
                + "|EXPIRATION=0|STOPLOSS=" + sl + "|TAKEPROFIT=" + tp);
        // The answer must contain "successfully"; the new order is then taken to be the one with
        // the highest open ticket.
        assertTrue(answer, answer.contains("successfully"));
        return newestTicket();
    }

    // ---------------------------------------------------------------- new order

    @Test
    public void newMarketOrderWithVolumeStepsStopsAndLiveChart() {
        Main2Activity main = loggedIn();
        openNewOrder(main, "EURUSD");
        double ask = server.ask("EURUSD");
        // The volume starts at 0.01, and tv_ai3 adds one lot: 0.01 + 1.0 = 1.01.
        assertEquals("0.01", text(main, R.id.ed_ai));
        main.findViewById(R.id.tv_ai3).performClick();        // +1.0 lot
        assertEquals("1.01", text(main, R.id.ed_ai));
        type(main, R.id.sell, p5(ask - 0.0005));               // S/L
        type(main, R.id.buy, p5(ask + 0.0005));                // T/P
        // The depth chart follows the live price and shows the two entered levels.
        LineChart chart = main.findViewById(R.id.lineChart1);
        // After the price jumps to 1.2, the chart must hold four data sets, and the entry at index
        // 119 of the first set, its 120th value, must be within 1e-4 of the new bid.
        server.setPrice("EURUSD", 1.2);
        assertTrue(waitFor(() -> chart.getData().getDataSetCount() == 4 && Math.abs(chart.getData().getDataSetByIndex(0)
                .getYVals().get(119).getVal() - server.bid("EURUSD")) < 1e-4, 5000));
        // a shorter history is padded, and its last prices are marked
        LineChart shortChart = new LineChart(main);
        // Two-value histories are passed directly; the markers must hold the last value of each,
        // 1.2 and 1.4.
        new DepthChartController(main, shortChart, new double[] {1.1, 1.2}, new double[] {1.3, 1.4});
        assertEquals(1.2, shortChart.getMarkerValues()[0], 1e-9);
        assertEquals(1.4, shortChart.getMarkerValues()[1], 1e-9);
        double ask2 = server.ask("EURUSD");
        // The levels are typed again from the ask after the jump, since the ones typed earlier
        // were set around the old price.
        type(main, R.id.sell, p5(ask2 - 0.0005));
        type(main, R.id.buy, p5(ask2 + 0.0005));
        // BUY enables only once both levels are valid for a buy.
        assertTrue(waitFor(() -> main.findViewById(R.id.tv_buy).isEnabled(), 3000));
        long before = newestTicket();
        // Requests are counted before the click, so noPasswordInUrls checks only the ones sent
        // from here on.
        int sent = server.requests.size();
        main.findViewById(R.id.tv_buy).performClick();
        assertEquals("Order opened", result(main));
        noPasswordInUrls(sent);
        assertTrue(screen(main).contains("EURUSD at"));
        long ticket = newestTicket();
        assertTrue(ticket > before);
        // The server's order must match what was typed: type B, 1.01 lots, and S/L and T/P 0.0005
        // on either side of the ask.
        Market.Order o = order(ticket);
        assertEquals("B", o.type());
        assertEquals(1.01, o.lots, 1e-9);
        assertEquals(ask2 - 0.0005, o.sl, 1e-6);
        assertEquals(ask2 + 0.0005, o.tp, 1e-6);
    }

    @Test
    public void wholeNumberQuoteAndClearedLevelOnTheOrderScreen() {
        Main2Activity main = loggedIn();
        // A quote without a decimal point gives price fields without decimals.
        app.nscript.forex.TradeRecord quote = (app.nscript.forex.TradeRecord) quoteRow(main, "USDJPY").getTag();
        // Overwriting the row's record with whole-number prices before the screen opens makes the
        // screen format its fields without decimals.
        quote.setOpenPrice("150");
        quote.setClosePrice("149");
        openNewOrder(main, "USDJPY");
        assertEquals("0", text(main, R.id.sell));
        // A cleared S/L reads as none; a new one is typed in its place.
        type(main, R.id.sell, "");
        // E.g. a bid of 150.3 gives ceil 151 + 1 = 152, typed as "152", which is above the bid, on
        // the S/L side of a sell.
        String sl = String.format(Locale.ENGLISH, "%.0f", Math.ceil(server.bid("USDJPY")) + 1);
        type(main, R.id.sell, sl);
        assertTrue(waitFor(() -> main.findViewById(R.id.tv_sell).isEnabled(), 3000));
        // SELL enables once the typed S/L is valid, and the opened order must carry that S/L.
        main.findViewById(R.id.tv_sell).performClick();
        assertEquals("Order opened", result(main));
        assertEquals(Double.parseDouble(sl), order(newestTicket()).sl, 1e-9);
    }

    @Test
    public void orderScreenRulesVolumeLimitsStopLevelTypesAndRefusal() {
        Main2Activity main = loggedIn();
        openNewOrder(main, "EURUSD");
        View buy = main.findViewById(R.id.tv_buy), sell = main.findViewById(R.id.tv_sell);
        // Volume: never under the step, never over the symbol's maximum (100 lots).
        main.findViewById(R.id.tv_ai2).performClick();
        assertEquals("0.01", text(main, R.id.ed_ai));
        assertFalse(main.findViewById(R.id.tv_ai2).isEnabled());
        // Eleven presses of tv_ai4 are enough to reach the cap; at 100.0 it disables, and tv_ai2
        // enables again.
        for (int i = 0; i < 11; i++) main.findViewById(R.id.tv_ai4).performClick();
        assertEquals("100.0", text(main, R.id.ed_ai));
        assertFalse(main.findViewById(R.id.tv_ai4).isEnabled());
        assertTrue(main.findViewById(R.id.tv_ai2).isEnabled());
        // Pending types: a Buy Limit needs its price the stop level under the ask.
        double ask = server.ask("EURUSD"), bid = server.bid("EURUSD");
        Spinner types = main.findViewById(R.id.spinner1);
        // Index 1 of the type spinner is a Buy Limit: the price and expiry fields appear, SELL
        // hides and BUY reads "Place".
        types.setSelection(1);
        assertTrue(waitFor(() -> shown(main, R.id.price) && !sell.isShown() && text(main, R.id.tv_buy).equals("Place"), 3000));
        assertTrue(shown(main, R.id.textTitle));
        // A price 0.0010 above the ask is on the wrong side for a Buy Limit and disables BUY;
        // 0.0010 below, which is 100 points at five decimals, enables it.
        type(main, R.id.price, p5(ask + 0.0010));
        assertTrue(waitFor(() -> !buy.isEnabled(), 3000));
        type(main, R.id.price, p5(ask - 0.0010));
        assertTrue(waitFor(() -> buy.isEnabled(), 3000));
        // A Sell Stop needs it the stop level under the bid.
        types.setSelection(4);
        assertTrue(waitFor(() -> buy.isEnabled(), 3000));
        type(main, R.id.price, p5(bid - 0.0001));
        assertTrue(waitFor(() -> !buy.isEnabled(), 3000));
        // Market: stop level 30 points. A buy's S/L 20 points under the ask locks BUY, 40 frees it.
        types.setSelection(0);
        assertTrue(waitFor(() -> sell.isShown() && !shown(main, R.id.price), 3000));
        // At five decimals a point is 0.00001, so ask − 0.0002 is 20 points and ask − 0.0004 is
        // 40. An S/L under the bid is on the wrong side for a sell, so SELL stays disabled.
        type(main, R.id.sell, p5(ask - 0.0002));
        assertTrue(waitFor(() -> !buy.isEnabled(), 3000));
        type(main, R.id.sell, p5(ask - 0.0004));
        assertTrue(waitFor(() -> buy.isEnabled() && !sell.isEnabled(), 3000));
        // The levels of a sell: S/L above the bid, T/P under it.
        type(main, R.id.sell, p5(bid + 0.0004));
        type(main, R.id.buy, p5(bid - 0.0004));
        assertTrue(waitFor(() -> sell.isEnabled() && !buy.isEnabled(), 3000));
        type(main, R.id.buy, p5(bid - 0.0001));
        assertTrue(waitFor(() -> !sell.isEnabled(), 3000));
        type(main, R.id.buy, p5(bid - 0.0004));
        assertTrue(waitFor(() -> sell.isEnabled(), 3000));
        // 100 lots is more than the account can hold: the server's reason is shown.
        int open = server.openOrders(LOGIN).size();
        // The volume is still 100 lots: the server refuses, its reason is shown, and no order is
        // added.
        sell.performClick();
        assertEquals("Not enough money", result(main));
        assertEquals(open, server.openOrders(LOGIN).size());
    }

    @Test
    public void pendingSellStopOnItsSideUntilAChosenDate() throws Exception {
        Main2Activity main = loggedIn();
        openNewOrder(main, "EURUSD");
        double bid = server.bid("EURUSD");
        ((Spinner) main.findViewById(R.id.spinner1)).setSelection(4);     // Sell Stop
        assertTrue(waitFor(() -> shown(main, R.id.price), 3000));
        // bid + 0.0020 is on the wrong side for a Sell Stop and disables BUY, which places the
        // order; bid − 0.0020 is valid.
        type(main, R.id.price, p5(bid + 0.0020));
        assertTrue(waitFor(() -> !main.findViewById(R.id.tv_buy).isEnabled(), 3000));
        type(main, R.id.price, p5(bid - 0.0020));
        // Expiry: "Specified" opens the date picker; a date two days on.
        ((Spinner) main.findViewById(R.id.Spinner2)).setSelection(1);
        // Index 1 of the expiry spinner opens a dialog; the wait ends once that dialog holds
        // datePicker1.
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.datePicker1) != null, 3000));
        Dialog picker = ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 2);
        ((DatePicker) picker.findViewById(R.id.datePicker1)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.findViewById(R.id.ok).performClick();
        // Calendar.MONTH is zero-based, hence the + 1 in the expected date text.
        assertTrue(text(main, R.id.textTitle), text(main, R.id.textTitle).startsWith(String.format(Locale.ENGLISH, "%d.%02d.%02d",
                day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH))));
        // The shown expiry is parsed in the default time zone to epoch seconds and must equal the
        // server's expiration exactly.
        long expiry = new java.text.SimpleDateFormat("yyyy.MM.dd HH:mm").parse(text(main, R.id.textTitle)).getTime() / 1000;
        assertTrue(waitFor(() -> main.findViewById(R.id.tv_buy).isEnabled(), 3000));
        long before = newestTicket();
        main.findViewById(R.id.tv_buy).performClick();
        assertEquals("Order opened", result(main));
        // After the result, en shows the placed price.
        assertEquals(p5(bid - 0.0020), text(main, R.id.en));
        Market.Order o = order(newestTicket());
        assertTrue(o.ticket > before);
        assertEquals("SS", o.type());
        assertEquals(bid - 0.0020, o.openPrice, 1e-6);
        assertEquals(expiry, o.expiration);
    }

    @Test
    public void marketSellThenBuyLimitGtcAndSellLimit() {
        Main2Activity main = loggedIn();
        openNewOrder(main, "EURUSD");
        double bid = server.bid("EURUSD"), ask = server.ask("EURUSD");
        // A market sell opens at the bid read just before, equal within 1e-9.
        main.findViewById(R.id.tv_sell).performClick();
        assertEquals("Order opened", result(main));
        Market.Order o = order(newestTicket());
        assertEquals("S", o.type());
        assertEquals(bid, o.openPrice, 1e-9);
        // Pending orders from the order screen again: type, price, expiry GTC (the default), Place.
        String[][] pending = {{"1", p5(ask - 0.0020), "BL"}, {"2", p5(bid + 0.0020), "SL"}};
        for (String[] p : pending) {
            // After each result, the test waits for the trade list and then goes back to the
            // quotes tab to reopen the order screen.
            assertTrue(waitFor(() -> main.findViewById(R.id.ll_trade) != null, 5000));
            main.findViewById(R.id.tb_quotes).performClick();
            assertTrue(waitFor(() -> quoteRow(main, "EURUSD") != null, 5000));
            openNewOrder(main, "EURUSD");
            ((Spinner) main.findViewById(R.id.spinner1)).setSelection(Integer.parseInt(p[0]));
            assertTrue(waitFor(() -> shown(main, R.id.price), 3000));
            type(main, R.id.price, p[1]);
            // Expiry defaults to GTC, which the server stores as 0.
            assertEquals("GTC", text(main, R.id.textTitle));
            assertTrue(waitFor(() -> main.findViewById(R.id.tv_buy).isEnabled(), 3000));
            main.findViewById(R.id.tv_buy).performClick();
            assertEquals("Order opened", result(main));
            o = order(newestTicket());
            assertEquals(p[2], o.type());
            assertEquals(Double.parseDouble(p[1]), o.openPrice, 1e-9);
            assertEquals(0, o.expiration);
        }
    }

    // ---------------------------------------------------------------- open positions

    @Test
    public void openPositionsSummaryLiveProfitAndTradeFrames() throws Exception {
        // The position is opened at a fixed price of 1.1 before login, so it is already there on
        // the first load of the trade tab.
        server.setFrozen(true);
        server.setPrice("EURUSD", 1.1);
        long first = openElsewhere("EURUSD", 0, 0.10, 0, 0, 0);
        Main2Activity main = loggedIn();
        openTradeTab(main);
        assertTrue(waitFor(() -> tradeRow(main, first) != null, 5000));
        assertTrue(texts(tradeRow(main, first)).contains("EURUSD"));
        // The balance is shown with two decimals, and an open position makes the margin non-zero.
        assertEquals(String.format(Locale.ENGLISH, "%.2f", server.balance(LOGIN)), text(main, R.id.balance));
        assertFalse(text(main, R.id.margin).equals("0.00"));
        // A loss under one is coloured as a loss.
        server.setPrice("EURUSD", 1.10015);
        assertTrue(texts(tradeRow(main, first)), waitFor(() -> texts(tradeRow(main, first)).contains("-0.50"), 5000));
        assertEquals(main.getResources().getColor(R.color.red), ((TextView) tradeRow(main, first).findViewById(R.id.cur)).getCurrentTextColor());
        // The price moves: the profit and the equity follow.
        server.setPrice("EURUSD", 1.1050);
        // The expected profit is the server's own figure for the order at the new price, so the
        // test does not compute it.
        String profit = String.format(Locale.ENGLISH, "%.2f", order(first).profit);
        assertTrue(texts(tradeRow(main, first)), waitFor(() -> texts(tradeRow(main, first)).contains(profit), 5000));
        // Equity is the balance plus the profit and swap of every open order, formatted with two
        // decimals.
        double equity = server.balance(LOGIN);
        for (Market.Order o : server.openOrders(LOGIN)) equity += o.profit + o.swap;
        String eq = String.format(Locale.ENGLISH, "%.2f", equity);
        assertTrue(text(main, R.id.equity), waitFor(() -> text(main, R.id.equity).equals(eq), 5000));
        // Opened elsewhere: the server's trade frame adds the row.
        long second = openElsewhere("USDJPY", 1, 0.20, 0, 0, 0);
        assertTrue(waitFor(() -> tradeRow(main, second) != null, 5000));
        // Closed elsewhere (its take profit hit): the row goes and the balance follows.
        api("MODE=DP_ORDERCLOSEFULL|ORDER=" + first + "|CLOSEPRICE=|CMD=0|SYMBOL=EURUSD");
        assertNull(order(first));
        String balance = String.format(Locale.ENGLISH, "%.2f", server.balance(LOGIN));
        // The row disappears, and the shown balance takes the server's new balance.
        assertTrue(waitFor(() -> tradeRow(main, first) == null && text(main, R.id.balance).equals(balance), 5000));
        assertNotNull(tradeRow(main, second));
        // The rebuilt list still follows the price on the remaining row.
        String shown = texts(tradeRow(main, second));
        server.setPrice("USDJPY", server.bid("USDJPY") + 1);
        // Moving the USDJPY bid by one must change the second row's text.
        assertTrue(shown, waitFor(() -> !texts(tradeRow(main, second)).equals(shown), 5000));
    }

    // ---------------------------------------------------------------- close and modify

    @Test
    public void closePartlyModifyCloseAndDeletePending() throws Exception {
        server.setFrozen(true);
        server.setPrice("EURUSD", 1.1);
        // A 0.30 lot buy and a CMD 2 pending order at 1.09 exist before login.
        long pos = openElsewhere("EURUSD", 0, 0.30, 0, 0, 0);
        long pending = openElsewhere("EURUSD", 2, 0.10, 1.09, 0, 0);
        Main2Activity main = loggedIn();
        // Counted after login, so the final password check covers the closes, the modify and the
        // deletion.
        int sent = server.requests.size();
        openTradeTab(main);
        // Partial close: 0.10 of 0.30.
        longPress(main, pos, "Close");
        // The close screen offers the whole volume and its button reads Close. Typing 0.10 closes
        // that part only, leaving 0.20 on the same ticket.
        assertEquals("0.30", text(main, R.id.ed_ai));
        assertEquals("Close", text(main, R.id.tv_buy));
        type(main, R.id.ed_ai, "0.10");
        main.findViewById(R.id.tv_buy).performClick();
        assertEquals("Order closed", result(main));
        assertEquals(0.20, order(pos).lots, 1e-9);
        // Within 8 s, the row must update to show the remaining 0.20.
        assertTrue(waitFor(() -> tradeRow(main, pos) != null && texts(tradeRow(main, pos)).contains("0.20"), 8000));
        // Modify: new S/L and T/P.
        longPress(main, pos, "Modify");
        assertEquals("Modify", text(main, R.id.tv_buy));
        double ask = server.ask("EURUSD");
        // New S/L and T/P go 0.0050 on either side of the ask; the server stores them, and the
        // row's sl text must follow.
        type(main, R.id.sell, p5(ask - 0.0050));
        type(main, R.id.buy, p5(ask + 0.0050));
        main.findViewById(R.id.tv_buy).performClick();
        assertEquals("Order modified", result(main));
        assertEquals(ask - 0.0050, order(pos).sl, 1e-6);
        assertEquals(ask + 0.0050, order(pos).tp, 1e-6);
        assertTrue(waitFor(() -> tradeRow(main, pos) != null && Math.abs(Double.parseDouble(((TextView) tradeRow(main, pos)
                .findViewById(R.id.sl)).getText().toString()) - (ask - 0.0050)) < 1e-6, 8000));
        // Full close.
        longPress(main, pos, "Close");
        // With the volume left as offered, Close closes the whole remaining 0.20 and the ticket is
        // no longer open, while the pending order's row stays.
        main.findViewById(R.id.tv_buy).performClick();
        assertEquals("Order closed", result(main));
        assertNull(order(pos));
        assertTrue(waitFor(() -> main.findViewById(R.id.ll_trade) != null && tradeRow(main, pos) == null && tradeRow(main, pending) != null, 8000));
        // A pending order is deleted the same way.
        longPress(main, pending, "Close");
        // The pending order is removed by the same Close step, and the result still reads "Order
        // closed".
        main.findViewById(R.id.tv_buy).performClick();
        assertEquals("Order closed", result(main));
        assertNull(order(pending));
        assertTrue(waitFor(() -> main.findViewById(R.id.ll_trade) != null && tradeRow(main, pending) == null, 8000));
        // No request sent since login may carry the password in its URL.
        noPasswordInUrls(sent);
    }
}
