/*
 * Checks favourites stored on the device. The heart on a house detail writes the house into the
 * local house table and switches its symbol. The drawer's first entry then lists the house even
 * with the server stopped, and a second tap removes it, so the list's frame disappears. The second
 * test recreates the detail as a rotation does and checks that the heart still stores the house
 * for the detail on screen. storedTitle reads the title straight from SQLite.
 */
package it.belleno.agencymaster;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import it.belleno.agencymaster.database.DatabaseHelper;

import static it.belleno.agencymaster.HouseScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static start.AppStart.*;

public class FavouritesTest extends AppTestBase {

    @Test
    public void theHeartStoresTheHouseAndTheDrawerListsItWithNoServer() throws Exception {
        ActivityController<HouseListMenuActivity> home = highlights();
        Activity detail = openHouse(home.get(), "2");
        TextView heart = detail.findViewById(R.id.btnLike);
        // One symbol before the tap and the other after it mark the unsaved and saved states.
        assertEquals("\u2661", heart.getText().toString());
        heart.performClick();
        assertEquals("\u2665", heart.getText().toString());
        assertEquals("Attico con terrazzo sui Navigli", storedTitle(detail, "2"));

        detail.findViewById(R.id.btnBack).performClick();
        // Pausing and resuming lets the home screen refresh its drawer, which must now begin with
        // the favourites.
        home.pause().resume();
        // The server is stopped, so the favourites list can only come from the database.
        server.stop();
        RecyclerView drawer = home.get().findViewById(R.id.RecyclerView);
        assertEquals("Preferiti", ((TextView) drawer.getChildAt(0).findViewById(R.id.tvRow)).getText().toString());
        drawer.getChildAt(0).performClick();
        Intent toFavourites = shadowOf(home.get()).getNextStartedActivity();
        ActivityController<HouseListMenuActivity> favourites =
                Robolectric.buildActivity(HouseListMenuActivity.class, toFavourites).setup();
        assertTrue(texts(root(favourites.get())).contains("Preferiti\n1 salvati\n\u2665\nAttico con terrazzo sui Navigli\n780.000 €\n140 mq"));

        // liked by mistake: the heart again takes it off the list
        server = serve();
        Activity again = openHouse(favourites.get(), "2");
        again.findViewById(R.id.btnLike).performClick();
        assertNull(storedTitle(again, "2"));
        favourites.pause().resume();
        // With no favourite left, the list's frame is hidden.
        assertEquals(View.GONE, favourites.get().findViewById(R.id.frameLayout).getVisibility());
    }

    @Test
    public void afterARotationTheHeartRefreshesTheShownDetail() throws Exception {
        openHouse(highlights().get(), "2");
        ActivityController<HouseDetailActivity> detail = Robolectric.buildActivity(HouseDetailActivity.class).setup();
        // Waits for background loading both before and after the recreate, so the heart acts on a
        // loaded detail.
        idleUntilTasksDone();
        detail.recreate();
        idleUntilTasksDone();
        detail.get().findViewById(R.id.btnLike).performClick();
        assertEquals("Attico con terrazzo sui Navigli", storedTitle(detail.get(), "2"));
        // the pin refreshed is that of the detail on screen
        assertSame(detail.get().getSupportFragmentManager().findFragmentById(R.id.flDetail), detail.get().mDetailFragment);
    }

    /**
     * Returns the stored title of the house with this code, or null when there is no such row. The
     * cursor is closed by try-with-resources.
     */
    private static String storedTitle(Activity activity, String code) {
        try (Cursor c = DatabaseHelper.getInstance(activity).getDatabase()
                .rawQuery("select title from house where code = ?", new String[]{code})) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }
}
