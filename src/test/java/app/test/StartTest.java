/*
 * Start-up tests through startApp(). Without a saved login the hub shows the sign-up and sign-in
 * choice beside its tabs and drawer. A tablet started in landscape marks itself as a tablet. A
 * saved login signs in until EURUSD appears on screen. Two of the tests print the screen text to
 * standard output.
 */
package app.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.Config;

import app.imctrades.com.R;
import app.nscript.forex.Main2Activity;

public class StartTest extends AppTestBase {

    @Test
    public void withoutSavedLoginOpensSignInChoiceWithTabsAndDrawer() {
        Main2Activity main = startApp();
        assertTrue(waitFor(() -> main.findViewById(R.id.signup) != null, 5000));
        assertEquals(View.VISIBLE, main.findViewById(R.id.signup).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.signin).getVisibility());
        assertNotNull(main.findViewById(R.id.tb_quotes));
        assertNotNull(main.findViewById(R.id.drawer_layout));
        System.out.println(screen(main));
    }

    @Test
    @Config(qualifiers = "sw800dp-land")
    public void tabletAlreadyInLandscapeOpensTheHub() {
        startApp();
        assertTrue(Main2Activity.isTablet);
    }

    @Test
    public void savedLoginLogsInAndShowsLiveQuotes() {
        saveLogin(1001, "demo123", false);
        Main2Activity main = startApp();
        // The screen text is both the polled value and the failure message, so a timeout shows
        // what was on screen.
        assertTrue(screen(main), waitFor(() -> screen(main).contains("EURUSD"), 20000));
        System.out.println(screen(main));
    }
}
