/*
 * Tests the symbol picker opened from the quotes menu. Ticking a symbol adds it to the saved list
 * once. Back on the quotes, the new row shows prices set on the server. The helpers find a symbol
 * in the picker's adapter and read its check box from a freshly built row.
 */
package app.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.annotation.Config;

import app.imctrades.com.R;
import app.nscript.forex.Main2Activity;
import app.nscript.forex.PrefStore;
import app.nscript.forex.symbol_tab.SymbolTabFragment;

/** A tall screen: the quotes list redraws only the rows on screen, and the added row is the last. */
@Config(sdk = 35, qualifiers = "w360dp-h1400dp")
public class SymbolTabTest extends AppTestBase {

    /**
     * Searches the adapter rather than the visible children, so a symbol scrolled off screen is
     * still found. Items that are not a ListItem are skipped, and a missing symbol fails the test
     * with its name.
     */
    static int position(ListView list, String symbol) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof app.model.ListItem
                    && symbol.equals(((app.model.ListItem) list.getAdapter().getItem(i)).getName())) return i;
        }
        throw new AssertionError(symbol + " not listed");
    }

    /**
     * getView with a null convertView builds a new row, so the state comes from the adapter's data
     * and not from a recycled view. The check box must be the row's first child.
     */
    static boolean ticked(ListView list, String symbol) {
        return texts(list.getAdapter().getView(position(list, symbol), null, list)).contains(symbol)
                && ((CheckBox) ((android.view.ViewGroup) list.getAdapter().getView(position(list, symbol), null, list)).getChildAt(0)).isChecked();
    }

    @Test
    public void addedSymbolShowsInQuotesWithLivePrices() {
        Main2Activity main = QuotesTest.login(this, 1001, "demo123");
        assertNull(QuotesTest.row(main, "GBPUSD"));

        shadowOf(main).clickMenuItem(R.id.action_add_type);
        shadowOf(Looper.getMainLooper()).idle();
        SymbolTabFragment screen = (SymbolTabFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
        ListView list = (ListView) screen.getView();
        assertTrue(ticked(list, "EURUSD"));
        assertFalse(ticked(list, "GBPUSD"));

        QuotesTest.tap(list, position(list, "GBPUSD"));
        assertTrue(ticked(list, "GBPUSD"));
        // a symbol already in the list is not added twice
        QuotesTest.tap(list, position(list, "EURUSD"));
        // The saved list is the built-in symbols joined by commas with GBPUSD once at the end.
        // Tapping EURUSD, already present, leaves the list unchanged.
        assertEquals(String.join(",", app.nscript.forex.TerminalConfig.forexSymbols) + ",GBPUSD", PrefStore.getSymbolsList(main));

        main.onBackPressed();
        server.setFrozen(true);
        server.setPrice("GBPUSD", 1.3);
        // With the price set to 1.3, the row must show 1.30010 and 1.29990, that is 0.0001 above
        // and below.
        boolean live = waitFor(() -> QuotesTest.row(main, "GBPUSD") != null
                && QuotesTest.rowText(main, "GBPUSD", R.id.ll2_tv1).equals("1.30010")
                && QuotesTest.rowText(main, "GBPUSD", R.id.ll3_tv1).equals("1.29990"), 10000);
        assertTrue(screen(main), live);
    }
}
