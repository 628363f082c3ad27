package it.belleno.agencymaster.customViews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Gives the icon views (customIcon, customButton) the font of assets/fonts/icons.ttf, which holds
 * the glyphs they show (for example the hearts of fa_like and fa_not_like).
 */
public class CustomFontUtils {

    private static Typeface typeface = null;

    /**
     * attrs is null for views made in code; the font does not depend on it.
     */
    public static void applyCustomFont(TextView view, Context context, AttributeSet attrs) {
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fonts/icons.ttf");
        }
        view.setTypeface(typeface);
    }
}
