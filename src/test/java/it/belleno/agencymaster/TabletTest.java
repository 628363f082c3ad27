/*
 * Under a large landscape configuration, checks that the list screens show a house's detail in a
 * second pane on the same screen. The highlights, constructions and search-results lists are
 * opened in turn. The test checks the pane's text and its heart, share and VR buttons: the heart
 * toggles and stores the house as preferred, share and VR start their screens, and a list tap
 * starts no new screen. A second test recreates the highlights and results screens after choosing
 * a house from the second page. It expects one list fragment and the chosen house in the pane. The
 * lists helper counts fragments placed in flList.
 */
package it.belleno.agencymaster;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;


import it.belleno.agencymaster.classes.House;
import it.belleno.agencymaster.classes.SearchSaved;
import it.belleno.agencymaster.commons.AgencyApp;
import it.belleno.agencymaster.database.DatabaseHelper;
import it.belleno.agencymaster.database.adapter.HouseAdapter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static start.AppStart.*;

/** Job 15: on a large screen the lists show the detail in a second pane, with its heart, share and VR buttons. */
@Config(qualifiers = "sw600dp-w1024dp-h768dp-land")
public class TabletTest extends AppTestBase {

    @Test
    public void listsShowTheDetailInASecondPane() throws Exception {
        // The first house's detail fills the pane without any tap. This house has no VR button,
        // while the share button does show.
        Activity list = open(new Intent(RuntimeEnvironment.getApplication(), HouseListMenuActivity.class));
        View pane = list.findViewById(R.id.house_detail_container);
        idleUntil(() -> texts(pane).contains("Trilocale in centro: in vendita"), 20000);
        View like = list.findViewById(R.id.btnLike2), share = list.findViewById(R.id.ibShare2), vr = list.findViewById(R.id.ibVirtualTour2);
        idleUntil(() -> share.isShown(), 5000);
        assertEquals(View.GONE, vr.getVisibility());

        // a tap shows the house in the pane, not in a screen of its own
        ListView lv = ConstructionsTest.find(list.findViewById(R.id.flList), ListView.class);
        // Position 0 is skipped. Every later item is cast to House, and every item with the
        // matching title is clicked.
        for (int p = 1; p < lv.getCount(); p++)
            if (((House) lv.getItemAtPosition(p)).getTitle().equals("Attico con terrazzo sui Navigli")) lv.performItemClick(null, p, 0);
        idleUntil(() -> texts(pane).contains("Attico con terrazzo sui Navigli: in vendita") && vr.isShown(), 10000);
        // The tap opens no screen of its own.
        assertNull(shadowOf(list).getNextStartedActivity());
        // U+2661 is the empty heart, U+2665 the filled one; a tap turns the first into the second.
        assertEquals("\u2661", ((TextView) like).getText().toString());
        like.performClick();
        assertEquals("\u2665", ((TextView) like).getText().toString());
        // The tap also marks house "2" as preferred in the database.
        assertTrue(HouseAdapter.getInstance(DatabaseHelper.getInstance(list).getDatabase(), list).isPreferred("2"));
        share.performClick();
        assertEquals(BoxShareActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        vr.performClick();
        Intent tour = shadowOf(list).getNextStartedActivity();
        // The tour address passed to the VR screen ends with img/tour.png.
        assertTrue(tour.getStringExtra(VirtualTourActivity.INTENT_EXTRA_NAME_VIRTUAL_TOUR_URL).endsWith("img/tour.png"));

        // the constructions' pane: no heart, a share button
        AgencyApp.showConstruction = true;
        Activity constructions = open(new Intent(RuntimeEnvironment.getApplication(), HouseListMenuActivity.class)
                .putExtra(HouseListMenuActivity.TYPE_INTENT_EXTRA_NAME, HouseListMenuActivity.HouseListType.CONSTRUCTION));
        // All three conditions must hold at once: the units heading, the construction's name and
        // the share button.
        idleUntil(() -> texts(constructions.findViewById(R.id.house_detail_container)).contains("Immobili del cantiere")
                && texts(constructions.findViewById(R.id.house_detail_container)).contains("Residenza Ripamonti")
                && constructions.findViewById(R.id.ibShare2).isShown(), 20000);
        // The constructions pane shows no heart.
        assertFalse(constructions.findViewById(R.id.btnLike2).isShown());
        assertTrue(constructions.findViewById(R.id.ibShare2).isShown());

        // search results: the first house in the pane, with its heart and share button
        SearchSaved search = HouseScreens.agencySearch("2");
        Activity results = open(new Intent(RuntimeEnvironment.getApplication(), HouseListBackActivity.class).putExtra("search", search));
        // Waits until AgencyApp.houses is filled and the pane shows the first of those houses,
        // title followed by ": in".
        idleUntil(() -> !AgencyApp.houses.isEmpty() && texts(results.findViewById(R.id.house_detail_container)).contains(AgencyApp.houses.get(0).getTitle() + ": in"), 20000);
        idleUntil(() -> results.findViewById(R.id.ibShare2).isShown(), 5000);
        assertTrue(results.findViewById(R.id.btnLike2).isShown());
    }

    @Test
    public void aRotatedListKeepsOneListAndTheChosenHouseInThePane() throws Exception {
        // the highlights: a house of the second page, then a rotation (the list reloads from page 1)
        ActivityController<HouseListMenuActivity> home = Robolectric.buildActivity(HouseListMenuActivity.class).setup();
        // The list is ready at 13 entries, and any pending tasks finish before the tap.
        idleUntil(() -> ConstructionsTest.find(home.get().findViewById(R.id.flList), ListView.class).getCount() == 13, 20000);
        idleUntilTasksDone();
        ConstructionsTest.find(home.get().findViewById(R.id.flList), ListView.class).performItemClick(null, 12, 0);
        // The title is read from AgencyApp.currentHouse right after the tap, to be looked for in
        // the pane after recreation.
        String title = AgencyApp.currentHouse.getTitle();
        idleUntilTasksDone();
        home.recreate();
        idleUntilTasksDone();
        // Exactly one list fragment after recreation; a second fragment in flList would make this
        // 2.
        assertEquals(1, lists(home.get()));
        idleUntil(() -> texts(home.get().findViewById(R.id.house_detail_container)).contains(title + ": in"), 20000);

        // search results: a house of the second page, then a rotation
        ActivityController<HouseListBackActivity> results = Robolectric.buildActivity(HouseListBackActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HouseListBackActivity.class).putExtra("search", new SearchSaved())).setup();
        // More than 11 entries are needed before position 11 can be tapped.
        idleUntil(() -> ConstructionsTest.find(results.get().findViewById(R.id.flList), ListView.class).getCount() > 11, 20000);
        idleUntilTasksDone();
        ConstructionsTest.find(results.get().findViewById(R.id.flList), ListView.class).performItemClick(null, 11, 0);
        idleUntilTasksDone();
        results.recreate();
        idleUntilTasksDone();
        assertEquals(1, lists(results.get()));
        // The results pane keeps its heart after recreation.
        assertTrue(results.get().findViewById(R.id.btnLike2).isShown());
    }

    private static int lists(FragmentActivity screen) {
        int n = 0;
        // Counts only fragments whose container id is flList.
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) if (f.getId() == R.id.flList) n++;
        return n;
    }
}
