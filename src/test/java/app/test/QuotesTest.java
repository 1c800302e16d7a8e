/*
 * Robolectric tests of the quotes screen of Main2Activity, run against the stub market server held
 * by AppTestBase as `server`. Every test first logs in and waits until the EURUSD row shows a real
 * price. It then finds quote rows by their symbol text, reads their prices and colours, opens the
 * per-symbol options dialog, and clicks while idling the main looper so posted work runs before
 * the next check. The helpers are static and take the activity or an AppTestBase, so other test
 * classes can call them. The tests cover live prices and view modes, quotes split across socket
 * chunks, the dialog's chart and order actions, trading permissions, one-click trading with its
 * lot stepper, and removing symbols from the list.
 */
package app.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.Locale;

import app.imctrades.com.R;
import app.nscript.forex.Main2Activity;
import app.nscript.forex.PrefStore;
import app.nscript.forex.TerminalConfig;
import app.order.ui.OrderPlaceFragment;
import stubs.server.Market;

public class QuotesTest extends AppTestBase {

    /**
     * Logs in a returning user. A device delivers its sticky connectivity broadcast to the receiver
     * Main2Activity registers in onCreate right after the activity is up; Robolectric has none.
     */
    static Main2Activity login(AppTestBase test, int login, String password) {
        saveLogin(login, password, false);
        Main2Activity main = test.startApp();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Polls for up to 20000 ms until the EURUSD row exists and its ask text is no longer the
        // "--" placeholder; on timeout the screen dump becomes the failure message.
        assertTrue(screen(main), waitFor(() -> row(main, "EURUSD") != null && !rowText(main, "EURUSD", R.id.ll2_tv1).equals("--"), 20000));
        return main;
    }

    /**
     * Scans only the direct children of the ll_quote list and matches each row's ll1_tv1 text
     * exactly; contentEquals compares any CharSequence, including styled text. It returns null
     * while the list is not inflated or the symbol is absent, so waitFor lambdas can poll it.
     */
    static View row(Main2Activity main, String symbol) {
        ViewGroup list = main.findViewById(R.id.ll_quote);
        if (list == null) return null;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.ll1_tv1);
            if (name != null && symbol.contentEquals(name.getText())) return list.getChildAt(i);
        }
        return null;
    }

    static String rowText(Main2Activity main, String symbol, int id) {
        // Assumes the row exists; a missing row or view id ends in a NullPointerException.
        return ((TextView) row(main, symbol).findViewById(id)).getText().toString();
    }

    static Dialog openOptions(Main2Activity main, String symbol) {
        // The row's cover view shows the options dialog. Taking the latest dialog would return an
        // older one if the click showed none, so the isShowing assertion matters.
        row(main, symbol).findViewById(R.id.cover).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        return dialog;
    }

    static String price(double p) {
        // Uses ENGLISH so the decimal separator is a dot even after SettingsTest changes the
        // default locale. For example, 1.2001 gives "1.20010".
        return String.format(Locale.ENGLISH, "%.5f", p);
    }

    static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        // Runs the runnables and fragment transactions the click posted, so callers can assert
        // right after.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void tab(Main2Activity main, int id) {
        main.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static int colour(Main2Activity main, String symbol, int id) {
        return ((TextView) row(main, symbol).findViewById(id)).getCurrentTextColor();
    }

    @Test
    public void quotesUpdateLiveAndViewsSwitchAndAreKept() {
        Main2Activity main = login(this, 1001, "demo123");
        // Freezing stops the server's own price moves, so the shown prices stay equal to
        // server.ask and server.bid while compared.
        server.setFrozen(true);
        server.setPrice("EURUSD", 1.2);
        assertTrue(screen(main), waitFor(() -> rowText(main, "EURUSD", R.id.ll2_tv1).equals(price(server.ask("EURUSD")))
                && rowText(main, "EURUSD", R.id.ll3_tv1).equals(price(server.bid("EURUSD"))), 5000));
        // Price 1.2 shows an ask of 1.20010, and price 1.1 later shows a bid of 1.09990: ask and
        // bid sit 0.0001 either side of the set price.
        assertEquals("1.20010", rowText(main, "EURUSD", R.id.ll2_tv1));
        // dir 1 (up) shows the rising colour, dir 0 the falling one
        int blue = main.getResources().getColor(R.color.app_blue), red = main.getResources().getColor(R.color.app_red);
        assertEquals(blue, colour(main, "EURUSD", R.id.ll2_tv1));
        server.setPrice("EURUSD", 1.1);
        // The price fell from 1.2 to 1.1, so the ask turns to the falling colour.
        assertTrue(waitFor(() -> rowText(main, "EURUSD", R.id.ll3_tv1).equals("1.09990"), 5000));
        assertEquals(red, colour(main, "EURUSD", R.id.ll2_tv1));

        // complex view: time, spread, low and high
        click(openOptions(main, "EURUSD"), R.id.dg_viewmode);
        // the rows are rebuilt from the latest quotes
        assertTrue(waitFor(() -> row(main, "EURUSD").findViewById(R.id.ll1_tv3) != null
                && rowText(main, "EURUSD", R.id.ll3_tv3).startsWith("High: 1.2"), 5000));
        // The spread is in five-digit points: 1.10010 − 1.09990 = 0.00020, which is 20 points of
        // 0.00001.
        assertEquals("Spread: 20", rowText(main, "EURUSD", R.id.ll1_tv3));
        // Time is three two-digit groups separated by dots.
        assertTrue(rowText(main, "EURUSD", R.id.ll1_tv2).matches("\\d\\d\\.\\d\\d\\.\\d\\d"));
        // The low starts with 1.0 after the 1.09990 bid, and the high checked above with 1.2 after
        // the earlier 1.2 price.
        assertTrue(rowText(main, "EURUSD", R.id.ll2_tv3).startsWith("Low: 1.0"));
        // kept when the tab is left and shown again
        tab(main, R.id.tb_trade);
        tab(main, R.id.tb_quotes);
        // Switching tabs rebuilds the list, so the row must be waited for again before checking it
        // kept the complex layout.
        assertTrue(waitFor(() -> row(main, "EURUSD") != null, 3000));
        assertNotNull(row(main, "EURUSD").findViewById(R.id.ll1_tv3));
        // back to the simple view
        click(openOptions(main, "EURUSD"), R.id.dg_sviewmode);
        // Simple rows have no ll1_tv3 view, so the lookup returns null.
        assertEquals(null, row(main, "EURUSD").findViewById(R.id.ll1_tv3));
        assertEquals(price(server.ask("EURUSD")), rowText(main, "EURUSD", R.id.ll2_tv1));
    }

    @Test
    public void quoteSplitAcrossFramesAfterACompleteOneIsRead() throws Exception {
        Main2Activity main = login(this, 1001, "demo123");
        // the server's own frames stop, so only the frames below arrive
        java.lang.reflect.Field closing = Main2Activity.class.getDeclaredField("closeSocket");
        closing.setAccessible(true);
        closing.setBoolean(main, true);
        main.socketClient.closeBlocking();
        // The first chunk holds a complete EURUSD record and then only "(USDJPY:160.". The parser
        // must keep that tail and join it to the next chunk, so "160." + "150" gives 160.150, and
        // "0.7" + "1500" later gives 0.71500.
        main.parseSocketBuffer("(EURUSD:1.30500,1.30500,1700000000,1,1.2,1.4)(USDJPY:160.");
        main.parseSocketBuffer("150,160.150,1700000000,1,150,170)(AUDUSD:0.7");
        main.parseSocketBuffer("1500,0.71500,1700000000,1,0.6,0.8)");
        assertEquals(1.305, Double.parseDouble(main.symbolMap.get("EURUSD").getClosePrice()), 0.001);
        assertEquals(160.15, Double.parseDouble(main.symbolMap.get("USDJPY").getClosePrice()), 0.1);
        assertEquals(0.715, Double.parseDouble(main.symbolMap.get("AUDUSD").getClosePrice()), 0.001);
    }

    @Test
    public void symbolDialogOpensChartAndOrderScreen() {
        Main2Activity main = login(this, 1001, "demo123");
        // Opening the chart replaces the container content and records the symbol through
        // PrefStore.
        click(openOptions(main, "AUDUSD"), R.id.dg_openchart);
        assertTrue(waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.container)
                instanceof app.candlechart.CandleChartFragment, 3000));
        assertEquals("AUDUSD", app.nscript.forex.PrefStore.getCurrencyType(main));

        // The chart took over the container, so the quotes tab is shown again before using another
        // row.
        tab(main, R.id.tb_quotes);
        assertTrue(waitFor(() -> row(main, "USDJPY") != null, 3000));
        Dialog dialog = openOptions(main, "USDJPY");
        assertTrue(dialog.findViewById(R.id.dg_neworder).isEnabled());
        click(dialog, R.id.dg_neworder);
        assertTrue(waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.container)
                instanceof app.order.ui.OrderFragment, 3000));
        // The order screen is set up for the symbol whose dialog was used.
        assertEquals("USDJPY", main.orderFragment.quote.getTicket());
    }

    @Test
    public void newOrderRefusedForInvestorAccountOrSymbolNotAllowed() {
        // The "inv1001" password logs in with investor rights, which the dialog shows as a
        // disabled New Order button.
        Main2Activity main = login(this, 1001, "inv1001");
        Dialog dialog = openOptions(main, "EURUSD");
        assertFalse(dialog.findViewById(R.id.dg_neworder).isEnabled());
        dialog.dismiss();
        // The first activity is finished before a second login starts a new one.
        main.finish();
        // This changes shared server state; the finally block restores it so later tests see Forex
        // tradable.
        server.setCategoryTradable("Forex", false);
        try {
            Main2Activity watcher = login(this, 1001, "demo123");
            Dialog closed = openOptions(watcher, "EURUSD");
            assertFalse(closed.findViewById(R.id.dg_neworder).isEnabled());
        } finally {
            server.setCategoryTradable("Forex", true);
        }
    }

    static void press(View button) {
        // Sends raw down and up events instead of performClick because the stepper reacts to
        // touches. 150 ms of looper time covers the 100 ms delay with margin.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // the stepper moves 100 ms after the touch
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
    }

    static Main2Activity oneClick(AppTestBase test, String password) {
        Main2Activity main = login(test, 1001, password);
        // One-click mode adds a lot field to the row; its appearance shows the mode is on.
        click(openOptions(main, "EURUSD"), R.id.dg_oneclick);
        assertTrue(waitFor(() -> row(main, "EURUSD").findViewById(R.id.ll3_lot) != null, 2000));
        return main;
    }

    /** The result screen a one-click order opens (kept: it closes itself half a second after the answer). */
    static OrderPlaceFragment resultScreen(Main2Activity main) {
        // Runs the transaction the order click queued, so the result fragment is already in the
        // container. The cast fails if something else is shown there.
        main.getSupportFragmentManager().executePendingTransactions();
        return (OrderPlaceFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void oneClickBuyOpensPositionShownInTradeTab() {
        Main2Activity main = oneClick(this, "demo123");
        // Frozen prices keep the shown ask equal to the price the order opens at.
        server.setFrozen(true);
        View row = row(main, "EURUSD");
        assertEquals("0.01", rowText(main, "EURUSD", R.id.ll3_lot));
        // One step adds 0.01, taking 0.01 to 0.02.
        press(row.findViewById(R.id.qup));
        assertEquals("0.02", rowText(main, "EURUSD", R.id.ll3_lot));
        String shownAsk = rowText(main, "EURUSD", R.id.ll2_tv1);

        // A tap on the ask column places a buy, which the server records as cmd 0 and the trade
        // tab shows as "Buy".
        row.findViewById(R.id.ll2).performClick();
        OrderPlaceFragment result = resultScreen(main);
        assertTrue(waitFor(() -> texts(result.rootView).contains("Order opened"), 10000));
        assertTrue(texts(result.rootView).contains("EURUSD at"));
        List<Market.Order> orders = server.openOrders(1001);
        assertEquals(1, orders.size());
        assertEquals("EURUSD", orders.get(0).symbol);
        assertEquals(0, orders.get(0).cmd);
        assertEquals(0.02, orders.get(0).lots, 1e-9);
        assertEquals(shownAsk, price(orders.get(0).openPrice));

        // After the result screen closes itself, the trade tab lists the position as symbol, side,
        // lots and open price on separate lines.
        boolean shown = waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.container)
                instanceof app.trade.TradeFragment && screen(main).contains("EURUSD,\nBuy\n0.02\n" + shownAsk), 10000);
        assertTrue(screen(main), shown);
    }

    @Test
    public void oneClickLotStepperKeepsLimitsAndRefusalShowsServersAnswer() {
        // The investor password makes the server refuse the order placed below.
        Main2Activity main = oneClick(this, "inv1001");
        View row = row(main, "EURUSD");
        EditText lot = row.findViewById(R.id.ll3_lot);
        View up = row.findViewById(R.id.qup), down = row.findViewById(R.id.qdown);
        // 0.01 is the lower limit, so stepping down leaves it unchanged.
        press(down);
        assertEquals("0.01", lot.getText().toString());
        // a cleared field steps from nothing
        lot.setText("");
        press(up);
        assertEquals("0.01", lot.getText().toString());
        lot.setText("");
        press(down);
        assertEquals("0.01", lot.getText().toString());
        // 99.99 + 0.01 reaches the 100.0 upper limit. The up button is then disabled, a further
        // press changes nothing, and one step down gives 99.99 and enables it again.
        lot.setText("99.99");
        press(up);
        assertEquals("100.0", lot.getText().toString());
        assertFalse(up.isEnabled());
        press(up);
        assertEquals("100.0", lot.getText().toString());
        press(down);
        assertEquals("99.99", lot.getText().toString());
        assertTrue(up.isEnabled());
        // a typed lot is the row's lot too
        lot.setText("0.07");

        int before = server.openOrders(1001).size();
        // Clicks the row's other price column with the typed lot of 0.07.
        row.findViewById(R.id.ll3).performClick();
        OrderPlaceFragment result = resultScreen(main);
        assertTrue(waitFor(() -> texts(result.rootView).contains("Trading is disabled: investor password"), 10000));
        // The result screen shows the lot followed by a space.
        assertEquals("0.07 ", ((TextView) result.rootView.findViewById(R.id.st)).getText().toString());
        // The refusal leaves the account's open orders unchanged.
        assertEquals(before, server.openOrders(1001).size());
    }

    static void tap(ListView list, int pos) {
        // Builds the item view from the adapter and passes it with item id 0, so the click reaches
        // the list's item listener.
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, 0);
    }

    @Test
    public void editListDeletesSelectedRowsButNotDefaultPairs() {
        Main2Activity main = login(this, 1001, "demo123");
        // Joined with commas to match the stored symbol list string.
        String defaults = String.join(",", TerminalConfig.forexSymbols);
        PrefStore.addSymbol(main, "GBPUSD"); // added before (SymbolTabTest adds it through its screen)
        shadowOf(main).clickMenuItem(R.id.action_edit_type);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = main.findViewById(R.id.listView1);
        // 13 rows are the 12 default pairs plus the added GBPUSD, which comes last at index 12.
        assertEquals(13, list.getAdapter().getCount());
        assertEquals("GBPUSD", list.getAdapter().getItem(12));

        shadowOf(main).clickMenuItem(R.id.action_delete_type);
        View bar = main.findViewById(R.id.customView);
        assertEquals(View.VISIBLE, bar.getVisibility());
        tap(list, 0);
        tap(list, 12);
        // Rows 0 (a default pair) and 12 (GBPUSD) are selected, so the bar counts 2.
        assertEquals("2", ((TextView) bar.findViewById(R.id.count)).getText().toString());
        bar.findViewById(R.id.imageView1).performClick();
        assertEquals(defaults, PrefStore.getSymbolsList(main));
        // Only GBPUSD is removed: the stored list equals the defaults again and 12 rows remain.
        assertEquals(12, list.getAdapter().getCount());
        // select all, delete: the default pairs stay
        bar.findViewById(R.id.imageView2).performClick();
        // Select all marks every one of the 12 rows, but deleting keeps the stored list at the
        // defaults.
        assertEquals("12", ((TextView) bar.findViewById(R.id.count)).getText().toString());
        bar.findViewById(R.id.imageView1).performClick();
        assertEquals(defaults, PrefStore.getSymbolsList(main));

        main.onBackPressed();
        // Back returns to the quotes list, which now shows the default pairs without GBPUSD.
        assertTrue(waitFor(() -> row(main, "USDCHF") != null, 3000));
        assertEquals(null, row(main, "GBPUSD"));
    }
}
