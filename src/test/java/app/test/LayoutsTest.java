/*
 * Inflates each XML file under src/main/res/layout with the app theme in a bare AppCompatActivity,
 * resolving each file name to its R.layout id by reflection; a runtime error is rethrown with the
 * failing layout's name.
 */
package app.test;

import static org.junit.Assert.assertNotNull;

import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.imctrades.com.R;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class LayoutsTest {

    /** Every layout inflates; activity_main, which holds the drawer fragment, is started by StartTest. */
    @Test
    public void everyLayoutInflates() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        LayoutInflater inflater = activity.getLayoutInflater();
        FrameLayout parent = new FrameLayout(activity);
        // The path is relative to the working directory the tests run from.
        for (String file : new File("src/main/res/layout").list()) {
            String name = file.replace(".xml", "");
            if (name.equals("activity_main")) continue;
            try {
                // With attachToRoot false, the parent only supplies layout params. A file without
                // an R.layout field throws NoSuchFieldException, which is checked, so it leaves
                // through throws Exception and not through the catch.
                assertNotNull(inflater.inflate(R.layout.class.getField(name).getInt(null), parent, false));
            } catch (RuntimeException e) {
                throw new AssertionError("layout " + name, e);
            }
        }
    }
}
