/*
 * Checks the order picker in the highlights list's footer, using HouseScreens to open the loaded
 * highlights, show the picker and read the house codes in list order.
 */
package it.belleno.agencymaster;

import android.app.Dialog;
import android.widget.NumberPicker;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import static it.belleno.agencymaster.HouseScreens.*;
import static org.junit.Assert.*;
import static start.AppStart.*;

public class OrderListTest extends AppTestBase {

    @Test
    public void theFooterPickerReordersTheLoadedHouses() throws Exception {
        ActivityController<HouseListMenuActivity> home = highlights();
        Dialog picker = picker(home.get());
        NumberPicker field = picker.findViewById(R.id.numberPicker1);
        NumberPicker direction = picker.findViewById(R.id.numberPicker2);
        assertArrayEquals(new String[]{"Data", "Prezzo", "Superficie"}, field.getDisplayedValues());
        assertArrayEquals(new String[]{"crescente", "decrescente"}, direction.getDisplayedValues());

        // Wheel values index the displayed labels: 1 is Prezzo and 0 is crescente, so this asks
        // for price ascending.
        field.setValue(1);
        direction.setValue(0);
        picker.findViewById(R.id.btnOk).performClick();
        assertFalse(picker.isShowing());
        assertEquals("5 3 12 11 6 10 9 1 7 8 4 2", codes(list(home.get())));
        // The header row is checked too, with the count and the first house after reordering.
        idleUntil(() -> texts(root(home.get())).contains("12 immobili\nBilocale vicino alla metro\n850 €"), 2000);

        // changing the wheels and cancelling leaves the order as it was
        picker = picker(home.get());
        ((NumberPicker) picker.findViewById(R.id.numberPicker1)).setValue(2);
        // Cancel must not apply the wheel change, so the price-ascending order from before stays.
        picker.findViewById(R.id.btnCancel).performClick();
        assertEquals("5 3 12 11 6 10 9 1 7 8 4 2", codes(list(home.get())));
    }
}
