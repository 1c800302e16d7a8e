package app.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.nscript.forex.Main2Activity;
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
        Main2Activity main = startApp();
        // Let the login, the socket and the first quotes arrive.
        waitFor(() -> false, Long.getLong("wait", login.isEmpty() ? 2000 : 8000));
        System.out.println("=== " + main.getClass().getSimpleName() + " ===\n" + screen(main));
        System.out.println("=== wrote " + snapshot(main, new File("target/screen.png")).getAbsolutePath());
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
