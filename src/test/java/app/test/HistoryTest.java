/*
 * Checks the history tab of the main activity against the stub server. After login it opens the
 * tab and checks the summary fields, the open and close times of one row, row order under each
 * sort, the symbol filter, period reloads and a custom date range. Rows are identified by the
 * ticket text in each child of ll_trade. Expected tickets come from the server's closed orders for
 * the demo login. Menu choices go through pick, and each check after a tap polls with waitFor
 * because the list may change after the tap returns. A separate test calls the static week-range
 * computation directly.
 */
package app.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.imctrades.com.R;
import app.nscript.forex.Main2Activity;
import stubs.server.Market;
import stubs.server.StubServer;

/** History tab: closed orders, summary, periods, symbol filter, sorting. */
public class HistoryTest extends AppTestBase {

    /**
     * The demo account whose closed orders ticket() searches and whose history the app shows.
     */
    static final int LOGIN = StubServer.DEMO_LOGIN;

    /** Tickets of the history rows, top to bottom. */
    static List<Long> rows(Main2Activity main) {
        // Returns an empty list while ll_trade is not inflated, so waitFor conditions can poll it
        // before the tab exists; each row must hold a numeric id TextView or parseLong throws.
        List<Long> ids = new ArrayList<>();
        ViewGroup list = main.findViewById(R.id.ll_trade);
        for (int i = 0; list != null && i < list.getChildCount(); i++)
            ids.add(Long.parseLong(((TextView) list.getChildAt(i).findViewById(R.id.id)).getText().toString()));
        return ids;
    }

    static long ticket(String type, String symbol) {
        // Returns the first closed order matching both the type code and the symbol; the balance
        // entry has type "BA" and an empty symbol. The AssertionError names the pair, so the test
        // fails at once when the server's history lacks that order.
        for (Market.Order o : server.history(LOGIN)) if (o.type().equals(type) && o.symbol.equals(symbol)) return o.ticket;
        throw new AssertionError(type + " " + symbol);
    }

    /** Opens a history menu's popup and taps the entry that starts with the text. */
    static void pick(Main2Activity main, int menuItem, String entry) {
        // The menu item opens a popup, and the application's latest popup is the one just shown.
        // Entries are matched by prefix, so the first visible TextView in tree order whose text
        // starts with the entry wins.
        shadowOf(main).clickMenuItem(menuItem);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View v = OrdersTest.find(popup.getContentView(), x -> x instanceof TextView && ((TextView) x).getText().toString().startsWith(entry));
        while (!(v.getTag() instanceof Integer)) v = (View) v.getParent();
        // The matched TextView is not itself the clickable entry: the loop above climbs to the
        // nearest ancestor tagged with an Integer, and that ancestor receives the click.
        v.performClick();
    }

    static boolean showing(Main2Activity main, Long... tickets) {
        // True only for these tickets in this exact order, e.g. (usdjpy, eurusd, deposit) does not
        // match a list holding the same three in another order.
        return rows(main).equals(List.of(tickets));
    }

    static String text(Main2Activity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void weekRangeStartsOnTheSundayBeforeInThePreviousMonth() {
        // Wednesday 2 July 2025: its week starts on Sunday 29 June
        long noon = java.time.LocalDateTime.of(2025, 7, 2, 12, 0).toEpochSecond(java.time.ZoneOffset.UTC);
        // getPeriodRange returns {start, end} in epoch seconds; the expected start is the Sunday
        // at midnight UTC, even though it falls in the month before the given instant.
        long sunday = java.time.LocalDate.of(2025, 6, 29).atStartOfDay(java.time.ZoneOffset.UTC).toEpochSecond();
        long[] week = Main2Activity.getPeriodRange(noon, 10080);
        assertEquals(sunday, week[0]);
        // The end is inclusive: the last second before the next Sunday, 604800 − 1 = 604799
        // seconds after the start.
        assertEquals(sunday + 7 * 86400 - 1, week[1]);
    }

    @Test
    public void historyRowsSummaryPeriodsFilterAndSorting() throws Exception {
        saveLogin(LOGIN, StubServer.DEMO_PASSWORD, false);
        Main2Activity main = startApp();
        // The history is opened only after the quotes have loaded, waiting up to 20 s after start.
        assertTrue(waitFor(() -> main.symbolMap.containsKey("EURUSD"), 20000));
        // Three closed orders on the server: the balance entry, a EURUSD buy and a USDJPY sell.
        // Their tickets are read from the server rather than written into the test.
        long deposit = ticket("BA", ""), eurusd = ticket("B", "EURUSD"), usdjpy = ticket("S", "USDJPY");
        main.findViewById(R.id.tb_history).performClick();
        assertTrue(waitFor(() -> rows(main).size() == 3, 8000));
        // containsAll checks membership only; the default order of rows is not asserted here.
        assertTrue(rows(main).containsAll(List.of(deposit, eurusd, usdjpy)));
        // The summary of the history answer.
        assertEquals("Profit", text(main, R.id.equity_label));
        // On this tab the account fields carry the history summary: equity shows the profit,
        // free_margin shows 10000.00, and balance is their sum, 10000.00 + 12.60 = 10012.60.
        assertEquals("12.60", text(main, R.id.equity));
        assertEquals("10000.00", text(main, R.id.free_margin));
        assertEquals("10012.60", text(main, R.id.balance));
        // A row shows its open and its close time.
        SimpleDateFormat f = new SimpleDateFormat("dd MMM kk:mm:ss");
        // kk gives hours 1 to 24, and the expected text uses UTC, so the row must render the
        // server's seconds in UTC with this same pattern; month names follow the default locale on
        // both sides.
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        for (Market.Order o : server.history(LOGIN)) {
            // Only the EURUSD trade is checked; its row is found by its position in rows().
            if (o.ticket != eurusd) continue;
            View row = ((ViewGroup) main.findViewById(R.id.ll_trade)).getChildAt(rows(main).indexOf(eurusd));
            assertEquals(f.format(new Date(o.openTime * 1000)), ((TextView) row.findViewById(R.id.date)).getText().toString());
            assertEquals(f.format(new Date(o.closeTime * 1000)), ((TextView) row.findViewById(R.id.datex)).getText().toString());
        }
        // Sorting by profit, both ways; by order (ticket).
        pick(main, R.id.action_updown_type, "Profit");
        // The first Profit pick may sort either way, so both orders are accepted; either way the
        // deposit sits at one end and usdjpy at the other.
        assertTrue(waitFor(() -> showing(main, usdjpy, eurusd, deposit) || showing(main, deposit, eurusd, usdjpy), 3000));
        List<Long> first = rows(main);
        pick(main, R.id.action_updown_type, "Profit");
        // A second Profit pick must reverse the list: the first row becomes last and the last
        // becomes first.
        assertTrue(waitFor(() -> rows(main).get(0).equals(first.get(2)) && rows(main).get(2).equals(first.get(0)), 3000));
        pick(main, R.id.action_updown_type, "Order");
        assertTrue(waitFor(() -> showing(main, deposit, eurusd, usdjpy) || showing(main, usdjpy, eurusd, deposit), 3000));
        // The symbol filter.
        pick(main, R.id.action_symbols_type, "USDJPY");
        // Filtering by USDJPY leaves only its trade; All then brings back all three.
        assertTrue(waitFor(() -> showing(main, usdjpy), 3000));
        pick(main, R.id.action_symbols_type, "All");
        assertTrue(waitFor(() -> rows(main).size() == 3, 3000));
        // Periods reload the history from q2.php with FROM and TO, after a trade frame (a trade
        // opened elsewhere) too.
        OrdersTest.openElsewhere("EURUSD", 0, 0.01, 0, 0, 0);
        // The period picks wait until Main2Activity.requestToken is non-empty after the trade
        // placed through api.php, so each reload below comes after that trade frame.
        assertTrue(waitFor(() -> !Main2Activity.requestToken.isEmpty(), 5000));
        pick(main, R.id.action_time_interval, "Last Week");
        // Each period reloads from the server. Only usdjpy closed within the last week, none
        // today, both trades within the last month, and all three within three months.
        assertTrue(waitFor(() -> showing(main, usdjpy), 8000));
        pick(main, R.id.action_time_interval, "Today");
        assertTrue(waitFor(() -> rows(main).isEmpty(), 8000));
        pick(main, R.id.action_time_interval, "Last Month");
        assertTrue(waitFor(() -> rows(main).containsAll(List.of(eurusd, usdjpy)), 8000));
        pick(main, R.id.action_time_interval, "Last 3 Months");
        assertTrue(waitFor(() -> rows(main).size() == 3, 8000));
        // Custom dates from the picker: 12 to 5 days ago holds only the EURUSD trade.
        pick(main, R.id.action_time_interval, "Custom");
        Dialog d = ShadowDialog.getLatestDialog();
        // Both dates are computed in the default time zone; Calendar.MONTH is zero-based like
        // DatePicker's month, so it is passed unchanged.
        Calendar from = Calendar.getInstance(), to = Calendar.getInstance();
        from.add(Calendar.DAY_OF_MONTH, -12);
        to.add(Calendar.DAY_OF_MONTH, -5);
        ((DatePicker) d.findViewById(R.id.datePicker1)).updateDate(from.get(Calendar.YEAR), from.get(Calendar.MONTH), from.get(Calendar.DAY_OF_MONTH));
        ((DatePicker) d.findViewById(R.id.datePicker2)).updateDate(to.get(Calendar.YEAR), to.get(Calendar.MONTH), to.get(Calendar.DAY_OF_MONTH));
        d.findViewById(R.id.ok).performClick();
        // After OK, the range from the two pickers is loaded, and only the EURUSD trade falls in
        // it.
        assertTrue(waitFor(() -> showing(main, eurusd), 8000));
        pick(main, R.id.action_time_interval, "All");
        // All drops the custom range and shows the three rows again.
        assertTrue(waitFor(() -> rows(main).size() == 3, 8000));
    }
}
