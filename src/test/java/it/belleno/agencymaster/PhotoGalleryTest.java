/*
 * Exercises the photo strip on house and construction details: the strip is paged with a synthetic
 * swipe, the page on screen is tapped, and the GalleryActivity intent it starts is opened to check
 * the photo count and start page. The list helpers come from HouseScreens, and swipeLeft and
 * pageShown provide the gesture and find the tapped page.
 */
package it.belleno.agencymaster;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import it.belleno.agencymaster.commons.AgencyApp;
import it.belleno.agencymaster.customViews.TabletGalleryImage;

import static it.belleno.agencymaster.HouseScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static start.AppStart.*;

public class PhotoGalleryTest extends AppTestBase {

    @Test
    public void theStripPagesThroughThePhotosAndATapOpensTheGallery() throws Exception {
        ActivityController<HouseListMenuActivity> home = highlights();
        Activity detail = openHouse(home.get(), "1");
        ViewPager strip = detail.findViewById(R.id.viewpager);
        idleUntil(() -> strip.getAdapter() != null, 5000);
        // House 1 has three photos in the strip.
        assertEquals(3, strip.getAdapter().getCount());
        assertTrue(detail.findViewById(R.id.lineSlider).isShown());

        swipeLeft(strip);
        // One leftward swipe moves the strip from page 0 to page 1.
        assertEquals(1, strip.getCurrentItem());
        pageShown(strip).performClick();
        Intent toGallery = shadowOf(detail).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), toGallery.getComponent().getClassName());
        Activity gallery = open(toGallery);
        ViewPager full = gallery.findViewById(R.id.viewPager);
        assertEquals(3, full.getAdapter().getCount());
        // The full gallery opens on the same photo the strip showed, not on the first.
        assertEquals(1, full.getCurrentItem());

        // a house with a single photo has nothing to page: no cursor line
        detail.finish();
        Activity single = openHouse(home.get(), "5");
        ViewPager one = single.findViewById(R.id.viewpager);
        idleUntil(() -> one.getAdapter() != null, 5000);
        assertEquals(1, one.getAdapter().getCount());
        // With a single page the cursor line is not shown.
        assertFalse(single.findViewById(R.id.lineSlider).isShown());
    }

    @Test
    public void aConstructionsStripOpensItsOwnPhotosAfterOneOfItsUnits() throws Exception {
        // Row 1 of the construction list; the helper returns the construction's detail, resumed
        // after one of its units was opened and closed.
        Activity detail = constructionBackFromAUnit(1);
        ViewPager strip = detail.findViewById(R.id.viewpager);
        pageShown(strip).performClick();
        Activity gallery = open(shadowOf(detail).getNextStartedActivity());
        ViewPager full = gallery.findViewById(R.id.viewPager);
        // The gallery shows the construction's two photos, not the unit's that was opened in
        // between.
        assertEquals(2, full.getAdapter().getCount());
    }

    @Test
    public void aNewSelectionsStripStartsItsCursorAtItsFirstPhoto() throws Exception {
        ActivityController<HouseListMenuActivity> home = highlights();
        Activity detail = openHouse(home.get(), "1");
        ViewPager strip = detail.findViewById(R.id.viewpager);
        idleUntil(() -> strip.getAdapter() != null, 5000);
        swipeLeft(strip);
        // the frames that draw the strip settling on its second page
        idleUntil(() -> { strip.computeScroll(); return strip.getScrollX() == strip.getWidth(); }, 5000);
        // The cursor is first moved to page 1 by the swipe above, so a zero margin afterwards
        // proves the reset.
        TabletGalleryImage gallery = ConstructionsTest.find(root(detail), TabletGalleryImage.class);
        View cursor = detail.findViewById(R.id.lineCursorSlider);

        // Switching the current house to house 2 and reloading stands for a new selection in the
        // same gallery view.
        AgencyApp.currentHouse = AgencyApp.houses.stream().filter(h -> h.getCode().equals("2")).findFirst().get();
        gallery.loadImages();
        idleUntilTasksDone();
        assertEquals(2, strip.getAdapter().getCount());
        assertEquals(0, ((ViewGroup.MarginLayoutParams) cursor.getLayoutParams()).leftMargin);
    }

    /**
     * Pager children are not kept in page order, so the child shown is the one whose left edge
     * sits at currentItem times width; for page 1 and a 400 px wide pager, left is 400.
     */
    private static View pageShown(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth()) return pager.getChildAt(i);
        }
        throw new AssertionError("no page " + pager.getCurrentItem());
    }

    /** A finger flicks the strip from right to left. */
    private static void swipeLeft(View view) {
        // All events share one down time, as one gesture.
        long down = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        for (int step = 0; step <= 5; step++) {
            int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 5 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // x starts 10 px from the right edge and moves 50 px left per step, 250 px in all; on
            // a 480 px wide view it goes 470, 420, 370, 320, 270, 220.
            MotionEvent event = MotionEvent.obtain(down, down + step * 10, action, view.getWidth() - 10 - step * 50, y, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }
}
