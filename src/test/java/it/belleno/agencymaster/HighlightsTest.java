package it.belleno.agencymaster;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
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
        assertEquals("1 11 5 7 3 2 9 12 6 4 8 10", codes(list));

        House before = (House) list.getAdapter().getItem(1);
        pull(home.get());
        idleUntil(() -> list.getAdapter().getCount() == 13 && list.getAdapter().getItem(1) != before, 10000);
        assertEquals("1 11 5 7 3 2 9 12 6 4 8 10", codes(list));
        assertTrue(texts(root(home.get())).contains("12 immobili"));
    }

    @Test
    public void aPullWithTheServerGoneShowsTheErrorInsteadOfTheHouses() throws Exception {
        ActivityController<HouseListMenuActivity> home = highlights();
        server.stop();
        pull(home.get());
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog), 20000);
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.get().getString(R.string.error_generic), shadowOf(error).getMessage().toString());
        assertEquals(View.INVISIBLE, home.get().findViewById(R.id.listViewHouse).getVisibility());
    }
}
