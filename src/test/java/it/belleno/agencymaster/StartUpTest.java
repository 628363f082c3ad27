package it.belleno.agencymaster;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.*;
import static start.AppStart.*;

public class StartUpTest extends AppTestBase {

    @Test
    public void splashOpensTheHighlights() throws Exception {
        Activity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        Activity home = follow(splash, 20000);
        assertTrue(home instanceof HouseListMenuActivity);
        idleUntil(() -> texts(root(home)).contains("12 immobili"), 20000);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void serverUnreachableStillOpensTheHighlights() throws Exception {
        server.stop();
        Activity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        Activity home = follow(splash, 20000);
        assertTrue(home instanceof HouseListMenuActivity);
    }
}
