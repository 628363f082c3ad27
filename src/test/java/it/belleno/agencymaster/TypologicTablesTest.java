/*
 * Checks the category, contract and type tables. A new database holds the seeded rows: three
 * categories, two contracts and six types. Start-up refreshes a table when its stamp in the shared
 * preferences is a week old or absent, and leaves a table stamped today alone. The helpers make a
 * day stamp, reach the TypologicAdapter, list a table's titles and add a row.
 */
package it.belleno.agencymaster;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import it.belleno.agencymaster.classes.Typologic;
import it.belleno.agencymaster.database.DatabaseHelper;
import it.belleno.agencymaster.database.adapter.TypologicAdapter;

import static org.junit.Assert.*;
import static start.AppStart.*;

/** The category, contract and type tables: seeded with the database, refreshed by the start-up once a week old. */
public class TypologicTablesTest extends AppTestBase {

    static long day(int daysAgo) {
        // The stamp is the local day as yyyyMMdd digits read as a number, so later days compare
        // greater. The 86400000L literal makes the multiplication long, which keeps it from
        // overflowing int.
        return Long.parseLong(new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() - daysAgo * 86400000L)));
    }

    static TypologicAdapter table(Context ctx) {
        return TypologicAdapter.getInstance(DatabaseHelper.getInstance(ctx).getDatabase(), ctx);
    }

    static List<String> titles(Context ctx, String key) {
        List<String> titles = new ArrayList<>();
        for (Typologic t : table(ctx).getAll(key)) {
            titles.add(t.getTitle());
        }
        return titles;
    }

    static Set<String> set(String... titles) {
        return new HashSet<>(Arrays.asList(titles));
    }

    static void addRow(Context ctx, String key, String code, String title) {
        Typologic t = new Typologic();
        t.setKey(key);
        t.setCode(code);
        t.setTitle(title);
        // The row is written straight into the table, with no date stamp.
        table(ctx).create(t);
    }

    @Test
    public void aNewDatabaseHoldsTheAppsOwnTables() {
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(DatabaseHelper.getInstance(app).checkDataBase());
        assertEquals(set("Residenziale", "Commerciale", "Terreni"), new HashSet<>(titles(app, "category")));
        assertEquals(set("Vendita", "Affitto"), new HashSet<>(titles(app, "contract")));
        assertEquals(6, titles(app, "type").size());
    }

    @Test
    public void startUpRefreshesOnlyTheStaleTables() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = app.getSharedPreferences(app.getString(R.string.app_name), Context.MODE_PRIVATE);
        // Category is stamped seven days ago and contract today, while type gets no stamp. commit
        // writes synchronously, before the start-up screen reads the stamps.
        prefs.edit().putLong("TYPOLOGIC_CATEGORY", day(7)).putLong("TYPOLOGIC_CONTRACT", day(0)).commit();
        // One extra row per table shows which tables the start-up replaces.
        addRow(app, "category", "9", "Vecchia");
        addRow(app, "contract", "X", "Vecchio");
        addRow(app, "type", "99", "Vecchio");

        Activity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(follow(splash, 20000) instanceof HouseListMenuActivity);
        // Set equality means the extra category is gone and only the three seeded titles remain.
        assertEquals(set("Residenziale", "Commerciale", "Terreni"), new HashSet<>(titles(app, "category")));
        // The contract stamped today was not refreshed, so its extra row survives.
        assertTrue(titles(app, "contract").contains("Vecchio"));
        assertFalse(titles(app, "type").contains("Vecchio"));
        // The refreshed tables are stamped with today's date; the contract stamp is not checked.
        assertEquals(day(0), prefs.getLong("TYPOLOGIC_CATEGORY", 0));
        assertEquals(day(0), prefs.getLong("TYPOLOGIC_TYPE", 0));
    }
}
