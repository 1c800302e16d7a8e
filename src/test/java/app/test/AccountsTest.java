/*
 * End-to-end account flows driven through the real screens against the stub server: splash login,
 * sign in, demo signup, saved accounts and broker search. Each test reaches a screen through the
 * helpers at the bottom, acts by clicking views, and polls with waitFor because requests and
 * fragment changes finish on later looper turns. Two pieces of global state are changed and put
 * back: the static broker-licence flag, reset after every test, and the terminal.baseUrl property,
 * restored in finally blocks.
 */
package app.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.android.volley.toolbox.NetworkImageView;

import java.net.ServerSocket;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import app.forex.watchlist.QuoteListFragment;
import app.imctrades.com.R;
import app.nscript.forex.Main2Activity;
import app.nscript.forex.account.AccountDetailsFragment;
import app.nscript.forex.account.AccountFragment;
import app.nscript.forex.account.AccountFragment2;
import app.nscript.forex.account.LoginFragment;
import app.nscript.forex.account.LoginPrefs;
import app.nscript.forex.account.SignupFragment;
import app.nscript.forex.account.image.BrokerFragment;
import app.nscript.forex.database.AccountDatabase;
import app.nscript.forex.splash.SplashActivity;
import stubs.server.Market;
import stubs.server.StubServer;

/** Splash login, sign-in, demo signup, saved accounts, broker search. */
public class AccountsTest extends AppTestBase {

    @After
    public void noLicence() {
        // brokerSearch sets this static flag. Statics outlive the test, so it is cleared to keep
        // later tests on the licence-free path.
        Main2Activity.usesBrokerLicense = false;
    }

    // ---- the splash logs a returning user in ----

    @Test
    public void splashWithSavedLoginOpensHubShowingTheAccount() {
        // a live user whose password holds '#' and a space: it goes in the body, never in the address
        int login = server.addAccount(StubServer.LIVE_GROUP, "Moss#5 q", "Moss Lee", 5000);
        // The password holds characters that are special in a URL, so it would show up if it were
        // ever put in a request address.
        saveLogin(login, "Moss#5 q", true);
        Main2Activity main = startApp();
        Market.Account a = server.account(login);
        assertTrue(waitFor(() -> header(main, R.id.name).equals(a.name), 10000));
        // The login line in the header must begin with the account number followed by " - ".
        assertTrue(header(main, R.id.loginDet), header(main, R.id.loginDet).startsWith(login + " - "));
        assertTrue(waitFor(() -> screen(main).contains("EURUSD"), 20000));
        noPasswordInUrls(0);
    }

    @Test
    public void splashShowsServerMessageForChangedPassword() {
        // Account 1001 exists with another password, so the server's own error text must reach the
        // dialog.
        saveLogin(1001, "old-password", false);
        SplashActivity splash = splash();
        assertTrue(waitFor(() -> dialogText().contains("Invalid password"), 10000));
        // No activity was started: a failed login keeps the user on the splash.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void splashInvalidAccountDialogClearsLoginAndOpensSignIn() {
        // Login 9999 has no account on the server, which makes the splash show the dialog holding
        // the cancel button.
        saveLogin(9999, "nope", false);
        SplashActivity splash = splash();
        assertTrue(waitFor(() -> dialogWith(R.id.cancel) != null, 10000));
        dialogWith(R.id.cancel).findViewById(R.id.cancel).performClick();
        // Cancelling forgets the saved login and starts the hub, which opens the sign-in choice
        // screen.
        assertFalse(LoginPrefs.isLoggedIn(splash));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(Main2Activity.class.getName(), next.getComponent().getClassName());
        Main2Activity main = Robolectric.buildActivity(Main2Activity.class, next).setup().get();
        assertTrue(waitFor(() -> current(main) instanceof AccountFragment, 5000));
    }

    @Test
    public void splashServerDownShowsErrorAndRetryLogsIn() throws Exception {
        saveLogin(1001, "demo123", false);
        int closed;
        // Binding port 0 picks a free port, which is closed again at once, so connections to it
        // are refused.
        try (ServerSocket s = new ServerSocket(0)) { closed = s.getLocalPort(); }
        System.setProperty("terminal.baseUrl", "http://127.0.0.1:" + closed);
        SplashActivity splash;
        try {
            splash = splash();
            View pane = splash.findViewById(R.id.no_connection);
            assertTrue(waitFor(() -> pane.getVisibility() == View.VISIBLE, 10000));
            assertEquals(splash.getString(R.string.msg_err_con_server), text(splash, R.id.errorMsg));
        } finally {
            // The real address is restored before retry is tapped, so the retry reaches the stub
            // server and succeeds.
            System.setProperty("terminal.baseUrl", server.baseUrl());
        }
        splash.findViewById(R.id.retry).performClick();
        assertTrue(waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null, 10000));
        // A successful retry starts the next activity with the "Login" extra set and hides the
        // error pane.
        assertTrue(shadowOf(splash).getNextStartedActivity().getBooleanExtra("Login", false));
        assertEquals(View.GONE, splash.findViewById(R.id.no_connection).getVisibility());
    }

    @Test
    public void splashShowsUpdateDialogForNewerServerVersion() {
        // A server version above the app's makes the splash show the update prompt instead of
        // moving on.
        server.setVersion("99.0");
        saveLogin(1001, "demo123", false);
        SplashActivity splash = splash();
        assertTrue(waitFor(() -> dialogText().contains(splash.getString(R.string.update_msg)), 10000));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    // ---- sign in ----

    @Test
    public void signInToDemoOpensQuotesAndSavesTheAccount() {
        // R.id.signin is both the choice-screen entry (tapped here) and the sign-in form's button
        // (tapped by signIn).
        Main2Activity main = signInScreen(R.id.signin);
        signIn(main, "1001", "demo123");
        assertTrue(waitFor(() -> current(main) instanceof QuoteListFragment, 10000));
        assertTrue(waitFor(() -> screen(main).contains("EURUSD"), 20000));
        assertEquals("1001", LoginPrefs.getLogin(main));
        assertEquals(server.account(1001).name, header(main, R.id.name));
        AccountDatabase db = new AccountDatabase(main);
        // A successful sign-in must also store exactly one row in the account database.
        assertEquals(1, db.getAllAccounts(main).size());
        assertEquals("1001", db.getAllAccounts(main).get(0).getLogin());
    }

    @Test
    public void signInChecksIdAndPasswordAndShowsServerMessage() {
        Main2Activity main = signInScreen(R.id.signinlive);
        // The empty-id and empty-password cases are caught on the device, so their dialogs are
        // checked without waiting. The wrong password needs a server round trip.
        signIn(main, "", "live123");
        assertTrue(dialogText().startsWith(main.getString(R.string.msg_enter_id)));
        signIn(main, "2001", "");
        assertTrue(dialogText().startsWith(main.getString(R.string.msg_enter_pwd)));
        signIn(main, "2001", "wrong");
        assertTrue(waitFor(() -> dialogText().contains("Invalid password"), 10000));
        assertTrue(current(main) instanceof LoginFragment);
        assertFalse(LoginPrefs.isLoggedIn(main));
        signIn(main, "2001", "live123");
        assertTrue(waitFor(() -> current(main) instanceof QuoteListFragment, 10000));
        // Signing in through the live entry records account type "1".
        assertEquals("1", LoginPrefs.getAccntType(main));
    }

    @Test
    public void signInWithSymbolsInPasswordKeepsItOutOfTheAddress() {
        // "&", "+" and the space would all change a query string, so each must travel only in the
        // body.
        int login = server.addAccount(StubServer.DEMO_GROUP, "a&b+c d", "Kim Ode", 1000);
        Main2Activity main = signInScreen(R.id.signin);
        signIn(main, String.valueOf(login), "a&b+c d");
        assertTrue(waitFor(() -> current(main) instanceof QuoteListFragment, 10000));
        assertEquals(String.valueOf(login), LoginPrefs.getLogin(main));
        noPasswordInUrls(0);
    }

    // ---- demo signup ----

    @Test
    public void demoSignupCreatesAccountLogsInAndShowsItsDetails() {
        Main2Activity main = signupScreen();
        Spinner types = main.findViewById(R.id.accontType);
        // The account-type spinner lists the server's demo groups in the server's order.
        assertEquals("Demo Forex USD", types.getAdapter().getItem(0));
        assertEquals("Demo Crypto USD", types.getAdapter().getItem(1));
        types.setSelection(1);
        ((Spinner) main.findViewById(R.id.deposit)).setSelection(3);
        signUp(main, "Ann Lee", "0123456789", "ann@example.com");
        assertTrue(waitFor(() -> current(main) instanceof AccountDetailsFragment, 10000));
        String login = text(main, R.id.login).trim();
        Market.Account a = server.account(Integer.parseInt(login));
        assertEquals("50000", text(main, R.id.deposit));
        assertEquals(50000, a.balance, 1e-9);
        assertEquals("Ann Lee", a.name);
        assertEquals(StubServer.CRYPTO_GROUP, a.group);
        // The details screen shows the password and investor password the server generated.
        assertEquals(a.password, text(main, R.id.pwd));
        assertEquals(a.investor, text(main, R.id.investor));
        noPasswordInUrls(0);
        // Signup also logs the new account in; the test waits for that before tapping ready.
        assertTrue(waitFor(() -> login.equals(LoginPrefs.getLogin(main)) && LoginPrefs.isLoggedIn(main), 10000));
        main.findViewById(R.id.ready).performClick();
        assertTrue(waitFor(() -> current(main) instanceof QuoteListFragment, 5000));
        assertEquals(StubServer.CRYPTO_GROUP, LoginPrefs.getAccountType(main));
        openDrawer(main);
        assertEquals("Ann Lee", header(main, R.id.name));
    }

    @Test
    public void signupChecksNamePhoneAndEmail() {
        Main2Activity main = signupScreen();
        // The checks run in order: name, phone present, phone valid (five digits fail, ten pass),
        // then email.
        signUp(main, "", "0123456789", "ann@example.com");
        assertTrue(dialogText().startsWith(main.getString(R.string.msg_enter_name)));
        signUp(main, "Ann Lee", "", "ann@example.com");
        assertTrue(dialogText().startsWith(main.getString(R.string.msg_enter_phone)));
        signUp(main, "Ann Lee", "12345", "ann@example.com");
        assertTrue(dialogText().startsWith(main.getString(R.string.msg_enter_valid_phone)));
        signUp(main, "Ann Lee", "0123456789", "ann-at-example");
        assertTrue(dialogText().startsWith(main.getString(R.string.msg_enter_email)));
        // Every rejected form leaves the user on the signup screen.
        assertTrue(current(main) instanceof SignupFragment);
    }

    @Test
    public void signupShowsServerErrorWhenAccountTypesFail() throws Exception {
        Main2Activity main = startApp();
        assertTrue(waitFor(() -> main.findViewById(R.id.signup) != null, 5000));
        int closed;
        try (ServerSocket s = new ServerSocket(0)) { closed = s.getLocalPort(); }
        // The closed-port address breaks the account-types request made when signup opens.
        System.setProperty("terminal.baseUrl", "http://127.0.0.1:" + closed);
        try {
            main.findViewById(R.id.signup).performClick();
            View pane = main.findViewById(R.id.no_connection);
            assertTrue(waitFor(() -> pane.getVisibility() == View.VISIBLE, 10000));
            assertEquals(main.getString(R.string.msg_err_con_server), text(main, R.id.errorMsg));
            // The loading box must be gone once the error pane shows.
            assertFalse(dialogText(), dialogText().contains("Loading"));
        } finally {
            System.setProperty("terminal.baseUrl", server.baseUrl());
        }
    }

    // ---- saved accounts ----

    @Test
    public void savedAccountsListOthersAndTappingOneSwitchesToIt() {
        Main2Activity main = twoSavedAccounts();
        AccountFragment2 accounts = openAccounts(main);
        Market.Account crypto = server.account(1002);
        // The top of the screen shows the active account, 1001; the list holds only the other
        // saved account.
        assertEquals(server.account(1001).name, text(accounts.getView(), R.id.accountname));
        ListView list = accounts.getView().findViewById(R.id.listView1);
        assertEquals(1, list.getAdapter().getCount());
        View row = row(list, 0);
        assertEquals(crypto.name, text(row, R.id.accountname));
        assertEquals("USD", text(row, R.id.details));
        assertTrue(text(row, R.id.lastKnown), text(row, R.id.lastKnown).startsWith("20000.00"));

        // Switching sets the login and the pump tag at once, before the quotes screen appears.
        row.findViewById(R.id.account).performClick();
        assertEquals("1002", LoginPrefs.getLogin(main));
        assertEquals(StubServer.CRYPTO_GROUP, Main2Activity.pumpTag);
        assertTrue(waitFor(() -> current(main) instanceof QuoteListFragment, 5000));
        openDrawer(main);
        assertEquals(crypto.name, header(main, R.id.name));
        assertTrue(waitFor(() -> screen(main).contains("EURUSD"), 20000));
        main.findViewById(R.id.tb_trade).performClick();
        // The trade tab must show the switched account's balance.
        assertTrue(waitFor(() -> screen(main).contains("Balance\n20000.00"), 10000));
    }

    @Test
    public void deletingSavedAccountsAndTheLastReturnsToSignIn() {
        Main2Activity main = twoSavedAccounts();
        AccountDatabase db = new AccountDatabase(main);
        AccountFragment2 accounts = openAccounts(main);
        ListView list = accounts.getView().findViewById(R.id.listView1);
        // A long press opens a dialog whose dg_openchart button confirms deleting that account.
        row(list, 0).findViewById(R.id.account).performLongClick();
        dialogWith(R.id.dg_openchart).findViewById(R.id.dg_openchart).performClick();
        assertEquals(1, db.getAllAccounts(main).size());
        assertEquals("1001", db.getAllAccounts(main).get(0).getLogin());
        assertEquals(0, ((ListView) accounts.getView().findViewById(R.id.listView1)).getAdapter().getCount());

        // Deleting the active and last account logs out and goes back to the sign-in choice.
        accounts.getView().findViewById(R.id.currentUser).performLongClick();
        dialogWith(R.id.dg_openchart).findViewById(R.id.dg_openchart).performClick();
        assertTrue(waitFor(() -> current(main) instanceof AccountFragment, 5000));
        assertEquals(0, db.getAllAccounts(main).size());
        assertFalse(LoginPrefs.isLoggedIn(main));
    }

    @Test
    public void savedAccountsListedWhileTheActiveLoginIsNotSaved() {
        Main2Activity main = twoSavedAccounts();
        // Removing the active login's row leaves it unsaved, so the header falls back to showing
        // its number.
        new AccountDatabase(main).deleteAccount("1001", "demo123", "0", ""); // not saved yet
        AccountFragment2 accounts = openAccounts(main);
        assertEquals("1001", text(accounts.getView(), R.id.accountname));
        ListView list = accounts.getView().findViewById(R.id.listView1);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(server.account(1002).name, text(row(list, 0), R.id.accountname));
    }

    @Test
    public void lookupMissFallsBackToFirstSavedAccountWithoutLicenceDetail() {
        Context c = RuntimeEnvironment.getApplication();
        AccountDatabase db = new AccountDatabase(c);
        // Only 1002 is stored. The lookup for 1001 then misses, returns "", and moves the saved
        // login to the first stored account.
        db.insertAccount("1002", "crypto123", "0", "{}", "{}", null);
        assertEquals("", db.queryColumn(c, "1001", "demo123", "0", "", "jsExtra"));
        assertEquals("1002", LoginPrefs.getLogin(c));
    }

    // ---- broker search (builds with a broker licence) ----

    @Test
    public void brokerSearchFiltersBrokersAndSignsInToTheChosenOne() {
        Main2Activity main = brokerSearch(R.id.signin);
        ListView list = main.findViewById(R.id.listBrokers);
        search(main, "stu");
        // "stu" and an unknown name both give an empty list; "stub" gives one broker.
        assertEquals(0, list.getAdapter().getCount());
        search(main, "nobroker");
        assertEquals(0, list.getAdapter().getCount());
        search(main, "stub");
        assertEquals(1, list.getAdapter().getCount());
        View row = row(list, 0);
        assertEquals("Stub Markets", text(row, R.id.title));
        assertEquals("StubMarkets-Demo", text(row, R.id.desc));
        NetworkImageView logo = row.findViewById(R.id.icon);
        // The logo is fetched over the network; the test waits until a decoded bitmap with the
        // stub's fixed colour at pixel (24, 24) is drawn.
        assertTrue(waitFor(() -> logo.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) logo.getDrawable()).getBitmap().getPixel(24, 24) == 0xff2a6fdb, 10000));

        list.performItemClick(row, 0, 0);
        assertTrue(waitFor(() -> current(main) instanceof LoginFragment, 5000));
        assertEquals("Stub Markets", text(main, R.id.title));
        signIn(main, "1001", "demo123");
        assertTrue(waitFor(() -> current(main) instanceof QuoteListFragment, 10000));
        // The saved licence string starts with the broker's name and the next "<>"-separated
        // field.
        assertTrue(LoginPrefs.getLoginLicense(main).startsWith("Stub Markets<>stubdemo<>"));
        assertTrue(waitFor(() -> screen(main).contains("EURUSD"), 20000));
    }

    @Test
    public void brokerSignupOffersTheBrokersDemoGroups() {
        Main2Activity main = brokerSearch(R.id.signup);
        search(main, "markets");
        ListView list = main.findViewById(R.id.listBrokers);
        list.performItemClick(row(list, 0), 0, 0);
        assertTrue(waitFor(() -> current(main) instanceof SignupFragment, 5000));
        assertEquals("Stub Markets", text(main, R.id.title));
        Spinner types = main.findViewById(R.id.accontType);
        assertEquals(2, types.getAdapter().getCount());
        assertEquals("Demo Forex USD", types.getAdapter().getItem(0));
        // restored in a new process, the broker screen still knows it is for signup
        BrokerFragment.mode = null; // a new process starts without it
        main.recreate();
        // A condition that never holds simply idles the looper for the given time.
        waitFor(() -> false, 300);
        // the controller now holds the recreated activity; back shows the restored broker list
        ActivityController<?> controller = ReflectionHelpers.getField(shadowOf(main), "controller");
        Main2Activity restored = (Main2Activity) controller.get();
        // Set again on the new instance, as onCreate leaves it unset.
        Main2Activity.usesBrokerLicense = true;
        restored.onBackPressed();
        assertTrue(waitFor(() -> current(restored) instanceof BrokerFragment, 5000));
        search(restored, "markets");
        ListView restoredList = restored.findViewById(R.id.listBrokers);
        // Reaching the signup screen again shows that the restored broker list still knew it was
        // for signup.
        restoredList.performItemClick(row(restoredList, 0), 0, 0);
        assertTrue(waitFor(() -> current(restored) instanceof SignupFragment, 5000));
    }

    // ---- helpers ----

    /**
     * Starts without a saved login in a build with a broker licence and taps a sign-in choice
     * entry. The licence is decided from the package name in Main2Activity.onCreate; the R class
     * package stays, so the flag is set as such a build sets it, after onCreate.
     */
    private Main2Activity brokerSearch(int choice) {
        Main2Activity main = startApp();
        // Set after startApp so that onCreate cannot overwrite it.
        Main2Activity.usesBrokerLicense = true;
        assertTrue(waitFor(() -> main.findViewById(choice) != null, 5000));
        main.findViewById(choice).performClick();
        assertTrue(waitFor(() -> current(main) instanceof BrokerFragment, 5000));
        // Waits until the broker list has been fetched and saved before any search.
        assertTrue(waitFor(() -> !LoginPrefs.getBrokers(main).isEmpty(), 10000));
        return main;
    }

    private static void search(Main2Activity main, String name) {
        ((EditText) main.findViewById(R.id.searchBrocker)).setText(name);
        // The short idle lets the list refilter after the text change.
        waitFor(() -> false, 100);
    }

    /** Logs 1002 in at the splash, then adds 1001 from the accounts screen's menu. */
    private Main2Activity twoSavedAccounts() {
        saveLogin(1002, "crypto123", false);
        Main2Activity main = startApp();
        assertTrue(waitFor(() -> server.account(1002).name.equals(header(main, R.id.name)), 10000));
        openAccounts(main);
        // This menu item opens the sign-in choice for adding another account.
        shadowOf(main).clickMenuItem(R.id.action_add_extra_acnt);
        assertTrue(waitFor(() -> current(main) instanceof AccountFragment, 5000));
        main.findViewById(R.id.signin).performClick();
        assertTrue(waitFor(() -> current(main) instanceof LoginFragment, 5000));
        signIn(main, "1001", "demo123");
        assertTrue(waitFor(() -> current(main) instanceof QuoteListFragment, 10000));
        assertEquals(2, new AccountDatabase(main).getAllAccounts(main).size());
        return main;
    }

    /** Taps the drawer header. */
    private static AccountFragment2 openAccounts(Main2Activity main) {
        main.findViewById(R.id.account).performClick();
        // Waiting for the resumed state ensures the fragment's views exist before callers read
        // them.
        assertTrue(waitFor(() -> current(main) instanceof AccountFragment2 && current(main).isResumed(), 5000));
        return (AccountFragment2) current(main);
    }

    private static View row(ListView list, int i) {
        waitFor(() -> list.getChildCount() > i, 2000);
        // If the list has not laid out that row, the adapter builds a detached view for it
        // instead.
        return list.getChildCount() > i ? list.getChildAt(i) : list.getAdapter().getView(i, null, list);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Starts without a saved login, taps "open a demo account" and waits for the account types. */
    private Main2Activity signupScreen() {
        Main2Activity main = startApp();
        assertTrue(waitFor(() -> main.findViewById(R.id.signup) != null, 5000));
        main.findViewById(R.id.signup).performClick();
        // The spinner gets its adapter only after the account types have arrived.
        assertTrue(waitFor(() -> main.findViewById(R.id.accontType) != null
                && ((Spinner) main.findViewById(R.id.accontType)).getAdapter() != null, 10000));
        return main;
    }

    private static void signUp(Main2Activity main, String name, String phone, String email) {
        ((EditText) main.findViewById(R.id.name_signup)).setText(name);
        ((EditText) main.findViewById(R.id.phone)).setText(phone);
        ((EditText) main.findViewById(R.id.email)).setText(email);
        main.findViewById(R.id.signup).performClick();
        // The short idle lets an on-device validation dialog appear before the caller reads it.
        waitFor(() -> false, 100);
    }

    /** Starts without a saved login and taps one of the sign-in choice's entries. */
    private Main2Activity signInScreen(int choice) {
        Main2Activity main = startApp();
        assertTrue(waitFor(() -> main.findViewById(choice) != null, 5000));
        main.findViewById(choice).performClick();
        assertTrue(waitFor(() -> main.findViewById(R.id.name_login) != null, 5000));
        return main;
    }

    private static void signIn(Main2Activity main, String login, String password) {
        ((EditText) main.findViewById(R.id.name_login)).setText(login);
        ((EditText) main.findViewById(R.id.password)).setText(password);
        main.findViewById(R.id.signin).performClick();
        // The short idle lets an on-device validation dialog appear before the caller reads it.
        waitFor(() -> false, 100);
    }

    private static SplashActivity splash() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Opens the navigation drawer, which refreshes its header. */
    private static void openDrawer(Main2Activity main) {
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        waitFor(() -> false, 100);
    }

    /** A text of the drawer header. */
    private static String header(Main2Activity main, int id) {
        // Looked up inside the header view, because ids like R.id.name also occur elsewhere on
        // screen.
        return ((TextView) main.findViewById(R.id.account).findViewById(id)).getText().toString();
    }

    private static Fragment current(Main2Activity main) {
        // The current screen is whichever fragment occupies the container.
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Texts of the dialog shown last, "" when none. */
    private static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // A dialog that was shown and then dismissed counts as none.
        return d == null || !d.isShowing() ? "" : texts(d.getWindow().getDecorView());
    }

    private static Dialog dialogWith(int viewId) {
        // Searches every dialog shown so far, not only the latest, for one that is still showing
        // and holds the view.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(viewId) != null) return d;
        }
        return null;
    }
}


