/*
 * Checks the start-up screen's path to the highlights list. In the normal case the test covers the
 * progress dialog, the location permission request answered with grant or denial, the home screen
 * with 12 houses, the stored agencies and the drawer. It also covers a stopped server, where the
 * home screen opens with an error dialog and the app's own toolbar colour. And it covers a server
 * whose header request fails, where the home screen must still open exactly once. The drawer
 * helper reads the row texts of the RecyclerView.
 */
package it.belleno.agencymaster;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import it.belleno.agencymaster.database.DatabaseHelper;
import it.belleno.agencymaster.database.adapter.AgencyAdapter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static start.AppStart.*;

public class StartUpTest extends AppTestBase {

    @Test
    public void splashOpensTheHighlights() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Denied at first, so the start-up screen has a reason to ask for the permission.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Activity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertTrue(texts(progress.getWindow().getDecorView()).contains("Caricamento in corso"));

        // The settings let the start go on; it asks for the location, and the user grants it.
        idleUntil(() -> shadowOf(splash).getLastRequestedPermission() != null, 20000);
        // The permission asked for is the first one in the last request.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(splash).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The grant is set on the application before the result is delivered by hand with request
        // code 0, so the app's permission checks agree with the result.
        splash.onRequestPermissionsResult(0, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(splash).getNextStartedActivity(); // the system's permission screen

        Activity home = follow(splash, 20000);
        assertTrue(home instanceof HouseListMenuActivity);
        idleUntil(() -> texts(root(home)).contains("12 immobili"), 20000);
        // Once home is open, the start-up screen is finishing and its progress dialog is gone.
        assertTrue(splash.isFinishing());
        assertFalse(progress.isShowing());
        // Two agencies are stored in the database.
        assertEquals(2, AgencyAdapter.getInstance(DatabaseHelper.getInstance(app).getDatabase(), app).getAll().size());
        assertTrue(drawer(home).contains("Nuove costruzioni"));
    }

    @Test
    public void deniedLocationStillOpensTheHighlights() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Activity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntil(() -> shadowOf(splash).getLastRequestedPermission() != null, 20000);
        splash.onRequestPermissionsResult(0, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(splash).getNextStartedActivity(); // the system's permission screen
        Activity home = follow(splash, 20000);
        assertTrue(home instanceof HouseListMenuActivity);
        idleUntil(() -> texts(root(home)).contains("12 immobili"), 20000);
    }

    @Test
    public void serverUnreachableStillOpensTheHighlights() throws Exception {
        // With the server stopped, every request of this start fails.
        server.stop();
        Activity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        Activity home = follow(splash, 20000);
        assertTrue(home instanceof HouseListMenuActivity);
        idleUntil(() -> texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Si è verificato un errore"), 20000);
        // No house count shows anywhere on the home screen.
        assertFalse(texts(root(home)).contains("immobili"));
        // The toolbar falls back to the colour from the app's resources.
        assertEquals(home.getColor(R.color.nav_background_color),
                ((ColorDrawable) home.findViewById(R.id.tool_bar).getBackground()).getColor());
    }

    @Test
    public void headerFailureStillOpensOneHighlightsScreenAfterTheChain() throws Exception {
        // A server partly failing: only the header image request fails; the highlights open once, after the constructions.
        server.failing.add("header");
        Activity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        Activity home = follow(splash, 20000);
        idleUntil(() -> texts(root(home)).contains("12 immobili"), 20000);
        assertTrue(drawer(home).contains("Nuove costruzioni"));
        // A one-element array carries the intent out of the lambda, since the lambda can only
        // capture effectively final locals.
        Intent[] again = new Intent[1];
        try {
            // A 3-second wait that times out throws AssertionError, which is swallowed: not seeing
            // a second start is the expected outcome. An intent found within the wait makes the
            // assertNull below fail.
            idleUntil(() -> (again[0] = shadowOf(splash).getNextStartedActivity()) != null, 3000);
        } catch (AssertionError noMore) {
        }
        assertNull(again[0]);
    }

    /** The drawer's rows (its opening slide is not drawn here, so they are read while it is closed). */
    private static String drawer(Activity home) {
        // Only the row views the RecyclerView has actually created are read. Each row's tvRow text
        // is followed by a newline.
        ViewGroup menu = home.findViewById(R.id.RecyclerView);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < menu.getChildCount(); i++) {
            rows.append(((TextView) menu.getChildAt(i).findViewById(R.id.tvRow)).getText()).append('\n');
        }
        return rows.toString();
    }
}
