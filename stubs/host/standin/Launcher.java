/*
 * Stands in for the Android host (the launcher and the system that runs the app): under
 * Robolectric it brings up the stand-in server, launches the launcher activity as Android would,
 * lets the main looper run past the splash delay, follows each screen the app opens, prints the
 * one showing and writes a PNG of it. Run it with:
 *   mvn -q test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false
 */
package standin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void start() throws Exception {
        StandInServer.start();
        Activity shown = launch();
        System.out.println("Showing: " + shown.getClass().getName());
        shot(shown, "target/launch.png");
        System.out.println("Screen written to target/launch.png");
    }

    /** Launches the app's MAIN/LAUNCHER activity and follows the screens it opens; returns the one showing. */
    public static Activity launch() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        String launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(main, 0).activityInfo.name;
        Activity current = start(main.setClassName(RuntimeEnvironment.getApplication(), launcher));
        return follow(current, 10000);
    }

    /** Runs the main looper and starts each activity the app asks for, until none is asked for within the time. */
    public static Activity follow(Activity current, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null && current != null) next = shadowOf(current).getNextStartedActivity();
            if (next != null) {
                current = start(next);
                end = System.currentTimeMillis() + Math.min(millis, 1500);
            } else {
                Thread.sleep(50);
            }
        }
        return current;
    }

    @SuppressWarnings("unchecked")
    static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Draws the activity's window into a PNG file. */
    public static void shot(Activity activity, String path) throws Exception {
        View v = activity.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        try (FileOutputStream o = new FileOutputStream(path)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
    }
}
