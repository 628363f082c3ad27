/*
 * Wraps an existing Resources object, copying its assets, display metrics and configuration:
 * colour lookups are answered here with the entry nav_background_color forced to red, while
 * drawable lookups go to the wrapped instance.
 */
package it.belleno.agencymaster.Resources;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;

public class Res extends Resources {
	/**
	 * The wrapped instance; both getDrawable overloads delegate to it rather than to the
	 * superclass.
	 */
	Resources mOriginal;

	public Res(Resources real) {
		super(real.getAssets(), real.getDisplayMetrics(), real.getConfiguration());
		mOriginal = real;
	}
	@Override
	public int getColor(int id) throws NotFoundException {
		return getColor(id, null);
	} 
	@Override
	public int getColor(int id, Theme theme) throws NotFoundException {
		// the navigation background colour is always overridden with red
		switch (getResourceEntryName(id)) {
		case "nav_background_color":
			return Color.RED;
		}
		// getColor(int, Theme) exists only from API 23, so older devices use the theme-less
		// overload and the theme is dropped.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return super.getColor(id, theme);
		} else {
			return super.getColor(id);
		}
	}
	@Override
	public Drawable getDrawable(int id) throws NotFoundException {
		return mOriginal.getDrawable(id);
	}
	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	@Override
	public Drawable getDrawable(int id, @Nullable Theme theme)
			throws NotFoundException {
		return mOriginal.getDrawable(id, theme);
	}
}
