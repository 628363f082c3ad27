package it.belleno.agencymaster;

import android.os.AsyncTask;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import agencyserver.AgencyServer;
import it.belleno.agencymaster.classes.AppColors;
import it.belleno.agencymaster.commons.AgencyApp;
import it.belleno.agencymaster.customViews.CustomFontUtils;
import it.belleno.agencymaster.database.DatabaseHelper;
import it.belleno.agencymaster.database.adapter.*;
import it.belleno.agencymaster.services.SyncService;
import start.AppStart;

import static org.robolectric.Shadows.shadowOf;

/**
 * Each test runs against the stand-in server on a loopback port, on a device in a phone's state
 * (AppStart), with the app's process-wide state as a new process has it: Robolectric keeps the
 * app's classes, and so their static fields, from one test to the next. The app's background
 * tasks still run one after another on AsyncTask's serial executor, counted so that a test can wait
 * until they have ended; each test waits for them before its server stops, so that none of them
 * ends in the next test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected AgencyServer server;

    /** The background tasks started (AsyncTask.execute) since startApp that have not ended. */
    private static AtomicInteger tasks = new AtomicInteger();

    @Before
    public void startApp() throws Exception {
        AtomicInteger started = tasks = new AtomicInteger();
        AsyncTask.setDefaultExecutor(task -> {
            started.incrementAndGet();
            AsyncTask.SERIAL_EXECUTOR.execute(() -> {
                try {
                    task.run();
                } finally {
                    started.decrementAndGet();
                }
            });
        });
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

    /** Whether the background tasks have ended and the main looper has run what they posted. */
    static boolean tasksDone() {
        return tasks.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle();
    }

    /** Runs the main looper until the background tasks, and those their results start, have ended. */
    static void idleUntilTasksDone() throws Exception {
        AppStart.idleUntil(AppTestBase::tasksDone, 20000);
    }

    @After
    public void stopServer() throws Exception {
        try {
            idleUntilTasksDone();
        } finally {
            server.stop();
        }
    }
}
