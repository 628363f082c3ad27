/*
 * Lets the user choose a sort field and direction, stored as AgencyApp.orderItem and
 * AgencyApp.orderList. On open, getIndexSpinner turns the stored code into a field index to
 * preselect the pickers and spinners; on confirm the spinners' positions are combined into a new
 * code. onResume resizes the window to full width and content height and offsets it by the screen
 * height in density-independent units.
 */
package it.belleno.agencymaster;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.Spinner;

import it.belleno.agencymaster.classes.AppColors;
import it.belleno.agencymaster.commons.AgencyApp;

public class BoxOrderActivity extends Activity {

    Spinner spItem, spOrder;
    Button btnCancel;
    Button btnConfirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_box_order);

        if ( getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        findViewById(R.id.rlHeader).setBackgroundColor(AppColors.getInstance().getFooter_background_color());
        findViewById(R.id.vContainer).setBackgroundColor(AppColors.getInstance().getBackground_color());

        spItem = (Spinner)findViewById(R.id.spinnerItem);
        spOrder = (Spinner)findViewById(R.id.spinnerOrder);
        btnCancel = (Button)findViewById(R.id.btnCancel);
        btnCancel.setTextColor(AppColors.getInstance().getFooter_text_color());
        btnConfirm = (Button)findViewById(R.id.btnConfirm);
        btnConfirm.setTextColor(AppColors.getInstance().getFooter_text_color());

        String[] values = getResources().getStringArray(R.array.spinner_item_array);
        String[] valuesOrder = getResources().getStringArray(R.array.spinner_order_array);

        NumberPicker picker1 = (NumberPicker)findViewById(R.id.numberPicker1);
        // Range 0 to length-1 so each picker value indexes the displayed string array directly.
        picker1.setMaxValue(values.length - 1);
        picker1.setMinValue(0);
        picker1.setDisplayedValues(values);
        picker1.setWrapSelectorWheel(false);
        NumberPicker picker2 = (NumberPicker)findViewById(R.id.numberPicker2);
        picker2.setMaxValue(valuesOrder.length - 1);
        picker2.setMinValue(0);
        picker2.setDisplayedValues(valuesOrder);
        picker2.setWrapSelectorWheel(false);

        picker1.setValue(getIndexSpinner());
        // Assumes the stored direction is a valid index into spinner_order_array.
        picker2.setValue(AgencyApp.orderList);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The direction is saved as its spinner position; a position above 0 picks the
                // lower code of each pair. Example: field 1 with direction 1 gives code 2, with
                // direction 0 gives 3; field 2 gives 6 or 7.
                AgencyApp.orderList = spOrder.getSelectedItemPosition();
                // map the selected item and direction to the order code
                switch(spItem.getSelectedItemPosition()) {
                    case 0:
                        if (AgencyApp.orderList > 0) AgencyApp.orderItem = 0; else AgencyApp.orderItem = 1;
                        break;
                    case 1:
                        if (AgencyApp.orderList > 0) AgencyApp.orderItem = 2; else AgencyApp.orderItem = 3;
                        break;
                    case 2:
                        if (AgencyApp.orderList > 0) AgencyApp.orderItem = 6; else AgencyApp.orderItem = 7;
                        break;
                }
                onBackPressed();
            }
        });
        spItem.setSelection(getIndexSpinner());
        spOrder.setSelection(AgencyApp.orderList);
    }

    /**
     * Inverse of the confirm mapping: codes 0 and 1 give field 0, 2 and 3 give field 1, and any
     * other code, including 4 to 7, gives field 2.
     */
    private int getIndexSpinner() {
        switch (AgencyApp.orderItem) {
            case 0:
            case 1:
                return 0;
            case 2:
            case 3:
                return 1;
            default:
                return 2;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        int densityDPI = dm.densityDpi;
        // Example: 1920 pixels high at 480 dpi gives a ratio of 3 and a y offset of 640.
        float ratioY = (densityDPI/160f);
        float height = dm.heightPixels/ratioY;
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.y = (int) height;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;

        getWindow().setAttributes(params);
    }
}
