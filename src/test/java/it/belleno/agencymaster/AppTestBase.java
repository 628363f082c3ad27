package it.belleno.agencymaster;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

import agencyserver.AgencyServer;
import it.belleno.agencymaster.classes.AppColors;
import it.belleno.agencymaster.commons.AgencyApp;
import it.belleno.agencymaster.customViews.CustomFontUtils;
import it.belleno.agencymaster.database.DatabaseHelper;
import it.belleno.agencymaster.database.adapter.*;
import it.belleno.agencymaster.services.SyncService;
import start.AppStart;

/**
 * Each test runs against the stand-in server on a loopback port, on a device in a phone's state
 * (AppStart), with the app's process-wide state as a new process has it: Robolectric keeps the
 * app's classes, and so their static fields, from one test to the next.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected AgencyServer server;

    @Before
    public void startApp() throws Exception {
        for (Class<?> c : new Class<?>[]{DatabaseHelper.class, AgencyAdapter.class, AgencyValueAdapter.class,
                HouseAdapter.class, HouseValueAdapter.class, LogSyncAdapter.class, SearchUserAdapter.class,
                SearchUserValueAdapter.class, TypologicAdapter.class, ZoneUserAdapter.class, AppColors.class,
                SyncService.class, CustomFontUtils.class}) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) && !Modifier.isFinal(m) && !f.getType().isPrimitive() && f.getType() != String.class) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        AgencyApp.currentHouse = null;
        AgencyApp.currentConstruction = null;
        AgencyApp.houses = new ArrayList<>();
        AgencyApp.agencies = null;
        AgencyApp.filters = null;
        AgencyApp.currentFilter = null;
        AgencyApp.photos = null;
        AgencyApp.activity = null;
        AgencyApp.mTwoPane = false;
        AgencyApp.showConstruction = false;
        AgencyApp.currentPage = 1;
        AgencyApp.orderItem = 0;
        AgencyApp.orderList = 1;
        AgencyApp.urlHeaderIMG = "";
        server = AppStart.serve();
        AppStart.phoneState();
    }

    @After
    public void stopServer() {
        server.stop();
    }
}
