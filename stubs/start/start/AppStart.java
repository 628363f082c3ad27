package start;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import agencyserver.AgencyServer;
import it.belleno.agencymaster.MainActivity;
import it.belleno.agencymaster.commons.AgencyApp;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start of the app on this machine, where Robolectric is its host (run it with
 * {@code mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false}): starts the stand-in
 * server on a loopback port and points the app's server setting at it, gives the device a phone's
 * state (location granted, Play Store installed), launches the launcher activity and follows it
 * until the splash has handed over, then prints the texts of the screen reached and saves a
 * screenshot to target/start.png. The tests use its helpers to drive the app the same way.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        AgencyServer server = serve();
        try {
            phoneState();
            Activity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
            Activity home = follow(splash, 20000);
            idleUntil(() -> texts(root(home)).contains("immobili"), 20000);
            System.out.println(texts(root(home)));
            screenshot(home, new File("target/start.png"));
        } finally {
            server.stop();
        }
    }

    /** Starts the stand-in server and points the app's server setting at it. */
    public static AgencyServer serve() {
        AgencyServer server = AgencyServer.start(0);
        AgencyApp.url_settings = AgencyApp.url_settings.replace(AgencyApp.url_base, server.baseUrl());
        AgencyApp.url_base = server.baseUrl();
        return server;
    }

    /** Location granted as the user would, and the Play Store installed. */
    public static void phoneState() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(app.getPackageManager()).installPackage(store);
    }

    /**
     * Runs the main looper (and the background tasks it waits on) until the condition holds; a
     * condition that throws (what it reads is not there yet) is asked again until the time is up.
     */
    public static void idleUntil(Callable<Boolean> condition, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            try {
                if (condition.call()) return;
            } catch (RuntimeException e) {
                if (System.currentTimeMillis() > end) throw e;
            }
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            Thread.sleep(20);
        }
    }

    /** Waits for the activity to start another one and launches that one, as the system would. */
    public static Activity follow(Activity from, long timeoutMs) throws Exception {
        final Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null, timeoutMs);
        return open(next[0]);
    }

    @SuppressWarnings("unchecked")
    public static Activity open(Intent intent) throws Exception {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    public static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** The texts of the visible TextViews, one a line. */
    public static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }

    public static void screenshot(Activity activity, File file) throws Exception {
        View view = root(activity);
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
    }
}
