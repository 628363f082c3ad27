/*
 * Tests the search rules below the screens: search results through RestService for sets of
 * filters, the typologic lookup and how it treats the local typologic table, and SearchSaved's
 * round trips through a Parcel and through SearchUserAdapter. The filter and search helpers build
 * saved searches, and assertSameSearch compares two of them field by field, zones included, so
 * every round trip is checked the same way.
 */
package it.belleno.agencymaster;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import it.belleno.agencymaster.classes.FilterSearch;
import it.belleno.agencymaster.classes.GetRequestSearch;
import it.belleno.agencymaster.classes.GetRequestTypologic;
import it.belleno.agencymaster.classes.GetResponseSearch;
import it.belleno.agencymaster.classes.GetResponseTypologic;
import it.belleno.agencymaster.classes.House;
import it.belleno.agencymaster.classes.SearchSaved;
import it.belleno.agencymaster.classes.Typologic;
import it.belleno.agencymaster.classes.Zone;
import it.belleno.agencymaster.database.DatabaseHelper;
import it.belleno.agencymaster.database.adapter.SearchUserAdapter;
import it.belleno.agencymaster.database.adapter.TypologicAdapter;
import it.belleno.agencymaster.services.RestService;

import static org.junit.Assert.*;

public class SearchRulesTest extends AppTestBase {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Title and display value are derived from key and value (upper-cased, and with "!" added) so
     * that each field has its own text and a swapped field shows up in assertSameSearch; each zone
     * id n gets the title Zn.
     */
    static FilterSearch filter(String key, String value, String min, String max, int... zones) {
        FilterSearch f = new FilterSearch();
        f.setKey(key);
        f.setTitle(key.toUpperCase());
        f.setValue(value);
        f.setValueDisplay(value + "!");
        f.setMinValue(min);
        f.setMaxValue(max);
        for (int id : zones) {
            Zone z = new Zone();
            z.setIdZone(id);
            z.setTitle("Z" + id);
            f.getZones().add(z);
        }
        return f;
    }

    static SearchSaved search(String date, FilterSearch... filters) {
        SearchSaved s = new SearchSaved();
        s.setDate(date);
        for (FilterSearch f : filters) s.getFilters().add(f);
        return s;
    }

    /**
     * Runs the search synchronously through RestService and returns the house codes in the order
     * the response gives them.
     */
    private List<String> codes(SearchSaved s) {
        GetRequestSearch request = new GetRequestSearch();
        request.searchSaved = s;
        GetResponseSearch response = new RestService().getSearchResult(request, app);
        List<String> codes = new ArrayList<>();
        for (House h : response.houses) codes.add(h.getCode());
        return codes;
    }

    @Test
    public void searchUrlCarriesTheFiltersZonesAndOrder() {
        // Sale in the city of Milano, zones Centro and Navigli, up to 700,000, price ascending.
        assertEquals(Arrays.asList("13", "1"), codes(search("1", filter("contract", "V", "", ""), filter("province", "1", "", ""),
                filter("city", "1", "", ""), filter("zone", "", "", "", 1, 2), filter("price", "", "", "700000"),
                filter("orderlist", "3", "", ""))));
        // Type and agency; "all" bounds are no bounds, and are cleared.
        FilterSearch price = filter("price", "", "all", "all");
        // With the "all" price and mq bounds ignored, only type 5 at agency 2 narrows the result,
        // to house 7.
        assertEquals(Arrays.asList("7"), codes(search("2", filter("type", "5", "", ""), filter("agency", "2", "", ""), price,
                filter("mq", "", "all", "all"))));
        // The concatenation would read "nullnull" if the bounds were set to null, so an empty
        // result shows both were cleared to empty strings.
        assertEquals("", price.getMinValue() + price.getMaxValue());
    }

    /**
     * Calls the typologic service synchronously and returns the titles in response order.
     */
    private List<String> typologic(String key, int idCategory, String contract) {
        GetRequestTypologic request = new GetRequestTypologic();
        request.Key = key;
        request.idCategory = idCategory;
        request.contract = contract;
        GetResponseTypologic response = new RestService().getTypologic(request, app);
        List<String> titles = new ArrayList<>();
        for (Typologic t : response.typologics) titles.add(t.getTitle());
        return titles;
    }

    /**
     * Counts the local typologic rows under the "type" key.
     */
    private int storedTypes() {
        return TypologicAdapter.getInstance(DatabaseHelper.getInstance(app).getDatabase(), app).getAll("type").size();
    }

    @Test
    public void filteredTypesComeBackAndTheLocalTableKeepsItsRows() {
        // The table starts with six types.
        assertEquals(6, storedTypes());
        assertEquals(Arrays.asList("Appartamento", "Villa", "Attico"), typologic("type", 1, ""));
        // A search filtered by category leaves the local table as it was.
        assertEquals(6, storedTypes());
        assertEquals(Arrays.asList("Appartamento", "Attico", "Negozio", "Ufficio"), typologic("type", 0, "A"));
        assertEquals(6, storedTypes());
        // Unfiltered, the server's list replaces the table's and nothing comes back.
        SQLiteDatabase db = DatabaseHelper.getInstance(app).getDatabase();
        // An extra row is inserted so that its disappearance shows the table was replaced rather
        // than added to.
        db.execSQL("INSERT INTO typologic (key, code, title, min_value, max_value) VALUES ('type', '99', 'Vecchia', 0, 0)");
        assertEquals(7, storedTypes());
        assertEquals(Arrays.asList(), typologic("type", 0, ""));
        // Back to six: the inserted row is gone after the unfiltered call.
        assertEquals(6, storedTypes());
    }

    /**
     * Filters are matched by key, the last match winning; a key missing from actual leaves a null
     * and fails the test with a NullPointerException; the five text fields are concatenated into
     * one comparison, and zones are compared in order by id and title.
     */
    private static void assertSameSearch(SearchSaved expected, SearchSaved actual) {
        assertEquals(expected.getDate(), actual.getDate());
        assertEquals(expected.getFilters().size(), actual.getFilters().size());
        for (FilterSearch e : expected.getFilters()) {
            FilterSearch a = null;
            for (FilterSearch f : actual.getFilters()) if (f.getKey().equals(e.getKey())) a = f;
            assertEquals(e.getTitle() + e.getValue() + e.getValueDisplay() + e.getMinValue() + e.getMaxValue(),
                    a.getTitle() + a.getValue() + a.getValueDisplay() + a.getMinValue() + a.getMaxValue());
            assertEquals(e.getZones().size(), a.getZones().size());
            for (int i = 0; i < e.getZones().size(); i++)
                assertEquals(e.getZones().get(i).getIdZone() + e.getZones().get(i).getTitle(),
                        a.getZones().get(i).getIdZone() + a.getZones().get(i).getTitle());
        }
    }

    @Test
    public void searchSavedParcelKeepsTheFiltersAndZones() {
        SearchSaved s = search("20250314090700", filter("contract", "A", "", ""), filter("zone", "", "", "", 1, 3),
                filter("price", "", "500", "1500"));
        Parcel p = Parcel.obtain();
        s.writeToParcel(p, 0);
        // Writing leaves the position at the end, so the parcel must be rewound before it is read
        // back.
        p.setDataPosition(0);
        assertSameSearch(s, SearchSaved.CREATOR.createFromParcel(p));
        p.recycle();
    }

    @Test
    public void savedSearchesComeBackFromTheDatabaseEachWithItsZones() {
        SearchSaved first = search("20250314090700", filter("contract", "V", "", ""), filter("zone", "", "", "", 1, 2),
                filter("mq", "", "50", "120"));
        SearchSaved second = search("20250315101500", filter("city", "1", "", ""), filter("zone", "", "", "", 4));
        SearchUserAdapter db = SearchUserAdapter.getInstance(DatabaseHelper.getInstance(app).getDatabase(), app);
        db.create(first);
        db.create(second);
        List<SearchSaved> all = db.getAll();
        assertEquals(2, all.size());
        // getAll's order is not relied on: the first search is picked by its date.
        SearchSaved a = all.get(0).getDate().equals(first.getDate()) ? all.get(0) : all.get(1);
        assertSameSearch(first, a);
        // XOR with 1 picks the other of the two indices: 0 gives 1 and 1 gives 0.
        assertSameSearch(second, all.get(all.indexOf(a) ^ 1));
    }
}
