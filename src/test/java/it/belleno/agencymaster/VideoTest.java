/*
 * Opens house 1 from the highlights and checks that its video id is shown with the flyoutube view
 * visible. It then opens house 2, which has no video, and checks that this view is hidden.
 */
package it.belleno.agencymaster;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import static it.belleno.agencymaster.HouseScreens.*;
import static org.junit.Assert.*;
import static start.AppStart.*;

public class VideoTest extends AppTestBase {

    @Test
    public void aHouseWithAVideoShowsThePlayerWithIt() throws Exception {
        ActivityController<HouseListMenuActivity> home = highlights();
        Activity detail = openHouse(home.get(), "1");
        // The video id shows up in the screen's text within 2 seconds once the detail has loaded.
        idleUntil(() -> texts(root(detail)).contains("M7lc1UVf-VE"), 2000);
        assertTrue(detail.findViewById(R.id.flyoutube).isShown());

        // no URLVideo: no player
        detail.finish();
        Activity noVideo = openHouse(home.get(), "2");
        assertFalse(noVideo.findViewById(R.id.flyoutube).isShown());
    }
}
