/*
 * Checks the background sync that the app starts at launch. It takes the service intent the
 * application started and sets the agency table's stamp to day(8) and the category stamp to
 * day(0). It adds a local category row and then runs the service by hand. The agency, contract and
 * type tables must end up stamped day(0), while the category table keeps its local row. Between
 * rounds the sync thread waits, and destroying the service ends that thread while the shared
 * database stays open.
 */
package it.belleno.agencymaster;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import it.belleno.agencymaster.database.DatabaseHelper;
import it.belleno.agencymaster.database.adapter.AgencyAdapter;
import it.belleno.agencymaster.services.SyncService;

import static it.belleno.agencymaster.TypologicTablesTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static start.AppStart.*;

public class BackgroundSyncTest extends AppTestBase {

    @Test
    public void appStartsTheSyncThatRefreshesWeekOldTables() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The application starts the service while it is created, so that intent is the next
        // started service.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(SyncService.class.getName(), started.getComponent().getClassName());

        SharedPreferences prefs = app.getSharedPreferences(app.getString(R.string.app_name), Context.MODE_PRIVATE);
        prefs.edit().putLong("TYPOLOGIC_AGENCY", day(8)).putLong("TYPOLOGIC_CATEGORY", day(0)).commit();
        // This row sits in a table stamped day(0), so it remains only if that table is not
        // reloaded.
        addRow(app, "category", "9", "Vecchia");

        // The system would run the service that the app started.
        ServiceController<SyncService> service = Robolectric.buildService(SyncService.class, started).create().startCommand(0, 1);
        Thread thread = null;
        SQLiteDatabase db;
        try {
            // Contract and type have no stamp at all and read as 0, so they must be loaded too.
            idleUntil(() -> prefs.getLong("TYPOLOGIC_AGENCY", 0) == day(0) && prefs.getLong("TYPOLOGIC_CONTRACT", 0) == day(0)
                    && prefs.getLong("TYPOLOGIC_TYPE", 0) == day(0), 20000);
            idleUntilTasksDone();
            db = DatabaseHelper.getInstance(app).getDatabase();
            // The agency table now holds the server's two agencies.
            assertEquals(2, AgencyAdapter.getInstance(db, app).getAll().size());
            assertTrue(titles(app, "category").contains("Vecchia"));
            // Finds the sync thread by name among all live threads.
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if (t.getName().equals("ServiceStartDup")) {
                    thread = t;
                }
            }
            // Between rounds the thread waits, not keeping a core busy.
            Thread sync = thread;
            // Copied into a final local for the lambda. TIMED_WAITING shows a timed sleep or wait,
            // not a busy loop.
            idleUntil(() -> sync.getState() == Thread.State.TIMED_WAITING, 5000);
        } finally {
            // In finally, so the service is destroyed even when a wait above times out.
            service.destroy();
        }
        // Stopped, the service ends its thread and leaves the database open to the screens that use it.
        thread.join(5000);
        assertFalse(thread.isAlive());
        assertTrue(db.isOpen());
    }
}
