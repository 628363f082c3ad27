/*
 * Opens the first featured house from the home list and checks its detail. The summary shows rooms
 * and baths, and expanding shows the remaining features without the empty one and the share entry.
 * The map is centred on the house with zoom 12, and the mail carries the reference and link. A
 * call only asks for CALL_PHONE until the grant is delivered.
 */
package it.belleno.agencymaster;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static it.belleno.agencymaster.HouseScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static start.AppStart.*;

public class HouseDetailTest extends AppTestBase {

    @Test
    public void showsTheHouseWithItsFeaturesPinAndAgencyContacts() throws Exception {
        Activity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        Activity home = follow(splash, 20000);
        // 13 rows means the header plus the twelve houses, so the whole list is loaded.
        idleUntil(() -> list(home).getCount() == 13, 20000);
        Activity detail = openHouse(home, "1");

        String shown = texts(root(detail));
        // Before expanding, only rooms and baths are listed, so the floor is not shown yet.
        assertTrue(shown, shown.contains("Trilocale in centro\nTrilocale in centro: in vendita, 85 mq, in buono stato e pronto da vedere.\n"
                + "Locali\n3\nBagni\n1\nMostra più informazioni\n"));
        assertFalse(shown.contains("Piano"));
        detail.findViewById(R.id.rlMoreInfo).performClick();
        shown = texts(root(detail));
        // the other features, without the empty one and the share and mail entries
        assertTrue(shown, shown.contains("Mostra meno informazioni\nPiano\n2\nRiscaldamento\nautonomo\n"));
        // The empty feature and the share entry never appear, not even when expanded.
        assertFalse(shown.contains("Box auto") || shown.contains("url_share"));

        // The map is a child fragment of the detail fragment, so the test searches its child
        // manager.
        Fragment page = ((HouseDetailActivity) detail).getSupportFragmentManager().findFragmentById(R.id.flDetail);
        SupportMapFragment map = (SupportMapFragment) page.getChildFragmentManager().findFragmentById(R.id.map);
        GoogleMap[] shownMap = new GoogleMap[1];
        map.getMapAsync(m -> shownMap[0] = m);
        // The map is handed over through the main looper, so the test idles up to 2 s for it.
        idleUntil(() -> shownMap[0] != null, 2000);
        assertEquals(new LatLng(45.4602, 9.184), shownMap[0].getCameraPosition().target);
        // A delta of 0 requires a zoom of exactly 12.
        assertEquals(12f, shownMap[0].getCameraPosition().zoom, 0f);

        detail.findViewById(R.id.rlMail).performClick();
        Intent mail = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"milano@agenzia-demo.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // The subject is the house reference. The text joins the title, the reference and the
        // link.
        assertEquals("MI001", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Ti segnalo questo immobile: Trilocale in centro (Rif. MI001) https://www.agenzia-demo.example/immobili/1",
                mail.getStringExtra(Intent.EXTRA_TEXT));

        // a call without the phone permission only asks for it (it alone); the call follows the grant
        detail.findViewById(R.id.rlPhone).performClick();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(detail).getNextStartedActivity().getAction());
        ShadowActivity.PermissionsRequest asked = shadowOf(detail).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE}, asked.requestedPermissions);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // 0 is PackageManager.PERMISSION_GRANTED, passed back with the request's own code.
        detail.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0});
        Intent call = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The granted call goes to the agency's number.
        assertEquals("tel:02 5550101", call.getDataString());
    }
}
