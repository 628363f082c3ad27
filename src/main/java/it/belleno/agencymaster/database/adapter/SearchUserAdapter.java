/*
 * Persists saved searches across three tables, using a search's date string as the key that links
 * them. create writes the search_user row, then hands each filter to SearchUserValueAdapter and
 * each filter's zones to ZoneUserAdapter, both obtained with that date so that their static code
 * is set just before the insert. getAll reverses this, rebuilding each SearchSaved with its
 * filters and a flat zone list read under the same date. All three adapters are shared singletons
 * whose static context and code are overwritten on every getInstance call, so each call must be
 * followed directly by the operation it configures.
 */
package it.belleno.agencymaster.database.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import it.belleno.agencymaster.classes.FilterSearch;
import it.belleno.agencymaster.classes.SearchSaved;
import it.belleno.agencymaster.classes.Zone;
import it.belleno.agencymaster.database.DatabaseHelper;
import it.belleno.agencymaster.database.DbAdapter;
import it.belleno.agencymaster.database.table.SearchUserTable;

import java.util.ArrayList;

@SuppressWarnings("ALL")
public class SearchUserAdapter extends DbAdapter {

    private static SearchUserAdapter _instance = null;
    private static Context _context = null;

    /**
     * The database argument is used only on the first call, when the single instance is built;
     * later calls only replace the stored context, which Open needs to reopen the database.
     */
    public static SearchUserAdapter getInstance(SQLiteDatabase sqLiteDatabase, Context context) {
        if (_instance==null)
            _instance = new SearchUserAdapter(sqLiteDatabase);
        _context=context;
        return _instance;
    }

    /**
     * Reopens through DatabaseHelper when the held handle has been closed, so getInstance must
     * have set a context before this runs.
     */
    private void Open() {
        if (!_sqLiteDatabase.isOpen())
            _sqLiteDatabase = DatabaseHelper.getInstance(_context).getWritableDatabase();
    }

    public SearchUserAdapter(SQLiteDatabase sqLiteDatabase) {
        super(sqLiteDatabase);
    }

    private ContentValues createContentValues(SearchSaved searchSaved) {
        ContentValues values = new ContentValues();
        values.put("date", searchSaved.getDate());
        return values;
    }

    public void create(SearchSaved searchSaved) {
        try {
            Open();
            _sqLiteDatabase.beginTransaction();
            long _id;
            try {
                ContentValues contentValues = createContentValues(searchSaved);
                // The parent row is committed in its own transaction, before any child row is
                // written, so a later failed child insert leaves it in place.
                _id = _sqLiteDatabase.insertOrThrow("search_user",null,contentValues);
                if (_id > 0)
                    _sqLiteDatabase.setTransactionSuccessful();
            } finally {
                _sqLiteDatabase.endTransaction();
            }

            // Child rows are written only when the parent insert returned a positive row id; any
            // exception from either stage is swallowed, so the method returns normally whatever
            // happened.
            if (_id > 0) {
                for (FilterSearch filterSearch : searchSaved.getFilters()) {
                    SearchUserValueAdapter.getInstance(_sqLiteDatabase,_context,searchSaved.getDate()).create(filterSearch);
                    for (Zone zone : filterSearch.getZones()) {
                        ZoneUserAdapter.getInstance(_sqLiteDatabase,_context,searchSaved.getDate()).create(zone);
                    }
                }
            }

        } catch (Exception e) {
        }
    }

    private SearchSaved cursor2bo(Cursor cursor) {
        SearchSaved searchSaved = new SearchSaved();
        searchSaved.setDate(cursor.getString(SearchUserTable.ColumnIndex.DATE));
        return searchSaved;
    }

    public ArrayList<SearchSaved> getAll() {
        ArrayList<SearchSaved> list = new ArrayList<>();
        Open();
        Cursor cursor = _sqLiteDatabase.query("search_user", SearchUserTable.AllFields,null,null,null,null,null);
        // On an empty table moveToFirst leaves the cursor after the last row, so the loop is
        // skipped and an empty list is returned.
        cursor.moveToFirst();
        while(!cursor.isAfterLast()) {
            SearchSaved searchSaved = cursor2bo(cursor);
            // Filters and zones are both fetched by this row's date; the zones of all filters come
            // back as one list on the search rather than per filter.
            searchSaved.setFilters(SearchUserValueAdapter.getInstance(_sqLiteDatabase,_context,searchSaved.getDate()).getAll());
            searchSaved.setZones(ZoneUserAdapter.getInstance(_sqLiteDatabase,_context,searchSaved.getDate()).getAll());
            list.add(searchSaved);
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    /**
     * Removes search_user rows whose date equals code and returns how many were deleted, or 0 if
     * any step threw; value and zone rows under that date are removed through the deleteByCode
     * methods of the other adapters.
     */
    public int delete(String code) {
        int result = 0;
        try {
            Open();
            _sqLiteDatabase.beginTransaction();
            try {
                String[] whereArgs = {code};
                result = _sqLiteDatabase.delete("search_user","date=?", whereArgs);
                _sqLiteDatabase.setTransactionSuccessful();
            } finally {
                _sqLiteDatabase.endTransaction();
            }
        } catch (Exception e) {
            result = 0;
        }
        return result;
    }
}
