/*
 * Checks the featured houses on the home screen: twelve houses fetched in pages of ten. A pull
 * first leaves only the header, with taps ignored, and then reloads the same twelve. Binding a row
 * without a photo must not show the photo of the item bound there before, in both the featured and
 * the constructions list. When the server is gone, a pull shows the generic error and hides the
 * list.
 */
package it.belleno.agencymaster;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.bumptech.glide.request.Request;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import it.belleno.agencymaster.classes.House;

import static it.belleno.agencymaster.HouseScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static start.AppStart.*;

public class HighlightsTest extends AppTestBase {

    @Test
    public void listsTheFeaturedHousesPageByPageAndReloadsOnPull() throws Exception {
        ActivityController<HouseListMenuActivity> home = highlights();
        String shown = texts(root(home.get()));
        assertTrue(shown, shown.contains("In evidenza\n12 immobili\nTrilocale in centro\n320.000 €\n85 mq"));
        // 12 rows from pages of 10: the end of page 1 asked for page 2
        ListView list = list(home.get());
        // House codes in the order the server returns them across both pages.
        assertEquals("1 11 5 7 3 2 9 12 6 4 8 10", codes(list));

        // Item 1 is the first house after the header. It is kept to tell the reloaded object from
        // the old one.
        House before = (House) list.getAdapter().getItem(1);
        pull(home.get());
        // until the reload is in, the list knows its rows are gone, and a tap on one does nothing
        assertEquals(1, list.getCount());
        // No house is at position 1 now, so no activity starts.
        list.performItemClick(null, 1, 0);
        assertNull(shadowOf(home.get()).getNextStartedActivity());
        // 13 rows means the header plus twelve houses. A different object at position 1 shows that
        // the data was reloaded.
        idleUntil(() -> list.getAdapter().getCount() == 13 && list.getAdapter().getItem(1) != before, 10000);
        assertEquals("1 11 5 7 3 2 9 12 6 4 8 10", codes(list));
        assertTrue(texts(root(home.get())).contains("12 immobili"));
    }

    @Test
    public void aRowReusedForAnItemWithoutAPhotoGetsNoEarlierPhoto() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HouseListMenuActivity.class)
                .putExtra(HouseListMenuActivity.TYPE_INTENT_EXTRA_NAME, HouseListMenuActivity.HouseListType.CONSTRUCTION);
        Activity constructions = Robolectric.buildActivity(HouseListMenuActivity.class, intent).setup().get();
        // The same screen in construction mode: 3 rows means the header plus two constructions.
        idleUntil(() -> list(constructions).getCount() == 3, 10000);
        ListView[] lists = {list(highlights().get()), list(constructions)};
        String[] photos = {"img/tour.png", "img/plan.png"};
        for (int i = 0; i < 2; i++) {
            ListView list = lists[i];
            // Unwraps the header adapter to get the adapter that builds the item rows.
            ArrayAdapter<? extends House> adapter = (ArrayAdapter<? extends House>) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
            // Child 1 is the first item row, which is reused below for two items in turn.
            View row = list.getChildAt(1);
            ImageView image = row.findViewById(R.id.imgPreview);
            adapter.getItem(0).setPhoto(server.baseUrl() + photos[i]);
            adapter.getView(0, row, list);
            // Binding a photo starts a Glide request, and the image keeps it as its tag.
            Request pending = (Request) image.getTag();
            // Item 1 has no photo and is bound into the same row while item 0's request may still
            // be loading.
            adapter.getItem(1).setPhoto("");
            adapter.getView(1, row, list);
            // The first request must be finished, so a late result would already have been drawn.
            idleUntil(() -> !pending.isRunning(), 10000);
            // A RoundedBitmapDrawable here would be a loaded photo, and item 1 has none.
            assertFalse(image.getDrawable() instanceof RoundedBitmapDrawable);
        }
    }

    @Test
    public void aPullWithTheServerGoneShowsTheErrorInsteadOfTheHouses() throws Exception {
        ActivityController<HouseListMenuActivity> home = highlights();
        server.stop();
        pull(home.get());
        // A ProgressDialog is also an AlertDialog, so the test waits for a latest dialog that is
        // not one.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog), 20000);
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.get().getString(R.string.error_generic), shadowOf(error).getMessage().toString());
        // On the error, the list is made invisible instead of showing the old houses.
        assertEquals(View.INVISIBLE, home.get().findViewById(R.id.listViewHouse).getVisibility());
    }
}
