/*
 * Drives the highlights list's map button end to end: the list is opened and loaded, the map
 * button is followed to MapActivity, and pins and clusters are then tapped by turning map
 * coordinates into touch events on the map fragment's view. The static helpers get the GoogleMap
 * through its async callback, find a house by code in the activity's houses, look up its marker
 * through the renderer, and send a down/up pair as a tap; MyAlgorithmTest reuses map and tap. A
 * null marker means the house is drawn only inside a cluster, which is how the test tells pins
 * from clusters.
 */
package it.belleno.agencymaster;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import it.belleno.agencymaster.classes.House;

import static org.junit.Assert.*;
import static start.AppStart.*;

/** Job 12: the highlights' map button, clustered pins, the pager of a small cluster, a pin's panel, the detail. */
public class MapTest extends AppTestBase {

    @Test
    public void mapClustersPinsAndOpensTheHouses() throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), HouseListMenuActivity.class);
        i.putExtra(HouseListMenuActivity.TYPE_INTENT_EXTRA_NAME, HouseListMenuActivity.HouseListType.HIGHLIGHT);
        Activity list = open(i);
        // The count text shows only once the highlights have loaded, so the map button is pressed
        // with the full list behind it.
        idleUntil(() -> texts(root(list)).contains("12 immobili"), 20000);
        list.findViewById(R.id.btnMap).performClick();
        MapActivity map = (MapActivity) follow(list, 5000);
        // Taps go to the fragment's own view, since that view is what receives touches on the map.
        View panel = map.getSupportFragmentManager().findFragmentById(R.id.map).getView();
        GoogleMap gm = map(map);
        // 19 pins (house 16 has none) in two clusters, Milano+Sesto (12) and Bergamo (7):
        // a tap on the big one, once it shows, zooms in; Sesto's 4 houses become pins
        idleUntil(() -> map.houses.size() == 19, 10000);
        // The tap is repeated inside the poll because the big cluster may not be drawn yet; only a
        // tap that has zoomed the camera to level 9 ends the wait.
        idleUntil(() -> { tap(panel, gm, house(map, "1").getPosition()); return gm.getCameraPosition().zoom == 9f; }, 10000);
        idleUntil(() -> marker(map, "11") != null && marker(map, "4") != null && marker(map, "5") != null && marker(map, "15") != null, 10000);
        for (String code : new String[]{"4", "5", "15"}) assertNotNull(marker(map, code));
        // These Milano houses are still inside the cluster of 8, so the renderer has no marker of
        // their own.
        for (String code : new String[]{"1", "2", "8", "9"}) assertNull(marker(map, code));

        // Milano's cluster of 8, once it shows, opens the pager (no tap while its houses load); a page opens that house's detail
        ViewPager pager = map.findViewById(R.id.viewHousePager);
        idleUntil(() -> {
            // Both guards matter: once the pager exists no further tap is sent, and no tap is sent
            // while background tasks are still loading the cluster's houses.
            if (pager.getAdapter() == null && tasksDone()) tap(panel, gm, house(map, "1").getPosition());
            return pager.getAdapter() != null;
        }, 10000);
        assertEquals(8, pager.getAdapter().getCount());
        View page = pager.getChildAt(0);
        // The first page's title is kept so the detail can be checked to show the same house.
        String title = ((TextView) page.findViewById(R.id.lblTitle)).getText().toString();
        page.performClick();
        Activity detail = follow(map, 10000);
        assertTrue(detail instanceof HouseDetailActivity);
        idleUntil(() -> texts(root(detail)).contains(title), 10000);

        // a tap beside the pins closes the pager; a pin shows its house's panel, which opens the detail
        View pagerBox = map.findViewById(R.id.rlHouses);
        // The test treats a translation of 10000 as the hidden position of the pager box, so
        // anything lower means the pager is on screen.
        assertTrue(pagerBox.getTranslationY() < 10000);
        tap(panel, gm, new LatLng(45.0, 9.0));
        idleUntil(() -> pagerBox.getTranslationY() == 10000, 5000);
        // Zooming to 16 around house 11 spreads the houses apart enough for it to be drawn as its
        // own pin.
        gm.moveCamera(CameraUpdateFactory.newLatLngZoom(house(map, "11").getPosition(), 16));
        idleUntil(() -> marker(map, "11") != null, 10000);
        tap(panel, gm, house(map, "11").getPosition());
        View box = map.findViewById(R.id.rlHouse);
        idleUntil(() -> texts(box).contains("Ufficio open space"), 10000);
        assertTrue(texts(box).contains("1.800 €"));
        box.performClick();
        Activity detail2 = follow(map, 10000);
        idleUntil(() -> texts(root(detail2)).contains("Ufficio open space"), 10000);
    }

    /**
     * The map arrives through a callback, so a one-element array carries it out of the lambda; the
     * poll waits up to 5 seconds for it.
     */
    static GoogleMap map(MapActivity map) throws Exception {
        GoogleMap[] gm = new GoogleMap[1];
        ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> gm[0] = m);
        idleUntil(() -> gm[0] != null, 5000);
        return gm[0];
    }

    /**
     * A linear scan by code; null when no house in the activity has that code.
     */
    static House house(MapActivity map, String code) {
        for (House h : map.houses) if (h.getCode().equals(code)) return h;
        return null;
    }

    /**
     * Null either when the code is unknown or when the renderer drew the house only as part of a
     * cluster.
     */
    static Object marker(MapActivity map, String code) {
        House h = house(map, code);
        return h == null ? null : map.houseRender.getMarker(h);
    }

    static void tap(View panel, GoogleMap gm, LatLng at) {
        // The projection turns the coordinate into screen pixels of the current camera, so the
        // same LatLng hits a different point after each zoom.
        android.graphics.Point p = gm.getProjection().toScreenLocation(at);
        long t = SystemClock.uptimeMillis();
        panel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        // A down and an up at the same point 50 ms apart make a tap rather than a drag.
        panel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y, 0));
    }
}
