/*
 * Walks a saved search through its life: a rent search is saved from the search screen, found in
 * the saved-searches list from the drawer, rerun by tapping its row, then deleted by swiping the
 * row and confirming. The database is read directly to prove that cancelling keeps the rows and
 * confirming removes them from both search tables.
 */
package it.belleno.agencymaster;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import it.belleno.agencymaster.database.DatabaseHelper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static start.AppStart.*;

public class SavedSearchesTest extends AppTestBase {

    /** A left swipe on the row, then a tap on its delete button; returns the dialog that asks. */
    static AlertDialog swipeAndDelete(ListView lv, int position) throws Exception {
        // Position is a child index among the rows on screen, not an adapter position.
        View row = lv.getChildAt(position);
        long t = SystemClock.uptimeMillis();
        // The swipe starts at 80% of the width, mid-row, and moves 200 px left, enough to reveal
        // the row's delete button.
        float y = row.getTop() + row.getHeight() / 2f, x = lv.getWidth() * 0.8f;
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x - 200, y, 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x - 200, y, 0));
        // The row's second child is the delete button that the swipe shows.
        View delete = ((ViewGroup) row).getChildAt(1);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void savedSearchIsListedRerunAndDeleted() throws Exception {
        SearchTest.loadAgencies();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        SearchTest.tapRow(search, R.id.lvFilter, "Contratto");
        SearchTest.pick(ShadowDialog.getLatestDialog(), 0, -1);           // Affitto
        search.findViewById(R.id.btnSearch).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);   // save and search
        Activity results = follow(search, 5000);
        idleUntil(() -> texts(root(results)).contains("6 immobili"), 10000);

        Activity saved = open(SearchTest.drawer(search, 3));
        assertTrue(saved instanceof SearchSavedActivity);
        // (?s) lets .* cross the newlines of the other rows; the date part matches any dd/mm/yyyy
        // hh:mm, since the save time is not fixed.
        String savedRow = "(?s).*Data: \\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d\nContratto: Affitto, Ordina per: Data decrescente\n.*";
        // The poll waits for the row to render; the assert after it repeats the match so a failure
        // prints the texts.
        idleUntil(() -> texts(root(saved)).matches(savedRow), 2000);
        String rows = texts(root(saved));
        assertTrue(rows, rows.matches(savedRow));

        ListView lv = saved.findViewById(R.id.lvSearch);
        shadowOf(lv).performItemClick(0);
        Activity rerun = follow(saved, 5000);
        assertTrue(rerun instanceof HouseListBackActivity);
        idleUntil(() -> texts(root(rerun)).contains("6 immobili"), 10000);
        // The rerun lists the same six houses as the first search.
        assertEquals(6, SearchTest.listed(rerun).size());

        SQLiteDatabase db = DatabaseHelper.getInstance(saved).getDatabase();
        AlertDialog ask = swipeAndDelete(lv, 0);
        assertEquals(saved.getString(R.string.confirm_delete_item_search), shadowOf(ask).getMessage());
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();           // changes their mind
        // Idling the main looper runs the work the dialog button posted before the counts are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, lv.getAdapter().getCount());
        // After cancelling, both the list and the search_user table still hold one search.
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "search_user"));

        swipeAndDelete(lv, 0).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, lv.getAdapter().getCount());
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "search_user"));
        // Confirming removes the search from the list and its rows from both search_user and
        // search_user_values.
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "search_user_values"));
    }
}
