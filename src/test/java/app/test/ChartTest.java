package app.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import app.candlechart.CandleChartFragment;
import app.imctrades.com.R;
import app.nscript.forex.Main2Activity;
import app.nscript.forex.PrefStore;
import stubs.server.StubServer;

/**
 * The chart tab. What the app tells the chart page is what its WebView is given to load: a
 * WebView shadow keeps every URL and script in order; the page's calls to the app go to the
 * "Android" bridge object as the page would make them.
 */
@Config(shadows = ChartTest.PageRecorder.class)
public class ChartTest extends AppTestBase {
    static final String PAGE = "file:///android_asset/check/mobile.html";
    static final List<String> loaded = Collections.synchronizedList(new ArrayList<>());

    @Implements(WebView.class)
    public static class PageRecorder extends ShadowWebView {
        @Implementation
        @Override
        protected void loadUrl(String url) {
            super.loadUrl(url);
            loaded.add(url);
        }
    }

    @Before
    public void freshPage() {
        // a fresh process: no chart WebView built yet, nothing loaded
        Main2Activity.webViewLoaded = false;
        loaded.clear();
    }

    static String study(String name) {
        return "javascript:widget.chart().createStudy('" + name + "', false, false)";
    }

    static String setSymbol(String symbol, String interval) {
        return "javascript:widget.setSymbol(\"" + symbol + "\", '" + interval + "');";
    }

    /** What the app gave the page to load, less the socket frames it forwards (onMessage). */
    static List<String> scripts() {
        synchronized (loaded) {
            List<String> out = new ArrayList<>();
            for (String s : loaded) if (!s.contains("onMessage(")) out.add(s);
            return out;
        }
    }

    static String last() {
        List<String> s = scripts();
        return s.isEmpty() ? "" : s.get(s.size() - 1);
    }

    static String beforeLast() {
        List<String> s = scripts();
        return s.size() < 2 ? "" : s.get(s.size() - 2);
    }

    /** Logs in as 1001, runs before (in the session, before the tab opens) and opens the chart tab by its bottom tab. */
    Main2Activity openChart(java.util.function.Consumer<Main2Activity> before) {
        return openChart(1001, "demo123", before);
    }

    Main2Activity openChart(int login, String password, java.util.function.Consumer<Main2Activity> before) {
        saveLogin(login, password, false);
        Main2Activity main = startApp();
        assertTrue(waitFor(() -> screen(main).contains("EURUSD"), 20000));
        before.accept(main);
        main.findViewById(R.id.tb_candle).performClick();
        assertTrue(waitFor(() -> chart(main) != null && chart(main).isResumed()
                && main.webView != null && main.webView.getParent() != null, 5000));
        return main;
    }

    static CandleChartFragment chart(Main2Activity main) {
        Object f = main.getSupportFragmentManager().findFragmentById(R.id.container);
        return f instanceof CandleChartFragment ? (CandleChartFragment) f : null;
    }

    /** The page has loaded (the WebView reports it) and its script calls initiatetv, then Android.startSending. */
    static void pageLoads(Main2Activity main) throws Exception {
        shadowOf(main.webView).getWebViewClient().onPageFinished(main.webView, PAGE);
        page(main, "startSending");
    }

    /** The page calls Android.<method>(args) on the bridge object the app registered. */
    static void page(Main2Activity main, String method, String... args) throws Exception {
        Object bridge = shadowOf(main.webView).getJavascriptInterface("Android");
        assertNotNull("no Android bridge", bridge);
        Class<?>[] types = new Class<?>[args.length];
        java.util.Arrays.fill(types, String.class);
        Method m = bridge.getClass().getMethod(method, types);
        m.setAccessible(true);
        m.invoke(bridge, (Object[]) args);
    }

    @Test
    public void chartTabOpensOnCurrentSymbolAndTimeframeAndReplaysSavedStudies() throws Exception {
        // a timeframe and a study chosen earlier (connecting resets the timeframe)
        Main2Activity main = openChart(m -> {
            PrefStore.setCandleType(m, 4);
            PrefStore.appendChartInit(m, study("MACD") + ";");
        });
        String symbol = PrefStore.getCurrencyType(main);
        assertEquals("EURUSD", symbol);
        assertTrue(loaded.toString(), loaded.contains(PAGE));
        main.getAssets().open("check/mobile.html").close();
        assertEquals(symbol, main.getSupportActionBar().getTitle().toString());
        assertEquals("H1", ((TextView) menu(main).findItem(R.id.action_candle_type).getActionView()
                .findViewById(R.id.candleType)).getText().toString());

        shadowOf(main.webView).getWebViewClient().onPageFinished(main.webView, PAGE);
        assertTrue(loaded.toString(), loaded.stream().anyMatch(s -> s.startsWith("javascript:setud('")));
        assertEquals("javascript:initiatetv(\"EURUSD\",\"60\")", last());

        page(main, "startSending");
        assertTrue(loaded.toString(), waitFor(() -> last().equals(study("MACD") + ";"), 3000));
        assertEquals("javascript:DI();", beforeLast());
        // the candle chart the fragment sets up has its data
        CandleChartFragment chart = chart(main);
        assertNotNull(chart.chart.getData());
        assertEquals(0.90f, chart.chart.getDragDecelerationFrictionCoef(), 0.001f);
    }

    @Test
    public void reloadedUserDataReachesThePageAsItIs() throws Exception {
        // a name with a single quote in the account data the server gives
        int login = server.addAccount(StubServer.DEMO_GROUP, "pat123", "Pat O'Brien", 1000);
        Main2Activity main = openChart(login, "pat123", m -> { });
        pageLoads(main);
        main.reloadUserData();
        String script = last();
        assertTrue(script, script.startsWith("javascript:setud("));
        String data = main.readJsExtra("jsExtra");
        assertTrue(data.contains("Pat O'Brien"));
        // the call's one argument is a script string holding the data whole
        Object arg = new org.json.JSONTokener(script.substring(17, script.length() - 1)).nextValue();
        assertEquals(data, arg);
    }

    static Menu menu(Main2Activity main) {
        return ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
    }

    /** Taps the row showing text in the popup that opened last. */
    static void pick(String text) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("no popup", popup);
        assertTrue(popup.isShowing());
        View row = find(popup.getContentView(), text);
        assertNotNull(text + " not in the popup", row);
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        row.performClick();
        assertFalse(popup.isShowing());
    }

    static TextView find(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = find(((ViewGroup) v).getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }

    @Test
    public void timeframeAndSymbolPopupsChangeTheChartAndAreKept() throws Exception {
        Main2Activity main = openChart(m -> { });
        pageLoads(main);
        waitFor(() -> false, 500);

        // the timeframe shown in the toolbar opens its popup
        menu(main).findItem(R.id.action_candle_type).getActionView().performClick();
        pick("H4");
        assertEquals(setSymbol("EURUSD", "240"), last());
        assertEquals(5, PrefStore.getCandleType(main));

        // the symbol item opens the account's symbols
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_currency_type));
        pick("USDJPY");
        assertEquals(setSymbol("USDJPY", "240"), last());
        assertEquals("USDJPY", main.getSupportActionBar().getTitle().toString());

        // picking what is shown already changes nothing
        int count = scripts().size();
        menu(main).findItem(R.id.action_candle_type).getActionView().performClick();
        pick("H4");
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_currency_type));
        pick("USDJPY");
        assertEquals(count, scripts().size());

        // kept: back on the chart tab after another tab, the chart opens on them
        main.findViewById(R.id.tb_quotes).performClick();
        waitFor(() -> chart(main) == null, 3000);
        main.findViewById(R.id.tb_candle).performClick();
        assertTrue(waitFor(() -> chart(main) != null && chart(main).isResumed(), 3000));
        assertEquals(setSymbol("USDJPY", "240"), last());
        assertEquals("H4", ((TextView) menu(main).findItem(R.id.action_candle_type).getActionView()
                .findViewById(R.id.candleType)).getText().toString());
    }

    @Test
    public void indicatorsAddAStudySavedAndReplayedAndClearRemovesAll() throws Exception {
        Main2Activity main = openChart(m -> { });
        pageLoads(main);
        waitFor(() -> false, 500);

        assertTrue(shadowOf(main).clickMenuItem(R.id.action_option));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ListView list = dialog.findViewById(R.id.listView1);
        int all = list.getAdapter().getCount();
        ((EditText) dialog.findViewById(R.id.indicatorSearch)).setText("Bollinger");
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 1, 3000));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertFalse(dialog.isShowing());
        assertEquals(study("Bollinger Bands"), last());
        assertTrue(all > 1);

        // saved, and replayed after the page starts again
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_option));
        Dialog second = ShadowDialog.getLatestDialog();
        ListView list2 = second.findViewById(R.id.listView1);
        list2.performItemClick(list2.getAdapter().getView(0, null, list2), 0, 0);
        String first = (String) list2.getAdapter().getItem(0);
        String saved = study("Bollinger Bands") + ";" + study(first) + ";";
        assertEquals(saved, PrefStore.getChartInit(main));
        page(main, "startSending");
        assertTrue(waitFor(() -> last().equals(saved), 3000));
        assertEquals("javascript:DI();", beforeLast());

        // clear indicators removes them from the chart and from what is replayed
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_option_clear));
        assertTrue(waitFor(() -> last().equals("javascript:DI();"), 3000));
        assertTrue(loaded.contains("javascript:widget.chart().removeAllStudies()"));
        assertEquals("", PrefStore.getChartInit(main));
        loaded.clear();
        page(main, "startSending");
        waitFor(() -> false, 1000);
        assertEquals(List.of("javascript:DI();"), scripts());
    }

    @Test
    public void pageTalksToTheSocketAndGetsFramesOnlyAfterStartSending() throws Exception {
        Main2Activity main = openChart(m -> { });
        shadowOf(main.webView).getWebViewClient().onPageFinished(main.webView, PAGE);
        // quotes keep arriving, but the page gets none before it asks
        waitFor(() -> false, 2500);
        assertFalse(loaded.stream().anyMatch(s -> s.contains("onMessage(")));

        page(main, "startSending");
        assertTrue(waitFor(() -> loaded.stream().anyMatch(s -> s.startsWith("javascript:(function(){onMessage('(EURUSD:")), 5000));

        // what the page sends goes to the server as it is: here a subscription to the crypto
        // group, whose quotes the server then streams to this socket and on to the page
        assertFalse(loaded.stream().anyMatch(s -> s.contains("onMessage('(BTCUSD:")));
        page(main, "callmylocalfunction", "1001|-|PUMPSYM|-|demo-crypto|-|");
        assertTrue(waitFor(() -> loaded.stream().anyMatch(s -> s.contains("onMessage('(BTCUSD:")), 5000));
    }
}
