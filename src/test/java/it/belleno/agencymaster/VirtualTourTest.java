/*
 * Opens house 2 from the highlights, presses the VR button in its toolbar and follows the intent
 * to VirtualTourActivity, whose WebView must load the tour URL served by the test server. It then
 * checks that house 1 shows no VR button.
 */
package it.belleno.agencymaster;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import static it.belleno.agencymaster.HouseScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static start.AppStart.*;

public class VirtualTourTest extends AppTestBase {

    @Test
    public void theVrButtonOpensTheHousesTour() throws Exception {
        ActivityController<HouseListMenuActivity> home = highlights();
        Activity detail = openHouse(home.get(), "2");
        View vr = detail.findViewById(R.id.tool_bar).findViewById(R.id.ibVirtualTour);
        assertTrue(vr.isShown());
        vr.performClick();
        Intent toTour = shadowOf(detail).getNextStartedActivity();
        // The tour link is img/tour.png under the test server's base URL, the value house 2's data
        // is expected to carry.
        String url = server.baseUrl() + "img/tour.png";
        assertEquals(url, toTour.getStringExtra(VirtualTourActivity.INTENT_EXTRA_NAME_VIRTUAL_TOUR_URL));
        Activity tour = open(toTour);
        WebView web = tour.findViewById(R.id.vwWeb);
        // Waits up to 2 seconds for the WebView to record a load, since the screen starts loading
        // only after it opens.
        idleUntil(() -> shadowOf(web).getLastLoadedUrl() != null, 2000);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // the tour's first progress does not hold the screen up
        long start = System.nanoTime();
        // Calls the chrome client's progress callback directly on this thread; the check below
        // fails if it blocks for 5 seconds or more.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 10);
        assertTrue(System.nanoTime() - start < 5_000_000_000L);

        // a house without a tour shows no VR button
        detail.finish();
        Activity noTour = openHouse(home.get(), "1");
        assertFalse(noTour.findViewById(R.id.tool_bar).findViewById(R.id.ibVirtualTour).isShown());
    }
}
