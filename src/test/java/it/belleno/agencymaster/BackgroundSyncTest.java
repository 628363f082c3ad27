package it.belleno.agencymaster;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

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
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(SyncService.class.getName(), started.getComponent().getClassName());

        SharedPreferences prefs = app.getSharedPreferences(app.getString(R.string.app_name), Context.MODE_PRIVATE);
        prefs.edit().putLong("TYPOLOGIC_AGENCY", day(8)).putLong("TYPOLOGIC_CATEGORY", day(0)).commit();
        addRow(app, "category", "9", "Vecchia");

        // The system would run the service that the app started.
        ServiceController<SyncService> service = Robolectric.buildService(SyncService.class, started).create().startCommand(0, 1);
        try {
            idleUntil(() -> prefs.getLong("TYPOLOGIC_AGENCY", 0) == day(0) && prefs.getLong("TYPOLOGIC_CONTRACT", 0) == day(0)
                    && prefs.getLong("TYPOLOGIC_TYPE", 0) == day(0), 20000);
            idleUntilTasksDone();
            assertEquals(2, AgencyAdapter.getInstance(DatabaseHelper.getInstance(app).getDatabase(), app).getAll().size());
            assertTrue(titles(app, "category").contains("Vecchia"));
        } finally {
            service.destroy();
            // Its thread polls for the next round as long as the process lives: end it as the process's end would.
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if (t.getName().equals("ServiceStartDup")) {
                    t.stop();
                }
            }
        }
    }
}
