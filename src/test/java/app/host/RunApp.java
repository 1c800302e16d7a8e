package app.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.nscript.forex.Main2Activity;
import app.nscript.forex.splash.SplashActivity;
import app.test.AppTestBase;

/**
 * The program's start under its host (README): the stub server, then the launcher followed to the
 * screen it lands on. Prints that screen's visible texts and writes target/screen.png. With
 * -Dlogin and -Dpassword it starts as a returning user with that login saved. Run by name only:
 * the test suite leaves it out.
 */
@Config(qualifiers = "w411dp-h891dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        String login = System.getProperty("login", "");
        if (!login.isEmpty()) saveLogin(Integer.parseInt(login), System.getProperty("password", ""), false);
        // A device hands its sticky connectivity broadcast to each receiver as it registers: the
        // splash's, then, once the splash has finished, the hub's, ahead of the hub's queued work,
        // so that the hub's account reload sets the currency its quotes are filtered on.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        network(splash.get());
        waitFor(() -> shadowOf(splash.get()).peekNextStartedActivity() != null, 15000);
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        splash.pause().stop().destroy();
        ActivityController<Main2Activity> hub = Robolectric.buildActivity(Main2Activity.class, next).create();
        network(hub.get());
        Main2Activity main = hub.start().postCreate(null).resume().visible().topActivityResumed(true).get();
        // Let the login, the socket and the first quotes arrive.
        waitFor(() -> false, Long.getLong("wait", login.isEmpty() ? 2000 : 8000));
        System.out.println("=== " + main.getClass().getSimpleName() + " ===\n" + screen(main));
        System.out.println("=== wrote " + snapshot(main, new File("target/screen.png")).getAbsolutePath());
    }

    static void network(Context context) {
        Intent intent = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        for (BroadcastReceiver r : shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(intent)) r.onReceive(context, intent);
    }

    public static File snapshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
