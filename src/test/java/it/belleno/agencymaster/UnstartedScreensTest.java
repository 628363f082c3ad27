/*
 * Drives four activities in one test. Each is opened with an intent built here, after the test has
 * put the state that screen reads into AgencyApp's static fields or into an extra, and its views
 * are then checked through their shown text. The house and construction steps first open a list
 * screen and tap its second row, since that tap fills AgencyApp.currentHouse or
 * currentConstruction. The steps run in order and share that static state.
 */
package it.belleno.agencymaster;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;


import it.belleno.agencymaster.classes.SearchSaved;
import it.belleno.agencymaster.commons.AgencyApp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static start.AppStart.*;

/**
 * Job 19: HouseActivity, ConstructionActivity, SearchResultActivity and BoxOrderActivity, which
 * nothing in the app starts, open on the state they read and show it.
 */
public class UnstartedScreensTest extends AppTestBase {

    @Test
    public void theFourScreensShowTheStateTheyRead() throws Exception {
        // HouseActivity: the house a list tap left in AgencyApp.currentHouse
        Activity houses = open(list(HouseListMenuActivity.HouseListType.HIGHLIGHT));
        // Waits up to 20 seconds for the highlight list to load, so the row tap below does not
        // land on an empty list.
        idleUntil(() -> texts(root(houses)).contains("12 immobili"), 20000);
        // Taps the second row (position 1) with no view; the title is read only afterwards, so the
        // check holds whatever house that row carries.
        ConstructionsTest.find(root(houses), ListView.class).performItemClick(null, 1, 0);
        String title = AgencyApp.currentHouse.getTitle();
        Activity house = open(new Intent(RuntimeEnvironment.getApplication(), HouseActivity.class));
        idleUntil(() -> texts(root(house)).contains(title + ": in"), 10000);

        // ConstructionActivity: the construction a list tap left in AgencyApp.currentConstruction
        AgencyApp.showConstruction = true;
        Activity constructions = open(list(HouseListMenuActivity.HouseListType.CONSTRUCTION));
        idleUntil(() -> texts(root(constructions)).contains("2 cantieri"), 20000);
        ConstructionsTest.find(root(constructions), ListView.class).performItemClick(null, 1, 0);
        Activity construction = open(new Intent(RuntimeEnvironment.getApplication(), ConstructionActivity.class));
        idleUntil(() -> texts(root(construction)).contains("Ascensore\nsi"), 10000);
        String shown = texts(root(construction));
        assertTrue(shown.contains("Residenza Ripamonti"));
        assertTrue(shown.contains("Attico nuovo con terrazzo") && shown.contains("Trilocale nuovo"));
        // its share button shares the construction's link (no house is current here)
        construction.findViewById(R.id.fabShare).performClick();
        // The share intent is the next activity the construction screen started, read from its
        // shadow; the link travels in EXTRA_TEXT.
        assertEquals("https://www.agenzia-demo.example/cantieri/1001",
                shadowOf(construction).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));

        // SearchResultActivity: the "search" extra (houses of the Bergamo agency)
        SearchSaved search = HouseScreens.agencySearch("2");
        Activity results = open(new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class).putExtra("search", search));
        // The result count is polled for up to 20 seconds rather than read at once, since the list
        // fills only after the screen has opened.
        idleUntil(() -> texts(root(results)).contains("10 immobili"), 20000);
        assertTrue(texts(root(results)).contains("Risultati della ricerca"));

        // BoxOrderActivity: the list order in AgencyApp (2 = price, descending); cancel keeps it
        AgencyApp.orderItem = 2;
        // With orderList 1 the screen is expected to show "decrescente" in spinnerOrder and the
        // value 1 in numberPicker2.
        AgencyApp.orderList = 1;
        Activity box = open(new Intent(RuntimeEnvironment.getApplication(), BoxOrderActivity.class));
        assertEquals("Prezzo", ((Spinner) box.findViewById(R.id.spinnerItem)).getSelectedItem());
        assertEquals("decrescente", ((Spinner) box.findViewById(R.id.spinnerOrder)).getSelectedItem());
        NumberPicker field = box.findViewById(R.id.numberPicker1);
        // The picker's value is used as an index into its displayed values to get the label it
        // shows.
        assertEquals("Prezzo", field.getDisplayedValues()[field.getValue()]);
        assertEquals(1, ((NumberPicker) box.findViewById(R.id.numberPicker2)).getValue());
        box.findViewById(R.id.btnCancel).performClick();
        assertTrue(box.isFinishing());
        // Cancel writes nothing back, so orderItem still holds the 2 set before the screen opened.
        assertEquals(2, AgencyApp.orderItem);
    }

    /**
     * Builds the intent that opens HouseListMenuActivity on the given list type, sent as the
     * TYPE_INTENT_EXTRA_NAME extra; both list screens above are opened through it.
     */
    static Intent list(HouseListMenuActivity.HouseListType type) {
        return new Intent(RuntimeEnvironment.getApplication(), HouseListMenuActivity.class)
                .putExtra(HouseListMenuActivity.TYPE_INTENT_EXTRA_NAME, type);
    }
}
