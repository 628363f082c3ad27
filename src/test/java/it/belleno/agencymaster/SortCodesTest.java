/*
 * Checks how the footer's two-wheel picker reorders the highlights list. Each CHOICES row gives
 * the field wheel value, the direction wheel value and the expected order of house codes. One test
 * applies every row and compares the list. Another reopens the picker after each choice to check
 * that both wheels show the current choice, and that OK without a change keeps the order. A third
 * pulls to reload and expects newest first, with the picker showing field 0 and direction 1. The
 * private choose helper sets both wheels and presses OK.
 */
package it.belleno.agencymaster;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.NumberPicker;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import static it.belleno.agencymaster.HouseScreens.*;
import static org.junit.Assert.*;
import static start.AppStart.*;

/** The local sort codes of ListHouseFragment, as the footer's picker sets them. */
public class SortCodesTest extends AppTestBase {

    /** field row, direction row (0 ascending, 1 descending), the houses in the order expected. */
    private static final Object[][] CHOICES = {
            {0, 1, "1 11 5 7 3 2 9 12 6 4 8 10"},   // code 0: newest first
            {0, 0, "10 8 4 6 12 9 2 3 7 5 11 1"},   // code 1: oldest first
            {1, 1, "2 4 8 7 1 9 10 6 11 12 3 5"},   // code 2: dearest first
            {1, 0, "5 3 12 11 6 10 9 1 7 8 4 2"},   // code 3: cheapest first
            {2, 1, "10 8 4 11 2 7 12 6 1 9 3 5"},   // code 6: largest first
            {2, 0, "5 3 9 1 6 12 7 2 11 4 8 10"},   // code 7: smallest first
    };

    @Test
    public void eachCodeSortsByItsFieldAndDirection() throws Exception {
        ActivityController<HouseListMenuActivity> home = highlights();
        // Walks the table backwards, so each choice is applied on top of the order left by the row
        // after it.
        for (int i = CHOICES.length - 1; i >= 0; i--) {
            choose(home, (int) CHOICES[i][0], (int) CHOICES[i][1]);
            // The row index in the message identifies which choice failed.
            assertEquals("choice " + i, CHOICES[i][2], codes(list(home.get())));
        }
    }

    @Test
    public void thePickerOpensOnTheRowsOfTheCurrentCode() throws Exception {
        ActivityController<HouseListMenuActivity> home = highlights();
        for (Object[] choice : CHOICES) {
            choose(home, (int) choice[0], (int) choice[1]);
            Dialog picker = picker(home.get());
            // The Integer from the table is compared with the autoboxed wheel value, so the types
            // match.
            assertEquals(choice[0], ((NumberPicker) picker.findViewById(R.id.numberPicker1)).getValue());
            assertEquals(choice[1], ((NumberPicker) picker.findViewById(R.id.numberPicker2)).getValue());
            // OK without a change keeps the order
            picker.findViewById(R.id.btnOk).performClick();
            assertEquals(choice[2], codes(list(home.get())));
        }
    }

    @Test
    public void aPullReloadsNewestFirstAndThePickerSaysSo() throws Exception {
        ActivityController<HouseListMenuActivity> home = highlights();
        // Cheapest first, so that the reload's newest-first order is a visible change.
        choose(home, 1, 0);
        ListView list = list(home.get());
        // The object at position 1 is remembered. The wait below ends only when the adapter holds
        // 13 entries and position 1 holds a different object, that is, once the list has really
        // been replaced.
        Object first = list.getAdapter().getItem(1);
        pull(home.get());
        idleUntil(() -> list.getAdapter().getCount() == 13 && list.getAdapter().getItem(1) != first, 10000);
        // CHOICES[0] is the newest-first row.
        assertEquals(CHOICES[0][2], codes(list));
        Dialog picker = picker(home.get());
        assertEquals(0, ((NumberPicker) picker.findViewById(R.id.numberPicker1)).getValue());
        assertEquals(1, ((NumberPicker) picker.findViewById(R.id.numberPicker2)).getValue());
        picker.findViewById(R.id.btnOk).performClick();
        assertEquals(CHOICES[0][2], codes(list));
    }

    /**
     * Reads the picker, sets both wheels, then presses OK; the list order is checked by the
     * caller.
     */
    private static void choose(ActivityController<HouseListMenuActivity> home, int field, int direction) {
        Dialog picker = picker(home.get());
        ((NumberPicker) picker.findViewById(R.id.numberPicker1)).setValue(field);
        ((NumberPicker) picker.findViewById(R.id.numberPicker2)).setValue(direction);
        picker.findViewById(R.id.btnOk).performClick();
    }
}
