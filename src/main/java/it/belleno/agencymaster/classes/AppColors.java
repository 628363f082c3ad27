/*
 * Holds the app's colour scheme as one shared instance whose values can come from a server as hex
 * strings. setFromJson parses a JSON object with Gson into a temporary instance, and setFromClass
 * copies its fields into the singleton, so anyone holding getInstance() sees the new values
 * without fetching again. Each public getter turns a field into an ARGB int through getColor: it
 * uses the stored string when that is non-empty and otherwise the R.color resource with the same
 * name. Fields start null, so before any JSON is loaded every getter returns the bundled resource
 * colour.
 */
package it.belleno.agencymaster.classes;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;

import com.google.gson.Gson;

import it.belleno.agencymaster.R;
import it.belleno.agencymaster.commons.AgencyApp;

public class AppColors
{
    /**
     * Created lazily by getInstance. Because it is a static field, Gson neither reads nor writes
     * it, so it never appears in the colour JSON.
     */
    private static transient AppColors mInstance = null;

    /**
     * Returns the one shared instance, building it on the first call. Every later call gets the
     * same object, so a setFromJson on it changes the colours that all callers read.
     */
    public static AppColors getInstance() {
        if (mInstance == null) {
            mInstance = new AppColors();
        }

        return mInstance;
    }

    /**
     * Each field holds one colour override as text, such as "ff0000" or "#80ff0000". Gson matches
     * JSON keys to these names exactly, so renaming a field changes which key it reads. A null or
     * empty value means no override.
     */
    private String nav_background_color;
    private String nav_line_color;
    private String footer_background_color;
    private String footer_text_color;
    private String background_color;
    private String background_box_color;
    private String title_text_box_color;
    private String sub_title_text_box_color;
    private String menu_separator_color;
    private String menu_item_text_color;
    private String menu_background_color;
    private String title_text_color;
    private String sub_title_text_color;
    private String border_box;
    private String line_slider;
    private String line_cursor_slider;
    private String box_detail_1_background;
    private String box_detail_1_text_color;
    private String box_detail_2_background;
    private String box_detail_2_text_color;
    private String box_detail_3_background;
    private String box_detail_3_text_color;
    private String loading;
    private String loading_text;
    private String btn_like_color;
    private String btn_close_color;
    private String btn_gps_color;
    private String btn_ico_gps_color;
    private String btn_map_color;
    private String btn_order_color;
    private String ico_like_color;
    private String btn_hamburger;
    private String checkmark_zone;
    private String menu_icon;
    private String btn_share;
    private String pin_preferred;
    private String pin_color;
    private String btn_back;
    private String btn_arrow_up;
    private String btn_arrow_down;
    private String btn_list_house;
    private String color_progress_bar;
    private String btn_virtual_tour_background;
    private String btn_virtual_tour_text;
    private String search_row_closure;

    // constructor
    private AppColors() {}

    /**
     * Every getter follows this pattern: the stored override if one is set, else the resource of
     * the same name, resolved again on each call rather than cached.
     */
    public int getNav_background_color() {
        return getColor(nav_background_color, R.color.nav_background_color);
    }

    public int getNav_line_color() {
        return getColor(nav_line_color, R.color.nav_line_color);
    }

    public int getFooter_background_color() {
        return getColor(footer_background_color, R.color.footer_background_color);
    }

    public int getFooter_text_color() {
        return getColor(footer_text_color, R.color.footer_text_color);
    }

    public int getBackground_color() {
        return getColor(background_color, R.color.background_color);
    }

    public int getBackground_box_color() {
        return getColor(background_box_color, R.color.background_box_color);
    }

    public int getTitle_text_box_color() {
        return getColor(title_text_box_color, R.color.title_text_box_color);
    }

    public int getSub_title_text_box_color() {
        return getColor(sub_title_text_box_color, R.color.sub_title_text_box_color);
    }

    public int getMenu_separator_color() {
        return getColor(menu_separator_color, R.color.menu_separator_color);
    }

    public int getMenu_item_text_color() {
        return getColor(menu_item_text_color, R.color.menu_item_text_color);
    }

    public int getMenu_background_color() {
        return getColor(menu_background_color, R.color.menu_background_color);
    }

    public int getTitle_text_color() {
        return getColor(title_text_color, R.color.title_text_color);
    }

    public int getSub_title_text_color() {
        return getColor(sub_title_text_color, R.color.sub_title_text_color);
    }

    public int getBorder_box() {
        return getColor(border_box, R.color.border_box);
    }

    public int getLine_slider() {
        return getColor(line_slider, R.color.line_slider);
    }

    public int getLine_cursor_slider() {
        return getColor(line_cursor_slider, R.color.line_cursor_slider);
    }

    public int getBox_detail_1_background() {
        return getColor(box_detail_1_background, R.color.box_detail_1_background);
    }

    public int getBox_detail_1_text_color() {
        return getColor(box_detail_1_text_color, R.color.box_detail_1_text_color);
    }

    public int getBox_detail_2_background() {
        return getColor(box_detail_2_background, R.color.box_detail_2_background);
    }

    public int getBox_detail_2_text_color() {
        return getColor(box_detail_2_text_color, R.color.box_detail_2_text_color);
    }

    public int getBox_detail_3_background() {
        return getColor(box_detail_3_background, R.color.box_detail_3_background);
    }

    public int getBox_detail_3_text_color() {
        return getColor(box_detail_3_text_color, R.color.box_detail_3_text_color);
    }

    public int getLoading() {
        return getColor(loading, R.color.loading);
    }

    public int getBtn_like_color() {
        return getColor(btn_like_color, R.color.btn_like_color);
    }

    public int getBtn_close_color() {
        return getColor(btn_close_color, R.color.btn_close_color);
    }

    public int getBtn_gps_color() {
        return getColor(btn_gps_color, R.color.btn_gps_color);
    }

    public int getBtn_ico_gps_color() {
        return getColor(btn_ico_gps_color, R.color.btn_ico_gps_color);
    }

    public int getBtn_map_color() {
        return getColor(btn_map_color, R.color.btn_map_color);
    }

    public int getBtn_order_color() {
        return getColor(btn_order_color, R.color.btn_order_color);
    }

    public int getIco_like_color() {
        return getColor(ico_like_color, R.color.ico_like_color);
    }

    public int getBtn_hamburger() {
        return getColor(btn_hamburger, R.color.btn_hamburger);
    }

    public int getCheckmark_zone() {
        return getColor(checkmark_zone, R.color.checkmark_zone);
    }

    public int getMenu_icon() {
        return getColor(menu_icon, R.color.menu_icon);
    }

    public int getBtn_share() {
        return getColor(btn_share, R.color.btn_share);
    }

    public int getPin_preferred() {
        return getColor(pin_preferred, R.color.pin_preferred);
    }

    public int getPin_color() {
        return getColor(pin_color, R.color.pin_color);
    }

    public int getBtn_back() {
        return getColor(btn_back, R.color.btn_back);
    }

    public int getBtn_arrow_up() {
        return getColor(btn_arrow_up, R.color.btn_arrow_up);
    }

    public int getBtn_arrow_down() {
        return getColor(btn_arrow_down, R.color.btn_arrow_down);
    }

    public int getBtn_list_house() {
        return getColor(btn_list_house, R.color.btn_list_house);
    }

    public int getColor_progress_bar() {
        return getColor(color_progress_bar, R.color.color_progress_bar);
    }

    public int getBtn_virtual_tour_background() {
        return getColor(btn_virtual_tour_background, R.color.btn_virtual_tour_background);
    }

    public int getBtn_virtual_tour_text() {
        return getColor(btn_virtual_tour_text, R.color.btn_virtual_tour_text);
    }

    public int getSearch_row_closure() {
        return getColor(search_row_closure, R.color.search_row_closure);
    }

    /**
     * Turns an override string into an ARGB int, or reads the given resource id when there is no
     * override. Parsing happens on every call. Color.parseColor throws IllegalArgumentException
     * for text it cannot read, and that exception reaches the getter's caller. The resource branch
     * needs AgencyApp.appContext to be set.
     */
    @SuppressWarnings("deprecation")
    private int getColor(final String colorValue, final int defaultColor)
    {
        // null and the empty string are treated alike: both fall through to the resource.
        if (colorValue != null && colorValue.length() > 0) {

            // parseColor needs a leading #, so one is added only when it is missing. "ff0000"
            // becomes "#ff0000" and parses to 0xFFFF0000, while "#80ff0000" is kept as is and
            // gives alpha 0x80. A colour name such as "red" would become "#red" and throw.
            String color = (!colorValue.startsWith("#") ? "#" + colorValue : colorValue);
            return Color.parseColor(color);

        } else {

            // The app's own colour resource. The two-argument getColor with a null theme exists
            // from API 23. Older releases use the deprecated one-argument form, which is why the
            // deprecation warning is suppressed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // With a null theme the value comes straight from the resource, with no theme
                // attributes applied.
                return AgencyApp.appContext.getResources().getColor(defaultColor, null);
            } else {
                return AgencyApp.appContext.getResources().getColor(defaultColor);
            }
        }
    }

    /**
     * Replaces the overrides from a JSON object whose keys match the field names. null or empty
     * input leaves the current values untouched. Gson throws on malformed text before any field
     * has changed, because parsing finishes before the copy starts.
     */
    public void setFromJson(String json)
    {
        if (json != null && json.length() > 0)
        {
            // Default Gson with no custom adapters, so mapping is by exact field name and type.
            Gson gson = new Gson();
            // Gson fills a separate instance rather than the singleton, so the shared object keeps
            // its identity. Keys absent from the JSON leave the matching fields null here, and the
            // JSON text null yields a null object, which setFromClass ignores.
            AppColors _temp = gson.fromJson(json, AppColors.class);
            this.setFromClass(_temp);
        }
    }

    /**
     * Copies every override field from appColors, nulls included, so a colour missing from the new
     * source falls back to its resource instead of keeping an older override. A null argument
     * changes nothing. The strings are assigned by reference, and String is immutable.
     */
    public void setFromClass(AppColors appColors)
    {
        // clone data class
        if (appColors != null)
        {
            // A field added to the class has to be copied here as well, or values for it from
            // setFromJson never reach the singleton.
            this.nav_background_color = appColors.nav_background_color;
            this.nav_line_color = appColors.nav_line_color;
            this.footer_background_color = appColors.footer_background_color;
            this.footer_text_color = appColors.footer_text_color;
            this.background_color = appColors.background_color;
            this.background_box_color = appColors.background_box_color;
            this.title_text_box_color = appColors.title_text_box_color;
            this.sub_title_text_box_color = appColors.sub_title_text_box_color;
            this.menu_separator_color = appColors.menu_separator_color;
            this.menu_item_text_color = appColors.menu_item_text_color;
            this.menu_background_color = appColors.menu_background_color;
            this.title_text_color = appColors.title_text_color;
            this.sub_title_text_color = appColors.sub_title_text_color;
            this.border_box = appColors.border_box;
            this.line_slider = appColors.line_slider;
            this.line_cursor_slider = appColors.line_cursor_slider;
            this.box_detail_1_background = appColors.box_detail_1_background;
            this.box_detail_1_text_color = appColors.box_detail_1_text_color;
            this.box_detail_2_background = appColors.box_detail_2_background;
            this.box_detail_2_text_color = appColors.box_detail_2_text_color;
            this.box_detail_3_background = appColors.box_detail_3_background;
            this.box_detail_3_text_color = appColors.box_detail_3_text_color;
            this.loading = appColors.loading;
            this.loading_text = appColors.loading_text;
            this.btn_like_color = appColors.btn_like_color;
            this.btn_close_color = appColors.btn_close_color;
            this.btn_gps_color = appColors.btn_gps_color;
            this.btn_ico_gps_color = appColors.btn_ico_gps_color;
            this.btn_map_color = appColors.btn_map_color;
            this.btn_order_color = appColors.btn_order_color;
            this.ico_like_color = appColors.ico_like_color;
            this.btn_hamburger = appColors.btn_hamburger;
            this.checkmark_zone = appColors.checkmark_zone;
            this.menu_icon = appColors.menu_icon;
            this.btn_share = appColors.btn_share;
            this.pin_preferred = appColors.pin_preferred;
            this.pin_color = appColors.pin_color;
            this.btn_back = appColors.btn_back;
            this.btn_arrow_up = appColors.btn_arrow_up;
            this.btn_arrow_down = appColors.btn_arrow_down;
            this.btn_list_house = appColors.btn_list_house;
            this.color_progress_bar = appColors.color_progress_bar;
            this.btn_virtual_tour_background = appColors.btn_virtual_tour_background;
            this.btn_virtual_tour_text = appColors.btn_virtual_tour_text;
            this.search_row_closure = appColors.search_row_closure;
        }
    }
}
