package jp.com.lorrovia.jrfbilling.merchant;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import jp.com.lorrovia.jrfbilling.merchant.activity.MainActivity;

/**
 * The start: does the host's part of launching the app (Robolectric stands in for the device).
 * It starts MainActivity as the launcher would, lets the splash pass and draws the screen it then
 * shows to target/screens/start.png. Run by the README's start command only (mvn test
 * -Dtest=AppStart); the system property jrf.api.server, when given, points the app at a server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        // The device's identity is the host's to give; the app uses it as its terminal id.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "robolectric-device-1");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // -Djrf.start.merchant=ID:PASSWORD types them into the merchant store login and signs in.
        String login = System.getProperty("jrf.start.merchant");
        if (login != null) {
            ((EditText) activity.findViewById(R.id.marchant_id)).setText(login.substring(0, login.indexOf(':')));
            ((EditText) activity.findViewById(R.id.marchant_password)).setText(login.substring(login.indexOf(':') + 1));
            activity.findViewById(R.id.btn_marchant_sign_in).performClick();
            for (int i = 0; i < 500 && activity.findViewById(R.id.btn_marchant_sign_in) != null
                    && ((TextView) activity.findViewById(R.id.tv_error_message)).length() == 0; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        }
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screens/start.png");
        out.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("Started " + activity.getClass().getSimpleName() + "; screen drawn to " + out.getAbsolutePath());
    }
}
