/*
 * Runs the search form end to end under Robolectric. The test loads the agencies, then reaches the
 * search screen through the drawer of the saved-search screen. It sets province, city and zones on
 * picker screens, and sort order and price range in number-picker dialogs. It then searches
 * without saving, checks which houses are listed and in what order, and finally resets the form.
 * The static helpers each do one kind of step (drawer tap, list-row tap, picker screen, wheel
 * dialog, result titles), and the test chains them in the order a user would.
 */
package it.belleno.agencymaster;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import it.belleno.agencymaster.classes.GetRequestAgency;
import it.belleno.agencymaster.classes.House;
import it.belleno.agencymaster.services.RestService;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static start.AppStart.*;

public class SearchTest extends AppTestBase {

    /** The agencies into the database, as the splash loads them. */
    static void loadAgencies() {
        // The request object is freshly built and none of its fields are set here, and the call
        // uses the application context rather than any screen.
        new RestService().getAgency(new GetRequestAgency(), RuntimeEnvironment.getApplication());
    }

    /** Taps a row of the drawer of a menu screen; returns the intent it starts. */
    static Intent drawer(Activity menuScreen, int row) {
        RecyclerView rv = menuScreen.findViewById(R.id.RecyclerView);
        // RecyclerView creates view holders only during a layout pass. Zero measure specs are
        // UNSPECIFIED, and the 480×1600 bounds give the rows room to bind. Without these two
        // calls, findViewHolderForAdapterPosition returns null and the next line throws.
        rv.measure(0, 0);
        rv.layout(0, 0, 480, 1600);
        // The click goes to the rlRow view inside the row's item view, not to the item view
        // itself.
        rv.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.rlRow).performClick();
        // Hands back the next intent the menu screen queued, or null if the tap started nothing.
        return shadowOf(menuScreen).getNextStartedActivity();
    }

    static void tapRow(Activity a, int listId, String text) {
        // Matches by substring and taps only the first match, so a text shared by several rows
        // selects the topmost of them.
        shadowOf((ListView) a.findViewById(listId)).clickFirstItemContainingText(text);
    }

    /** Opens the picker screen the search form started, waits for its list and taps a row. */
    static void choose(Activity search, int listId, String... rows) throws Exception {
        // Waits up to 10 s for the list to be visible and for every requested row text to be
        // present before tapping anything. A picker that does not finish on its own, such as one
        // that allows several choices, is closed with its back button.
        Activity picker = follow(search, 5000);
        ListView lv = picker.findViewById(listId);
        idleUntil(() -> lv.getVisibility() == View.VISIBLE && Arrays.stream(rows).allMatch(texts(lv)::contains), 10000);
        for (String row : rows) tapRow(picker, listId, row);
        if (!picker.isFinishing()) picker.findViewById(R.id.btnBack).performClick();
        assertTrue(picker.isFinishing());
    }

    /** Turns the wheels of a picker dialog and taps its OK. */
    static void pick(Dialog d, int first, int second) {
        ((NumberPicker) d.findViewById(R.id.numberPicker1)).setValue(first);
        // A negative second value leaves the second wheel untouched, for dialogs where only one
        // wheel matters.
        if (second >= 0) ((NumberPicker) d.findViewById(R.id.numberPicker2)).setValue(second);
        d.findViewById(R.id.btnOk).performClick();
    }

    /** The titles of the houses a result screen lists, in their order. */
    static List<String> listed(Activity results) {
        // listViewHouse is a container whose first child is the ListView. The adapter can hold
        // entries that are not houses, and the instanceof check skips those.
        ListAdapter adapter = ((ListView) ((ViewGroup) results.findViewById(R.id.listViewHouse)).getChildAt(0)).getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++)
            if (adapter.getItem(i) instanceof House) titles.add(((House) adapter.getItem(i)).getTitle());
        return titles;
    }

    @Test
    public void drawerSearchListsTheMatchingHouses() throws Exception {
        loadAgencies();
        Activity saved = Robolectric.buildActivity(SearchSavedActivity.class).setup().get();
        // Drawer row 2 of the saved-search screen supplies the intent the search screen is built
        // from. The controller is kept so the test can pause and resume the form after each picker
        // screen returns.
        ActivityController<SearchActivity> c = Robolectric.buildActivity(SearchActivity.class, drawer(saved, 2)).setup();
        SearchActivity search = c.get();

        tapRow(search, R.id.lvFilter, "Provincia");
        choose(search, R.id.lvProvince, "Milano");
        // Each return from a picker screen is followed by a pause and resume of the form, as when
        // a screen opened over it closes.
        c.pause().resume();
        tapRow(search, R.id.lvFilter, "Comune");
        choose(search, R.id.lvCity, "Milano");
        c.pause().resume();
        tapRow(search, R.id.lvFilter, "Zona");
        choose(search, R.id.lvZone, "Centro", "Navigli");
        c.pause().resume();
        tapRow(search, R.id.lvFilter, "Ordina per");
        // Row 1 on the field wheel and row 0 on the direction wheel.
        pick(ShadowDialog.getLatestDialog(), 1, 0);              // price ascending
        tapRow(search, R.id.lvFilter, "Prezzo");
        Dialog price = ShadowDialog.getLatestDialog();
        pick(price, 50, 10);                                     // from 500,000 to 100,000: refused
        // The refusal appears as an alert over the price dialog. Dismissing it leaves the same
        // dialog open, so it is picked again below.
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(search.getString(R.string.error_no_min_max), shadowOf(error).getMessage());
        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Zero on the first wheel sets no minimum, so the form shows only the upper bound.
        pick(price, 0, 70);                                      // up to 700,000
        assertFalse(price.isShowing());
        // The form's texts joined with newlines. The price row starts with a space.
        String chosen = "Milano\nComune\nMilano\nZona\nCentro,Navigli\nPrezzo\n fino a 700";
        idleUntil(() -> texts(root(search)).contains(chosen), 2000);
        String form = texts(root(search));
        // The whole form text is the failure message, so a mismatch shows what the form actually
        // holds.
        assertTrue(form, form.contains(chosen));

        search.findViewById(R.id.btnSearch).performClick();
        // Index 3 in the alert's item list.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);   // search without saving
        Activity results = follow(search, 5000);
        assertTrue(results instanceof HouseListBackActivity);
        idleUntil(() -> texts(root(results)).contains("2 immobili"), 10000);
        // The two titles come out in the price-ascending order chosen earlier.
        assertEquals(Arrays.asList("Bilocale sul Naviglio", "Trilocale in centro"), listed(results));

        search.findViewById(R.id.btnReset).performClick();
        // Reset clears the zones, so the form text no longer contains them.
        idleUntil(() -> !texts(root(search)).contains("Centro,Navigli"), 2000);
        assertFalse(texts(root(search)).contains("Centro,Navigli"));
    }
}
