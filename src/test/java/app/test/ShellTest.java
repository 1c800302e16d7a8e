/*
 * Robolectric tests of the hub's shell. Phones reach the signed-in hub through signedIn(). Tablets
 * go through startTablet(), which recreates the splash in landscape and builds Main2Activity from
 * the intent the splash started. Checks read which fragment sits in a container, which toolbar
 * items show, the action bar title and PrefStore values. The server behind `server` supplies
 * orders and pushes, and also serves as a second terminal. After a click the tests often wait on a
 * condition that is never true, which simply pauses so the change can take effect before the
 * assertion reads it.
 */
package app.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.PictureInPictureParams;
import android.app.RemoteAction;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import app.candlechart.CandleChartFragment;
import app.host.RunApp;
import app.forex.watchlist.QuoteListFragment;
import app.imctrades.com.R;
import app.nscript.forex.LoginDialog;
import app.nscript.forex.Main2Activity;
import app.nscript.forex.PrefStore;
import app.nscript.forex.about.AboutFragment;
import app.nscript.forex.news.NewsFragment;
import app.nscript.forex.settings.SettingsFragment;
import app.nscript.forex.symbol_tab.SymbolTabFragment;
import app.nscript.forex.splash.SplashActivity;
import app.nscript.other.SocketActivity;
import app.nscript.other.TryActivity;
import app.trade.TradeFragment;
import stubs.server.StubServer;

/** The hub's shell: drawer and tabs, tablet panels, picture-in-picture, app update, connectivity. */
public class ShellTest extends AppTestBase {


    /** On a tablet held upright the splash asks for landscape; the system turns the screen and starts it again. */
    private Main2Activity startTablet() {
        // The "+" prefix applies the orientation on top of the test's own qualifiers, such as
        // sw800dp, so only the orientation changes.
        RuntimeEnvironment.setQualifiers("+port");
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, splash.get().getRequestedOrientation());
        // Robolectric does not turn the screen by itself, so the test switches the qualifiers and
        // recreates the splash the way the system would.
        RuntimeEnvironment.setQualifiers("+land");
        splash.recreate();
        // A one-element array lets the lambda, which may only capture effectively final locals,
        // hand the started intent out.
        Intent[] next = new Intent[1];
        // Polls for up to 15 s until the splash starts its next activity. The hub is then built
        // from that very intent, so it gets what the splash sent.
        assertTrue(waitFor(() -> (next[0] = shadowOf(splash.get()).getNextStartedActivity()) != null, 15000));
        main = Robolectric.buildActivity(Main2Activity.class, next[0]).setup().get();
        assertTrue(Main2Activity.isTablet);
        return main;
    }

    /**
     * The fragment now in the given container of the hub, or null when nothing has been added
     * there.
     */
    private Fragment in(int container) {
        return main.getSupportFragmentManager().findFragmentById(container);
    }

    private Menu menu() {
        return ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
    }

    /**
     * False both for an item the current menu lacks and for one that is hidden, so a section's
     * actions count only when they really show.
     */
    private boolean shows(int item) {
        MenuItem i = menu().findItem(item);
        return i != null && i.isVisible();
    }

    /**
     * String.valueOf turns a null title into the text "null", so the comparisons need no null
     * check.
     */
    private String title() {
        return String.valueOf(main.getSupportActionBar().getTitle());
    }

    /** Opens a market order on the server directly, as another terminal would. */
    private static void openOnServer(String symbol) throws Exception {
        // Pipe-separated fields ask the server to open 0.01 lots of the symbol for account 1001 at
        // its current ask, with stop loss and take profit at zero.
        String q = "MODE=DP_ORDERSOPEN|LOGIN=1001|SYMBOL=" + symbol + "|OPENPRICE=" + server.ask(symbol)
                + "|VOLUME=0.01|STOPLOSS=0|TAKEPROFIT=0|CMD=0|PASSWORD=demo123";
        // The whole query is URL-encoded so its pipes and equals signs travel as one parameter
        // value. Try-with-resources closes the stream even when the assertion fails.
        try (InputStream in = new URL(server.baseUrl() + "/api.php?query=" + URLEncoder.encode(q, "UTF-8")).openStream()) {
            // new String(bytes) decodes with the platform default charset.
            String answer = new String(in.readAllBytes());
            // The server's answer doubles as the failure message, so a refused order shows what
            // the server said.
            assertTrue(answer, answer.contains("successfully"));
        }
    }

    @Test
    public void drawerSectionsOpenWithTitleMenuAndBack() {
        signedIn();
        // Drawer positions 0 to 6 in order. Positions 2 and 3 both show a TradeFragment and are
        // told apart only by their titles.
        Class<?>[] screens = {QuoteListFragment.class, CandleChartFragment.class, TradeFragment.class,
                TradeFragment.class, NewsFragment.class, SettingsFragment.class, AboutFragment.class};
        String[] titles = {"Quotes", "Chart", "Trade", "History", "News", "Settings", "About"};
        for (int i = 0; i < screens.length; i++) {
            drawer(i);
            // The message names the position and the fragment actually found, so a wrong section
            // is easy to trace.
            assertTrue(i + ": " + in(R.id.container), screens[i].isInstance(in(R.id.container)));
            // The chart section is titled with the saved currency type instead of a fixed word, so
            // for position 1 the expected title comes from PrefStore.
            assertEquals(i == 1 ? PrefStore.getCurrencyType(main) : titles[i], title());
            // Only the sections at positions 1 to 3 are checked for their own toolbar actions. The
            // other positions are checked for fragment and title alone.
            if (i == 1) {
                assertTrue(shows(R.id.action_candle_type) && shows(R.id.action_currency_type)
                        && shows(R.id.action_option) && shows(R.id.action_order));
            } else if (i == 2) {
                assertTrue(shows(R.id.action_updown_type) && shows(R.id.action_pip));
            } else if (i == 3) {
                assertTrue(shows(R.id.action_symbols_type) && shows(R.id.action_time_interval)
                        && shows(R.id.action_updown_type));
            }
        }
        // bottom tabs open the same sections
        main.findViewById(R.id.tb_history).performClick();
        // The condition never holds, so the call only lets 300 ms pass for the tab switch to take
        // effect before the title is read.
        waitFor(() -> false, 300);
        assertEquals("History", title());
        main.findViewById(R.id.tb_quotes).performClick();
        waitFor(() -> false, 300);
        assertTrue(in(R.id.container) instanceof QuoteListFragment);

        // quotes menu "add" leaves the sections (position -1): back returns to quotes
        shadowOf(main).clickMenuItem(R.id.action_add_type);
        waitFor(() -> false, 300);
        assertTrue(in(R.id.container) instanceof SymbolTabFragment);
        // Back from the symbol picker returns to the list and must not finish the hub, which the
        // isFinishing check below confirms.
        main.onBackPressed();
        waitFor(() -> false, 300);
        assertTrue(in(R.id.container) instanceof QuoteListFragment);
        assertFalse(main.isFinishing());
        // back on a section leaves the app
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    @Config(qualifiers = "sw800dp-land")
    public void tabletSignsInThroughTheLoginDialog() {
        startTablet();
        // Without a saved login the tablet hub offers sign-in as a dialog fragment found by its
        // tag.
        assertTrue(waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("New Account") instanceof LoginDialog, 5000));
        LoginDialog dialog = (LoginDialog) main.getSupportFragmentManager().findFragmentByTag("New Account");
        assertTrue(dialog.getDialog().isShowing());
        // The decor view is the root of the dialog's window, so all of the dialog's text lies
        // below it.
        String s = texts(dialog.getDialog().getWindow().getDecorView());
        assertTrue(s, s.contains("Sign in to a demo account"));
    }

    @Test
    @Config(qualifiers = "sw800dp-land")
    public void tabletPanelsSideBySideResizeKeptAndSideTabs() {
        // Unlike the previous test, a saved login lets the tablet hub sign in at once and fill all
        // three containers instead of showing the dialog.
        saveLogin(1001, "demo123", false);
        startTablet();
        // Quotes, chart and trades must sit in their three containers together. 20 s allows for
        // sign-in and the first data.
        assertTrue(waitFor(() -> in(R.id.container) instanceof QuoteListFragment
                && in(R.id.container2) instanceof CandleChartFragment && in(R.id.container3) instanceof TradeFragment, 20000));
        // The parent of pan3 receives the drag, and its height is the whole range the divider
        // moves over.
        View parent = main.findViewById(R.id.pan3).getParent() instanceof View ? (View) main.findViewById(R.id.pan3).getParent() : null;
        View top = main.findViewById(R.id.container3_rev);
        // Layout must have given the parent a height, and the trade fragment must have its header
        // height, before the drag arithmetic below means anything.
        assertTrue(waitFor(() -> parent.getHeight() > 0 && main.tradeFragment.headerHeight >= 0, 5000));
        int h = parent.getHeight();
        // The drag ends 20 px below two thirds of the height. For example, h = 900 gives y = 620.
        int y = h * 2 / 3 + 20;
        long t = SystemClock.uptimeMillis();
        // All events share down time t. The first down goes to pan3, and then the parent gets a
        // down at two thirds of its height, a move to y and an up at y.
        main.findViewById(R.id.pan3).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        parent.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, h * 2 / 3, 0));
        parent.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, y, 0));
        parent.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, y, 0));
        waitFor(() -> false, 200);
        // The top panel follows the finger exactly and the height is saved, so y is both the
        // layout height and the stored preference.
        assertEquals(y, top.getLayoutParams().height);
        assertEquals(y, PrefStore.getTradeHeight(main));
        // the top collapsed and restored gives both panels their heights back
        View bottom = main.findViewById(R.id.container3);
        // The two panels split the parent's height. With h = 900 and y = 620 the bottom one gets
        // 280.
        assertEquals(h - y, bottom.getLayoutParams().height);
        // The && operator short-circuits, so restoreTop runs only when the collapse reported true,
        // and both calls must succeed.
        assertTrue(main.chartHolder.collapseTopPanel() && main.chartHolder.restoreTop());
        assertEquals(y, top.getLayoutParams().height);
        assertEquals(h - y, bottom.getLayoutParams().height);
        // a drag above half the height stops at half
        t = SystemClock.uptimeMillis();
        main.findViewById(R.id.pan3).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        parent.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        // The finger goes up to a quarter of the height but the divider stops at half. With h =
        // 900 the drag ends at 225, yet 450 is stored.
        parent.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, h / 4, 0));
        parent.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, h / 4, 0));
        assertEquals(h / 2, PrefStore.getTradeHeight(main));
        // Writing h - h / 2 rather than h / 2 covers odd heights: with h = 901 the top gets 450
        // and the bottom 451.
        assertEquals(h - h / 2, main.findViewById(R.id.container3).getLayoutParams().height);

        // the side tabs switch sections
        main.findViewById(R.id.tb_settings).performClick();
        waitFor(() -> false, 300);
        assertTrue(in(R.id.container) instanceof SettingsFragment);
        main.findViewById(R.id.tb_quotes).performClick();
        waitFor(() -> false, 300);
        assertTrue(in(R.id.container) instanceof QuoteListFragment);

        // the height is kept: a new start lays the panels out with it
        main.finish();
        // A new hub built without any intent has only the stored preference to take the height
        // from.
        Main2Activity again = Robolectric.buildActivity(Main2Activity.class).setup().get();
        View top2 = again.findViewById(R.id.container3_rev);
        assertTrue(waitFor(() -> top2.getLayoutParams().height == h / 2, 5000));
    }

    /** Keeps what the app asks the system for on entering picture-in-picture. */
    @Implements(Activity.class)
    public static class PipRecorder extends ShadowActivity {
        /**
         * Holds the params of the latest call. The value stays until the next call overwrites it,
         * and the test reads it after entering.
         */
        static PictureInPictureParams params;

        /**
         * Records the argument, then lets ShadowActivity handle the call as usual, so the activity
         * still enters picture-in-picture.
         */
        @Implementation
        @Override
        protected boolean enterPictureInPictureMode(PictureInPictureParams p) {
            params = p;
            return super.enterPictureInPictureMode(p);
        }
    }

    @Test
    @Config(shadows = PipRecorder.class)
    public void pictureInPictureShowsTheChosenTradesCompact() throws Exception {
        // Six orders over three symbols, two each, which is more rows than the four that
        // picture-in-picture accepts.
        String[] symbols = {"EURUSD", "USDJPY", "GBPUSD", "EURUSD", "USDJPY", "GBPUSD"};
        for (String s : symbols) openOnServer(s);
        // The server holds all six orders before the app signs in, so the trade list loads them
        // together.
        assertEquals(6, server.openOrders(1001).size());
        signedIn();
        drawer(2);
        TradeFragment trades = main.tradeFragment;
        LinearLayout rows = trades.getView().findViewById(R.id.ll_trade);
        // The adapter count and the inflated rows must both reach six. 20 s covers sign-in and
        // fetching the orders.
        assertTrue(waitFor(() -> trades.ordersView != null && trades.ordersView.getCount() == 6 && rows.getChildCount() == 6, 20000));

        // The pip action does not enter at once. It switches the trade list to select mode and
        // shows an accept action.
        shadowOf(main).clickMenuItem(R.id.action_pip);
        waitFor(() -> false, 300);
        assertTrue(trades.ordersView.isSelectMode());
        assertTrue(shows(R.id.action_accept));
        for (int i = 0; i < 5; i++) rows.getChildAt(i).performClick();   // the fifth is refused
        // The refusal comes as a dialog that names the limit of 4 trades. The first four taps stay
        // chosen, as the saved list checked below shows.
        Dialog refused = ShadowDialog.getLatestDialog();
        assertNotNull(refused);
        assertTrue(texts(refused.getWindow().getDecorView()), texts(refused.getWindow().getDecorView()).contains("4 trades"));
        refused.dismiss();

        // Accepting goes through PipRecorder, so its params now hold what the app asked the system
        // for.
        shadowOf(main).clickMenuItem(R.id.action_accept);
        assertTrue(main.isInPictureInPictureMode());
        // the window carries the Edit control, whose broadcast a device accepts
        List<RemoteAction> actions = PipRecorder.params.getActions();
        assertEquals(1, actions.size());
        assertEquals("Edit", actions.get(0).getTitle().toString());
        // Since Android 12 a PendingIntent must state whether it is mutable, and the shadow
        // reports whether it was made immutable.
        assertTrue(shadowOf(actions.get(0).getActionIntent()).isImmutable());
        // The chosen trades are saved as one string joined by "<>", so four choices give four
        // parts.
        assertEquals(4, PrefStore.getPipList(main).split("<>").length);
        Configuration config = main.getResources().getConfiguration();
        main.onPictureInPictureModeChanged(true, config);   // the system's call on entering
        LinearLayout compact = trades.getView().findViewById(R.id.ll_trade);
        // In compact mode all six rows stay in the layout, but only the four chosen ones remain
        // visible.
        assertTrue(waitFor(() -> compact.getChildCount() == 6 && visibleRows(compact) == 4, 5000));
        assertEquals(View.GONE, trades.getView().findViewById(R.id.balance_block).getVisibility());
        assertFalse(main.getSupportActionBar().isShowing());

        main.onPictureInPictureModeChanged(false, config);  // and on leaving
        assertEquals(View.VISIBLE, trades.getView().findViewById(R.id.balance_block).getVisibility());
        assertTrue(main.getSupportActionBar().isShowing());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tb_container).getVisibility());
    }

    @Test
    @Config(qualifiers = "sw800dp-land")
    public void appUpdateRestartsAndBringsBackTheScreen() {
        saveLogin(1001, "demo123", false);
        startTablet();
        // The restore flag must be clear and the socket open before the push, so a flag set later
        // can only come from handling the update.
        assertTrue(waitFor(() -> in(R.id.container3) instanceof TradeFragment && !PrefStore.getRestoreState(main)
                && main.socketClient != null && main.socketClient.isOpen(), 20000));
        server.sendUpdateType();
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5000));
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("App is Updating"));
        Intent[] next = new Intent[1];
        // The hub starts a fresh copy of itself. The intent is caught from the shadow here and
        // launched by hand below.
        assertTrue(waitFor(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null, 5000));
        assertTrue(main.isFinishing());
        assertEquals(Main2Activity.class.getName(), next[0].getComponent().getClassName());
        // NEW_TASK together with CLEAR_TASK replaces the whole task, so the restart does not stack
        // a second hub on top of the old one.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next[0].getFlags());
        // The restore record is written before the restart, so the new hub knows a screen must be
        // brought back.
        assertTrue(PrefStore.getRestoreState(main));
        assertEquals(-1, PrefStore.getRestoreStateInt(main));   // the quotes were open

        // Built from the caught intent, as the system would start it.
        main = Robolectric.buildActivity(Main2Activity.class, next[0]).setup().get();
        // the restarted hub signs in again, uses up the record and shows the quotes and panels
        assertTrue(waitFor(() -> !PrefStore.getRestoreState(main), 20000));
        assertTrue(in(R.id.container) instanceof QuoteListFragment && in(R.id.container2) instanceof CandleChartFragment
                && in(R.id.container3) instanceof TradeFragment);
    }

    /**
     * Counts only VISIBLE children. INVISIBLE and GONE rows are both left out.
     */
    private static int visibleRows(ViewGroup rows) {
        int visible = 0;
        for (int i = 0; i < rows.getChildCount(); i++) if (rows.getChildAt(i).getVisibility() == View.VISIBLE) visible++;
        return visible;
    }

    /**
     * Replaces the shadow's active network with a Wi-Fi one in the given state. It then sends
     * CONNECTIVITY_ACTION so that any receiver registered for it hears of the change.
     */
    private void network(boolean up) {
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Arguments: the detailed state, Wi-Fi type, subtype 0, available true, and connected only
        // when up.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, up));
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The pause lets the broadcast be delivered before callers look at the pane.
        waitFor(() -> false, 200);
    }

    @Test
    public void losingTheNetworkShowsThePaneAndItsReturnRefreshes() throws Exception {
        signedIn();
        View pane = main.findViewById(R.id.no_connection);
        network(false);
        assertEquals(View.VISIBLE, pane.getVisibility());
        // The expected text is read from the string resource, so a change of wording does not
        // break the check.
        assertEquals(main.getString(R.string.internte_error), ((TextView) main.findViewById(R.id.errorMsg)).getText().toString());

        // Retry while still offline: the pane goes, and the next broadcast brings it back
        main.findViewById(R.id.retry).performClick();
        // Retry hides the pane at once, without waiting for a connection.
        assertEquals(View.GONE, pane.getVisibility());
        network(false);
        assertEquals(View.VISIBLE, pane.getVisibility());

        openOnServer("USDJPY");   // changed elsewhere meanwhile
        network(true);
        assertEquals(View.GONE, pane.getVisibility());
        // The ticket of the order opened while offline, taken from the server's first open order
        // for account 1001.
        String ticket = String.valueOf(server.openOrders(1001).get(0).ticket);
        // Coming back online must refresh the trades without user action, so the new ticket has to
        // appear in what readJsExtra returns for "jsExtra".
        assertTrue(waitFor(() -> main.readJsExtra("jsExtra").contains(ticket), 20000));
    }

    @Test
    public void smallScreensAndNoWatch() {
        TryActivity tryActivity = Robolectric.buildActivity(TryActivity.class).setup().get();
        assertEquals("24 Mar 11:57:19", ((TextView) tryActivity.findViewById(R.id.textView1)).getText().toString());
        SocketActivity socket = Robolectric.buildActivity(SocketActivity.class).setup().get();
        assertEquals("nothing", ((TextView) socket.findViewById(R.id.tvx)).getText().toString());

        // no watch and no companion service: their paths run and nothing breaks
        signedIn();
        main.sendBroadcast(new Intent("app.forex.com.my_bind_service"));
        waitFor(() -> false, 300);
        main.sendWearMessage("/forexSymbols", "EURUSD");
        main.finish();
        waitFor(() -> false, 300);
        assertTrue(main.isFinishing());
    }

    /** Each image button carries a word laid over it, the toolbar shows titles, not icons, and the first tab's face stands out. */
    private void assertWords(int[] ids, String... words) {
        // Each button's word is the second child of the button's parent, so the layout must place
        // the button first and its label next inside one group.
        for (int i = 0; i < ids.length; i++) {
            ViewGroup face = (ViewGroup) main.findViewById(ids[i]).getParent();
            assertEquals(words[i], ((TextView) face.getChildAt(1)).getText().toString());
        }
        // Every toolbar item must have no icon, and the item's title serves as the failure
        // message.
        for (int i = 0; i < menu().size(); i++) assertNull(menu().getItem(i).getTitle().toString(), menu().getItem(i).getIcon());
        // A single pixel is compared per button. The first id must differ from the third, while
        // the second must match the third, as both are expected unselected.
        assertNotEquals(face(ids[0]), face(ids[2]));
        assertEquals(face(ids[1]), face(ids[2]));
    }

    /**
     * Draws the view into an ARGB bitmap and samples the pixel one step inside its top-left
     * padding. The view must already be laid out, since a zero width or height makes createBitmap
     * throw.
     */
    private int face(int id) {
        View v = main.findViewById(id);
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b.getPixel(v.getPaddingLeft() + 1, v.getPaddingTop() + 1);
    }

    /**
     * NATIVE graphics mode makes drawing produce real pixels, and face() depends on that to
     * compare buttons.
     */
    @Test
    @Config(qualifiers = "w411dp-h891dp-xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void phoneQuotesShowAWordOnEveryButton() throws Exception {
        main = QuotesTest.oneClick(this, "demo123");
        assertWords(new int[] {R.id.tb_quotes, R.id.tb_candle, R.id.tb_trade, R.id.tb_history, R.id.tb_news},
                "Quotes", "Chart", "Trade", "History", "News");
        View row = QuotesTest.row(main, "EURUSD");
        // The Lot + word of a quote row is found the same way, as the second child of the qup
        // button's parent.
        assertEquals("Lot +", ((TextView) ((ViewGroup) row.findViewById(R.id.qup).getParent()).getChildAt(1)).getText().toString());
        RunApp.snapshot(main, new File("target/words-phone.png"));
    }

    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void tabletHubShowsAWordOnEveryButton() throws Exception {
        saveLogin(1001, "demo123", false);
        startTablet();
        assertTrue(waitFor(() -> in(R.id.container3) instanceof TradeFragment, 20000));
        // News is made the current tab first, so it is the first id below, the one whose face must
        // stand out.
        main.findViewById(R.id.tb_news).performClick();
        waitFor(() -> false, 500);
        // On the tablet the tb_candle tab reads "Accounts", and the symbol, period and panel
        // controls carry words as well.
        assertWords(new int[] {R.id.tb_news, R.id.tb_candle, R.id.tb_trade, R.id.tb_history, R.id.tb_quotes, R.id.tb_settings,
                R.id.tb_about, R.id.iv_dollar, R.id.iv_clock, R.id.updown},
                "News", "Accounts", "Trade", "History", "Quotes", "Settings", "About", "Symbol", "Period", "Panel");
        RunApp.snapshot(main, new File("target/words-tablet.png"));
    }
}
