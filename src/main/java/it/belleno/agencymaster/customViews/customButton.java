/*
 * A Button whose every constructor passes itself, its context and any XML attributes to
 * CustomFontUtils.applyCustomFont, so the font applies whether the button is inflated or built in
 * code; the code-only constructor passes null attributes.
 */
package it.belleno.agencymaster.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class customButton extends Button {
    public customButton(Context context) {
        super(context);
        CustomFontUtils.applyCustomFont(this, context, null);
    }

    public customButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        CustomFontUtils.applyCustomFont(this, context, attrs);
    }

    public customButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        CustomFontUtils.applyCustomFont(this, context, attrs);
    }
}
