/*
 * Walks from the splash to the home list, opens the drawer's new-constructions entry, and checks
 * that list and a construction's detail. The detail must show its features, two photos, and a map
 * centred on its coordinates. It must also hold back a call until the phone permission is granted,
 * send a mail with the construction's code, and open a unit's house detail. withText and find are
 * depth-first searches of a view tree that return the first match or null. They reach the drawer
 * label and the list.
 */
package it.belleno.agencymaster;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static start.AppStart.*;

/** Job 13: the drawer's new constructions, their list and a construction's detail. */
public class ConstructionsTest extends AppTestBase {

    @Test
    public void drawerListsConstructionsAndTheDetailShowsItsParts() throws Exception {
        // The splash hands over to the home screen. Its list is fully loaded once the count reads
        // 12.
        Activity home = follow(Robolectric.buildActivity(MainActivity.class).setup().get(), 20000);
        idleUntil(() -> texts(root(home)).contains("12 immobili"), 20000);
        ((View) withText(root(home), "Nuove costruzioni").getParent()).performClick();
        Activity list = follow(home, 5000);
        // Both the count and a filled card must appear, since the list loads in the background.
        idleUntil(() -> texts(root(list)).contains("2 cantieri") && texts(root(list)).contains("Residenza Ripamonti\nda 350.000 €\nda 80 mq"), 10000);
        assertTrue(texts(root(list)).contains("Residenza Ripamonti\nda 350.000 €\nda 80 mq"));
        ListView lv = find(root(list), ListView.class);
        // Position 1 is the first construction, because row 0 is the list's header.
        lv.performItemClick(null, 1, 0);
        FragmentActivity detail = (FragmentActivity) follow(list, 5000);
        assertTrue(detail instanceof ConstructionDetailActivity);

        // features, photos, map, units
        String[] parts = {"Residenza Ripamonti", "Classe energetica\nA4", "Consegna\ndicembre 2025", "Attico nuovo con terrazzo\n690.000 €"};
        // Units and features arrive in the background, so the test waits for all of them before
        // asserting.
        idleUntil(() -> texts(root(detail)).contains("Trilocale nuovo") && Arrays.stream(parts).allMatch(texts(root(detail))::contains), 10000);
        String shown = texts(root(detail));
        for (String s : parts)
            assertTrue(s, shown.contains(s));
        ViewPager photos = detail.findViewById(R.id.viewpager);
        idleUntil(() -> photos.getAdapter() != null, 10000);
        assertEquals(2, photos.getAdapter().getCount());
        // A one-element array lets the callback lambda hand the map out.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) detail.getSupportFragmentManager().findFragmentById(R.id.flDetail)
                .getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        idleUntil(() -> map[0] != null, 5000);
        // A delta of 1e-9 makes both checks exact matches on the stored coordinates.
        assertEquals(45.44, map[0].getCameraPosition().target.latitude, 1e-9);
        assertEquals(9.205, map[0].getCameraPosition().target.longitude, 1e-9);

        // a call without the phone permission asks for it alone, and calls the agency once granted
        detail.findViewById(R.id.rlPhone).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(detail).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE}, asked.requestedPermissions);
        // Robolectric records the request as a started activity with ACTION_REQUEST_PERMISSIONS.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(detail).getNextStartedActivity().getAction());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // The result goes back with the request's own code, and then the screen places the call.
        detail.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:02 5550101", call.getData().toString());

        detail.findViewById(R.id.rlMail).performClick();
        Intent mail = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("milano@agenzia-demo.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The subject is the construction's code.
        assertEquals("CMI1001", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // a unit opens its house's detail
        ViewGroup units = detail.findViewById(R.id.listViewHouse);
        assertEquals(2, units.getChildCount());
        for (int i = 0; i < units.getChildCount(); i++)
            if (texts(units.getChildAt(i)).startsWith("Trilocale nuovo")) units.getChildAt(i).performClick();
        Activity house = follow(detail, 5000);
        assertTrue(house instanceof HouseDetailActivity);
        idleUntil(() -> texts(root(house)).contains("Trilocale nuovo: in vendita"), 10000);
    }

    /**
     * Returns the first TextView, in depth-first child order, whose whole text equals the given
     * one, or null. Subclasses such as Button match too.
     */
    static View withText(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View r = withText(((ViewGroup) v).getChildAt(i), text);
            if (r != null) return r;
        }
        return null;
    }

    /**
     * Returns v itself when it is a c. Otherwise it returns the first c among its descendants in
     * depth-first child order, or null.
     */
    static <T> T find(View v, Class<T> c) {
        if (c.isInstance(v)) return c.cast(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            T r = find(((ViewGroup) v).getChildAt(i), c);
            if (r != null) return r;
        }
        return null;
    }
}
