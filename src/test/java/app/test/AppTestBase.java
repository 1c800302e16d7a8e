package app.test;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import app.nscript.forex.Main2Activity;
import app.nscript.forex.account.LoginPrefs;
import app.nscript.forex.splash.SplashActivity;
import stubs.server.StubServer;

/**
 * Starts the stub trading server once per JVM on a free port and points the app at it before any
 * app class loads (TerminalConfig keeps the base URL in a static final).
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public abstract class AppTestBase {
    protected static StubServer server;
    protected Main2Activity main;

    @Before
    public void startServer() throws Exception {
        if (server == null) {
            server = StubServer.start(0);
            System.setProperty("terminal.baseUrl", server.baseUrl());
        }
        server.setVersion(null);
    }

    /** Saves a login the way a sign-in does, so that the splash logs in as a returning user. */
    protected static void saveLogin(int login, String password, boolean live) {
        Context c = RuntimeEnvironment.getApplication();
        LoginPrefs.setLogin(c, String.valueOf(login));
        LoginPrefs.setLoginPasswd(c, password);
        LoginPrefs.setAccntType(c, live ? "1" : "0");
    }

    /** No request address the server saw from the index on carries a password (q2.php's or api.php's key). */
    protected static void noPasswordInUrls(int from) {
        for (String r : server.requests.subList(from, server.requests.size())) {
            if (r.toLowerCase(java.util.Locale.ROOT).contains("password")) throw new AssertionError(r);
        }
    }

    /** Runs the main looper until the condition holds or the time runs out. */
    protected static boolean waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) return true;
            try { Thread.sleep(20); } catch (InterruptedException e) { return false; }
        }
        return condition.getAsBoolean();
    }

    /** Starts the launcher and follows it to the hub activity it opens. */
    protected Main2Activity startApp() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(splash.get()).getNextStartedActivity()) != null, 15000);
        if (next[0] == null) throw new AssertionError("the splash opened nothing");
        return Robolectric.buildActivity(Main2Activity.class, next[0]).setup().get();
    }

    /** Starts as the returning demo user 1001 and waits for the drawer. */
    protected Main2Activity signedIn() {
        saveLogin(1001, "demo123", false);
        main = startApp();
        if (!waitFor(() -> main.navDrawer != null && main.navDrawer.getView() != null, 10000)) throw new AssertionError("no drawer");
        return main;
    }

    /** Taps a row of the drawer's section list. */
    protected void drawer(int position) {
        ListView list = (ListView) main.navDrawer.getView();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        waitFor(() -> false, 300);
    }

    /** Every visible text under the view, joined by newlines. */
    protected static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
        }
    }

    protected static String screen(Activity a) {
        return texts(a.getWindow().getDecorView());
    }
}
