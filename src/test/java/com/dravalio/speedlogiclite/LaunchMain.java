package com.dravalio.speedlogiclite;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.FileOutputStream;
import java.io.OutputStream;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.dravalio.speedlogiclite.main.Main;

/**
 * Starts Main outside the test suite as the launcher does: mvn -q test-compile exec:exec@launch
 * When Main hands over to another activity (Welcome on a first start) that one is shown.
 * Prints the view tree and writes a PNG (native graphics) of the window.
 * Robolectric only creates its sandbox through its JUnit runner, so this drives that runner directly.
 */
public final class LaunchMain {
    public static void main(String[] args) {
        // Runs only Session.run through Robolectric's runner.
        Result result = new JUnitCore().run(Request.method(Session.class, "run"));
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTrace());
        }
        // Robolectric leaves non-daemon threads behind: exit explicitly
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public static class Session {
        @Test
        public void run() throws Exception {
            // Preferences start empty in a new sandbox, so this start behaves as a first launch.
            Activity shown = Robolectric.buildActivity(Main.class).setup().get();
            shadowOf(getMainLooper()).idle();
            // the first started activity with a component (the permission request has none)
            Intent next = shadowOf(shown).getNextStartedActivity();
            while (next != null && next.getComponent() == null) {
                next = shadowOf(shown).getNextStartedActivity();
            }
            // Follows the hand-over only when Main finished; otherwise Main itself is shown.
            if (shown.isFinishing() && next != null) {
                // asSubclass throws if the named class isn't an Activity.
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                shown = Robolectric.buildActivity(type, next).setup().get();
                shadowOf(getMainLooper()).idle();
            }
            {
                View root = shown.getWindow().getDecorView();
                dump(root, 0);
                // createBitmap rejects a zero width or height, so the window must already be laid
                // out.
                Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                // -Dscreenshot picks another output path.
                String out = System.getProperty("screenshot", "target/main.png");
                try (OutputStream os = new FileOutputStream(out)) {
                    // PNG is lossless, so the quality of 100 has no effect.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
                }
                System.out.println("screenshot " + root.getWidth() + "x" + root.getHeight() + " -> " + out);
            }
        }

        private static void dump(View v, int depth) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < depth; i++) {
                // Two spaces per level of depth.
                sb.append("  ");
            }
            sb.append(v.getClass().getSimpleName());
            if (v.getId() != View.NO_ID) {
                try {
                    sb.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
                } catch (RuntimeException ignored) {
                    // id without a name
                }
            }
            if (v instanceof TextView) {
                sb.append(" \"").append(((TextView) v).getText()).append('"');
            }
            sb.append(" [").append(v.getWidth()).append('x').append(v.getHeight()).append(']');
            System.out.println(sb);
            if (v instanceof ViewGroup) {
                ViewGroup g = (ViewGroup) v;
                for (int i = 0; i < g.getChildCount(); i++) {
                    dump(g.getChildAt(i), depth + 1);
                }
            }
        }
    }
}
