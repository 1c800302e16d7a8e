package app.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

import app.imctrades.com.R;
import app.nscript.forex.Main2Activity;

public class QuotesTest extends AppTestBase {

    /**
     * Logs in a returning user. A device delivers its sticky connectivity broadcast to the receiver
     * Main2Activity registers in onCreate right after the activity is up; Robolectric has none.
     */
    static Main2Activity login(AppTestBase test, int login, String password) {
        saveLogin(login, password, false);
        Main2Activity main = test.startApp();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(screen(main), waitFor(() -> row(main, "EURUSD") != null && !rowText(main, "EURUSD", R.id.ll2_tv1).equals("--"), 20000));
        return main;
    }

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
        return ((TextView) row(main, symbol).findViewById(id)).getText().toString();
    }

    static Dialog openOptions(Main2Activity main, String symbol) {
        row(main, symbol).findViewById(R.id.cover).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        return dialog;
    }

    static String price(double p) {
        return String.format(Locale.ENGLISH, "%.5f", p);
    }

    static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        waitFor(() -> false, 300);
    }

    static void tab(Main2Activity main, int id) {
        main.findViewById(id).performClick();
        waitFor(() -> false, 300);
    }

    static int colour(Main2Activity main, String symbol, int id) {
        return ((TextView) row(main, symbol).findViewById(id)).getCurrentTextColor();
    }

    @Test
    public void quotesUpdateLiveAndViewsSwitchAndAreKept() {
        Main2Activity main = login(this, 1001, "demo123");
        server.setFrozen(true);
        server.setPrice("EURUSD", 1.2);
        assertTrue(screen(main), waitFor(() -> rowText(main, "EURUSD", R.id.ll2_tv1).equals(price(server.ask("EURUSD")))
                && rowText(main, "EURUSD", R.id.ll3_tv1).equals(price(server.bid("EURUSD"))), 5000));
        assertEquals("1.20010", rowText(main, "EURUSD", R.id.ll2_tv1));
        // dir 1 (up) shows the rising colour, dir 0 the falling one
        int blue = main.getResources().getColor(R.color.app_blue), red = main.getResources().getColor(R.color.app_red);
        assertEquals(blue, colour(main, "EURUSD", R.id.ll2_tv1));
        server.setPrice("EURUSD", 1.1);
        assertTrue(waitFor(() -> rowText(main, "EURUSD", R.id.ll3_tv1).equals("1.09990"), 5000));
        assertEquals(red, colour(main, "EURUSD", R.id.ll2_tv1));

        // complex view: time, spread, low and high
        click(openOptions(main, "EURUSD"), R.id.dg_viewmode);
        assertTrue(waitFor(() -> row(main, "EURUSD").findViewById(R.id.ll1_tv3) != null, 2000));
        assertEquals("Spread: 20", rowText(main, "EURUSD", R.id.ll1_tv3));
        assertTrue(rowText(main, "EURUSD", R.id.ll1_tv2).matches("\\d\\d\\.\\d\\d\\.\\d\\d"));
        assertTrue(rowText(main, "EURUSD", R.id.ll2_tv3).startsWith("Low: 1.0"));
        assertTrue(rowText(main, "EURUSD", R.id.ll3_tv3).startsWith("High: 1.2"));
        // kept when the tab is left and shown again
        tab(main, R.id.tb_trade);
        tab(main, R.id.tb_quotes);
        assertTrue(waitFor(() -> row(main, "EURUSD") != null, 3000));
        assertNotNull(row(main, "EURUSD").findViewById(R.id.ll1_tv3));
        // back to the simple view
        click(openOptions(main, "EURUSD"), R.id.dg_sviewmode);
        assertEquals(null, row(main, "EURUSD").findViewById(R.id.ll1_tv3));
        assertEquals(price(server.ask("EURUSD")), rowText(main, "EURUSD", R.id.ll2_tv1));
    }

    @Test
    public void symbolDialogOpensChartAndOrderScreen() {
        Main2Activity main = login(this, 1001, "demo123");
        click(openOptions(main, "AUDUSD"), R.id.dg_openchart);
        assertTrue(waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.container)
                instanceof app.candlechart.CandleChartFragment, 3000));
        assertEquals("AUDUSD", app.nscript.forex.PrefStore.getCurrencyType(main));

        tab(main, R.id.tb_quotes);
        assertTrue(waitFor(() -> row(main, "USDJPY") != null, 3000));
        Dialog dialog = openOptions(main, "USDJPY");
        assertTrue(dialog.findViewById(R.id.dg_neworder).isEnabled());
        click(dialog, R.id.dg_neworder);
        assertTrue(waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.container)
                instanceof app.order.ui.OrderFragment, 3000));
        assertEquals("USDJPY", main.orderFragment.quote.getTicket());
        System.out.println(screen(main));
    }

    @Test
    public void newOrderRefusedForInvestorAccountAndSymbolNotOffered() {
        Main2Activity main = login(this, 1001, "inv1001");
        Dialog dialog = openOptions(main, "EURUSD");
        assertFalse(dialog.findViewById(R.id.dg_neworder).isEnabled());
        dialog.dismiss();
    }
}
