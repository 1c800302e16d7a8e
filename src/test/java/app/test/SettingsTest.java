/*
 * Robolectric tests of the settings, language, colour and about screens, reached through
 * AppTestBase's signedIn and drawer helpers on its `main` activity. Helpers find the fragment in
 * the container, look up views inside it, click and then pause about 200 ms, and fetch the latest
 * dialog. Each test changes values on screen, then checks both what SettingsPrefs stores and what
 * the screen shows after leaving and coming back. Choosing a language finishes the activity and
 * starts the splash, so `main` is replaced with a freshly started activity before it is used
 * again.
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
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.Locale;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.imctrades.com.R;
import app.nscript.forex.Main2Activity;
import app.nscript.forex.about.AboutFragment;
import app.nscript.forex.account.LoginPrefs;
import app.nscript.forex.news.GradientView;
import app.nscript.forex.settings.ColorSettingsFragment;
import app.nscript.forex.settings.LanguageFragment;
import app.nscript.forex.settings.SettingsFragment;
import app.nscript.forex.settings.SettingsPrefs;
import app.nscript.forex.splash.SplashActivity;

/** Settings, language, colours and about, reached through the drawer as the user does. */
public class SettingsTest extends AppTestBase {


    private Fragment shown() {
        // Returns the fragment now in the container, or null when none is there; view() depends on
        // it.
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private <T extends View> T view(int id) {
        return shown().getView().findViewById(id);
    }

    private void click(int id) {
        view(id).performClick();
        // A condition that is never true makes waitFor last its full 200 ms, used here as a fixed
        // pause after the click.
        waitFor(() -> false, 200);
    }

    private Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull(d);
        assertTrue(d.isShowing());
        return d;
    }

    private boolean checked(int id) {
        return ((CheckBox) view(id)).isChecked();
    }

    @Test
    public void settingsAreSavedAndShownAgainAndOpenLanguageAndColours() {
        signedIn();
        drawer(5);
        assertTrue(shown() instanceof SettingsFragment);
        assertEquals("Settings", String.valueOf(main.getSupportActionBar().getTitle()));
        // Candlestick is the default line type, stored as 1.
        assertEquals("Candlestick", ((TextView) view(R.id.lineType)).getText().toString());
        assertFalse(checked(R.id.cbadvanceMode));
        assertTrue(checked(R.id.cborderSound));
        assertTrue(checked(R.id.cbohlc));
        assertFalse(checked(R.id.cbshowVolume));

        click(R.id.linetype);
        // Choosing Line Chart stores line type 2.
        dialog().findViewById(R.id.lineChart).performClick();
        assertEquals("Line Chart", ((TextView) view(R.id.lineType)).getText().toString());
        click(R.id.advanceMode);
        click(R.id.orderSound);
        click(R.id.ohlc);
        click(R.id.showVolume);

        // away and back: the screen reads what was saved
        drawer(0);
        drawer(5);
        assertEquals("Line Chart", ((TextView) view(R.id.lineType)).getText().toString());
        assertTrue(checked(R.id.cbadvanceMode));
        assertFalse(checked(R.id.cborderSound));
        assertFalse(checked(R.id.cbohlc));
        assertTrue(checked(R.id.cbshowVolume));
        assertEquals(2, SettingsPrefs.getLineType(main));
        // Advanced mode is stored as an int, 1 when on.
        assertEquals(1, SettingsPrefs.getAdvancedMode(main));
        assertFalse(SettingsPrefs.getOrderSounds(main));
        assertFalse(SettingsPrefs.getOhlc(main));
        assertTrue(SettingsPrefs.getShowVolume(main));

        click(R.id.language);
        assertTrue(shown() instanceof LanguageFragment);
        // Back from the language screen returns to settings.
        main.onBackPressed();
        waitFor(() -> false, 200);
        assertTrue(shown() instanceof SettingsFragment);
        click(R.id.custColor);
        assertTrue(shown() instanceof ColorSettingsFragment);
    }

    @Test
    public void lineTypeCancelKeepsAndTappingABoxItselfSaves() {
        signedIn();
        drawer(5);
        click(R.id.linetype);
        dialog().findViewById(R.id.cancel).performClick();
        // Cancel leaves the stored line type at 1.
        assertEquals(1, SettingsPrefs.getLineType(main));
        assertEquals("Candlestick", ((TextView) view(R.id.lineType)).getText().toString());

        // a tap on the box (not its row) goes through the box's listener
        ((CheckBox) view(R.id.cbohlc)).performClick();
        ((CheckBox) view(R.id.cbshowVolume)).performClick();
        ((CheckBox) view(R.id.cbadvanceMode)).performClick();
        // Each box flips from its default: OHLC from true to false, volume from false to true,
        // advanced mode to 1; order sounds was not touched and stays true.
        assertFalse(SettingsPrefs.getOhlc(main));
        assertTrue(SettingsPrefs.getShowVolume(main));
        assertEquals(1, SettingsPrefs.getAdvancedMode(main));
        assertTrue(SettingsPrefs.getOrderSounds(main));
    }

    /** Chooses row `index` of Settings → Language, follows the restart, and reads the screens in that language. */
    private void choose(int index, String code, String quotes, String trade, String settings, String signIn) {
        click(R.id.language);
        ListView list = view(R.id.languagePicker);
        // The list is measured and laid out at 480 × 2000 so its rows exist as children. The index
        // must fall among the rows that fit in that height.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        list.getChildAt(index).findViewById(R.id.container).performClick();
        click(R.id.done);
        // The stored language is the row index.
        assertEquals(index, SettingsPrefs.getLanguage(main));
        // A changed language finishes the activity and starts the splash screen.
        assertTrue(main.isFinishing());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        // A new activity replaces `main`; the default Locale must now be the chosen language.
        main = startApp();
        assertEquals(code, Locale.getDefault().getLanguage());
        assertTrue(screen(main), waitFor(() -> screen(main).contains(quotes), 20000));
        drawer(2);
        assertTrue(screen(main), waitFor(() -> screen(main).contains(trade), 5000));
        // Clearing the saved login shows the sign-in screen in the new language. The login is then
        // saved again so the settings screen can be reached.
        LoginPrefs.clear(main);
        main = startApp();
        assertTrue(screen(main), waitFor(() -> screen(main).contains(signIn), 5000));
        saveLogin(1001, "demo123", false);
        main = startApp();
        drawer(5);
        assertTrue(screen(main), screen(main).contains(settings));
    }

    @Test
    public void choosingALanguageRestartsThroughTheSplashInThatLanguage() {
        signedIn();
        drawer(5);
        click(R.id.language);
        // the same language: Done only goes back
        click(R.id.done);
        assertTrue(shown() instanceof SettingsFragment);
        assertFalse(main.isFinishing());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(0, SettingsPrefs.getLanguage(main));

        // Row indices 3, 11 and 0 give fr, ru and en. Ending on 0 leaves English selected.
        choose(3, "fr", "Cotations", "Solde", "Sons", "Ouvrir un compte démo");
        choose(11, "ru", "Котировки", "Баланс", "Звуки", "Открыть демо-счёт");
        choose(0, "en", "Quotes", "Balance", "Sounds", "Open a demo account");
    }

    private void touch(View v, float x, float y) {
        // Down and up go to the same point 10 ms apart, so the view reads them as a tap.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static int swatch(View v) {
        // The view's background must be a GradientDrawable; its solid colour is read back.
        return ((GradientDrawable) v.getBackground()).getColor().getDefaultColor();
    }

    @Test
    public void coloursAreSavedAndShownOnReturn() {
        signedIn();
        drawer(5);
        click(R.id.custColor);
        ((Spinner) view(R.id.scheme)).setSelection(2);
        ((Spinner) view(R.id.background)).setSelection(0);
        // A pause so the spinner selections are applied before the next click.
        waitFor(() -> false, 200);

        click(R.id.grid_c);
        Dialog picker = dialog();
        GradientView hues = picker.findViewById(R.id.top);
        GradientView brightness = picker.findViewById(R.id.bottom);
        // The touches below are placed at fractions of each view's width, so both must have been
        // laid out first.
        assertTrue(waitFor(() -> hues.getWidth() > 0 && brightness.getWidth() > 0, 2000));
        touch(hues, hues.getWidth() / 3f, 0);               // green, full saturation
        touch(brightness, brightness.getWidth() / 2f, 1);   // half brightness
        // The colour is read from the brightness strip after both touches.
        int chosen = brightness.getColor();
        picker.findViewById(R.id.add).performClick();
        assertFalse(picker.isShowing());
        assertEquals(chosen, SettingsPrefs.getGrid(main));
        assertEquals(chosen, swatch(view(R.id.grid)));
        // Only the grid colour changed; the foreground swatch differs from it.
        assertTrue(swatch(view(R.id.foreground)) != chosen);

        // a second row's picker: cancel saves nothing
        click(R.id.bpl_c);
        dialog().findViewById(R.id.cancel).performClick();
        // Cancel leaves the bid price line setting at -1, its value before the picker opened.
        assertEquals(-1, SettingsPrefs.getBidPriceLine(main));
        // add without touching the picker saves the colour it shows
        click(R.id.apl_c);
        picker = dialog();
        // The colour the picker shows before any touch is what Add saves.
        int shown = ((GradientView) picker.findViewById(R.id.bottom)).getColor();
        picker.findViewById(R.id.add).performClick();
        assertEquals(shown, SettingsPrefs.getAskPriceLine(main));
        assertEquals(shown, swatch(view(R.id.apl)));

        main.onBackPressed();
        waitFor(() -> false, 200);
        click(R.id.custColor);
        // Reopening the colour screen shows the saved grid colour and spinner positions.
        assertEquals(chosen, swatch(view(R.id.grid)));
        assertEquals(2, ((Spinner) view(R.id.scheme)).getSelectedItemPosition());
        assertEquals(0, ((Spinner) view(R.id.background)).getSelectedItemPosition());
    }

    @Test
    public void aboutShowsNameAndCopyrightAndRatesInTheStore() {
        signedIn();
        // Drawer item 6 opens the about screen.
        drawer(6);
        assertTrue(shown() instanceof AboutFragment);
        assertEquals("About", String.valueOf(main.getSupportActionBar().getTitle()));
        String s = texts(shown().getView());
        assertTrue(s, s.contains(RuntimeEnvironment.getApplication().getString(R.string.app_name_imctrades)));
        assertTrue(s, s.contains(RuntimeEnvironment.getApplication().getString(R.string.copyright_imctrades)));
        // The rate button starts a VIEW intent with a market: URI naming the app's package id.
        click(R.id.launchPlay);
        Intent rate = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=app.imctrades.com", rate.getDataString());
    }
}
