/*
 * Drives the agency screens under Robolectric, starting from the drawer of the saved-searches
 * screen. With two agencies it checks their cards, the permission request from a card's phone, an
 * agency's detail with its call and mail intents, and that agency's houses. It then deletes one
 * agency, so the same drawer entry opens a single agency's contacts page. A second test checks
 * that the detail and contacts pages appear before the address lookup ends and drop the map when
 * it fails. A third test finds agency infos by key in any case.
 */
package it.belleno.agencymaster;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import it.belleno.agencymaster.classes.Agency;
import it.belleno.agencymaster.classes.House;
import it.belleno.agencymaster.commons.AgencyApp;
import it.belleno.agencymaster.database.DatabaseHelper;
import it.belleno.agencymaster.database.adapter.AgencyValueAdapter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static start.AppStart.*;

public class AgenciesTest extends AppTestBase {

    /**
     * Taps the phone and mail rows and checks the next two started intents. The first must be a
     * direct call to the number, and the second must carry, under EXTRA_INTENT, a mail to the
     * address. CALL_PHONE must already be granted, or the first intent is a permission request.
     */
    static void assertCallAndMail(Activity screen, String phone, String mail) {
        screen.findViewById(R.id.rlPhone).performClick();
        Intent call = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + phone, call.getDataString());
        screen.findViewById(R.id.rlMail).performClick();
        Intent mailTo = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{mail}, mailTo.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void contactsShowTheAgenciesAndTheirHouses() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Without the store the screens skip the address map, whose geocoder has no service here.
        shadowOf(app.getPackageManager()).removePackage("com.android.vending");
        SearchTest.loadAgencies();
        Activity saved = Robolectric.buildActivity(SearchSavedActivity.class).setup().get();

        // Drawer entry 4 leads to the contacts. What it opens depends on how many agencies the
        // database holds.
        Activity list = open(SearchTest.drawer(saved, 4));                  // two agencies: their list
        assertTrue(list instanceof HouseListMenuActivity);
        String cards = texts(root(list));
        assertTrue(cards, cards.contains("Agenzia Demo Milano\nVia Torino 21 Milano\nTel. 02 5550101\n"
                + "Agenzia Demo Bergamo\nVia XX Settembre 8 Bergamo\nTel. 035 5550201\n"));
        ((LinearLayout) list.findViewById(R.id.llAgency)).getChildAt(1).findViewById(R.id.tvPhone).performClick();
        // CALL_PHONE is not granted yet, so a card's phone starts a permission request rather than
        // a call.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(list).getNextStartedActivity().getAction());
        ((LinearLayout) list.findViewById(R.id.llAgency)).getChildAt(1).performClick();
        // Child 1 is the second card, the agency with id 2 that is deleted further down.
        Activity detail = follow(list, 5000);
        assertTrue(detail instanceof NewContactDetailActivity);
        // The detail fills in after background loading, so the test waits up to 5 s for the
        // agency's name.
        idleUntil(() -> texts(root(detail)).contains("Agenzia Demo Bergamo"), 5000);
        assertTrue(texts(root(detail)).contains("Comune\nBergamo\nSiglaProvincia\nBG\nTelefono\n035 5550201\n"));
        // Once the permission is granted, assertCallAndMail sees a direct call and not a request.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        assertCallAndMail(detail, "035 5550201", "bergamo@agenzia-demo.example");

        detail.findViewById(R.id.btnHome).performClick();                   // the agency's houses
        Activity houses = follow(detail, 5000);
        // The agency's houses load in the background, so the test waits up to 10 s for the count
        // of ten.
        idleUntil(() -> texts(root(houses)).contains("10 immobili"), 10000);
        // Every listed house belongs to agency 2, whose detail led here.
        for (House h : AgencyApp.houses) assertEquals("2", h.getCodeAgency());

        // One agency, loaded as the drawer loads it: the contacts open its page.
        shadowOf(app).denyPermissions(Manifest.permission.CALL_PHONE);
        SQLiteDatabase db = DatabaseHelper.getInstance(app).getDatabase();
        // Only agency 1 is left. Clearing the cached list below makes the agencies come from the
        // table again.
        db.delete("agency", "id_agency=?", new String[]{"2"});
        AgencyApp.agencies = null;
        // A new menu activity builds its drawer against the single remaining agency.
        Activity menu = Robolectric.buildActivity(SearchSavedActivity.class).setup().get();
        Activity simple = open(SearchTest.drawer(menu, 4));
        assertTrue(simple instanceof ContactSimpleActivity);
        assertTrue(texts(root(simple)).contains("Agenzia Demo Milano\nIndirizzo\nVia Torino 21\nComune\nMilano\n"));
        simple.findViewById(R.id.rlPhone).performClick();                   // not allowed yet: it asks
        assertNotEquals(Intent.ACTION_CALL, shadowOf(simple).getNextStartedActivity().getAction());
        // The request is made with code 99, and the same code is passed back below.
        assertEquals(99, shadowOf(simple).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        // Robolectric does not answer permission requests on its own, so the test delivers the
        // grant. The screen then places the call it held back.
        simple.onRequestPermissionsResult(99, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("tel:02 5550101", shadowOf(simple).getNextStartedActivity().getDataString());
        assertCallAndMail(simple, "02 5550101", "milano@agenzia-demo.example");
    }

    @Test
    public void theAgencyPageIsUpWhileItsAddressIsLookedUp() throws Exception {
        // The geocoder here has no service: as on a slow network, a lookup waits (15 s), then fails.
        SearchTest.loadAgencies();
        Activity saved = Robolectric.buildActivity(SearchSavedActivity.class).setup().get();
        Activity list = open(SearchTest.drawer(saved, 4));
        ((LinearLayout) list.findViewById(R.id.llAgency)).getChildAt(1).performClick();
        Activity detail = follow(list, 5000);
        View map = detail.findViewById(R.id.map);
        assertTrue(texts(root(detail)).contains("Agenzia Demo Bergamo"));
        // While the lookup is still pending, the map keeps its nonzero height.
        assertNotEquals(0, map.getLayoutParams().height);
        // The lookup waits about 15 s before failing, so the test idles up to 30 s for every task
        // and what it posted.
        idleUntil(AppTestBase::tasksDone, 30000);
        assertEquals(0, map.getLayoutParams().height);                      // no address found: no map

        // one agency: its contacts page, the same
        DatabaseHelper.getInstance(detail).getDatabase().delete("agency", "id_agency=?", new String[]{"2"});
        // The cache is cleared so the drawer sees only the one agency left.
        AgencyApp.agencies = null;
        Activity simple = open(SearchTest.drawer(Robolectric.buildActivity(SearchSavedActivity.class).setup().get(), 4));
        View simpleMap = simple.findViewById(R.id.map);
        assertTrue(texts(root(simple)).contains("Agenzia Demo Milano"));
        assertNotEquals(0, simpleMap.getLayoutParams().height);
        idleUntil(AppTestBase::tasksDone, 30000);
        // The contacts page also collapses its map once the lookup has failed.
        assertEquals(0, simpleMap.getLayoutParams().height);
    }

    @Test
    public void infoByKeyIgnoresCase() {
        SearchTest.loadAgencies();
        Application app = RuntimeEnvironment.getApplication();
        Agency milano = new Agency();
        // Loads agency 1's infos through the value adapter, as the screens read them.
        milano.setInfos(AgencyValueAdapter.getInstance(DatabaseHelper.getInstance(app).getDatabase(), app, "1").getAll("1"));
        assertEquals("Telefono", milano.getInfoByKey("telefono").getKey());
        assertEquals("02 5550101", milano.getInfoByKey("TELEFONO").getValue());
        assertEquals("milano@agenzia-demo.example", milano.getInfoByKey("Email").getValue());
        // A key that is not present gives null, not an exception.
        assertNull(milano.getInfoByKey("pec"));
    }
}
