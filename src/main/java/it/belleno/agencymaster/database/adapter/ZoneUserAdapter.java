/*
 * Saves and restores the zones chosen for a saved search in search_user_zone, linking each row to
 * its search through an id_search column. As with the value adapter, the search's date arrives
 * only through getInstance and is held in a static field, so create, getAll and deleteByCode all
 * act on whatever code the latest getInstance call set. Zones read back are always flagged as
 * selected.
 */
package it.belleno.agencymaster.database.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import it.belleno.agencymaster.classes.Zone;
import it.belleno.agencymaster.database.DatabaseHelper;
import it.belleno.agencymaster.database.DbAdapter;
import it.belleno.agencymaster.database.table.ZoneUserTable;

import java.util.ArrayList;

@SuppressWarnings("ALL")
public class ZoneUserAdapter extends DbAdapter {

    private static ZoneUserAdapter _instance = null;
    private static Context _context = null;
    /**
     * Date of the search currently targeted; it is written into id_search on insert and used as
     * the filter on reads and deletes.
     */
    private static String _code = "";

    public static ZoneUserAdapter getInstance(SQLiteDatabase sqLiteDatabase, Context context, String code) {
        if (_instance==null)
            _instance = new ZoneUserAdapter(sqLiteDatabase);
        _context=context;
        _code = code;
        return _instance;
    }

    private void Open() {
        if (!_sqLiteDatabase.isOpen())
            _sqLiteDatabase = DatabaseHelper.getInstance(_context).getWritableDatabase();
    }

    public ZoneUserAdapter(SQLiteDatabase sqLiteDatabase) {
        super(sqLiteDatabase);
    }

    /**
     * The numeric zone id is stored as text, so 12 becomes "12", and cursor2bo reads it back with
     * getInt.
     */
    private ContentValues createContentValues(Zone zone) {
        ContentValues values = new ContentValues();
        values.put("id_search", _code);
        values.put("id_zone", zone.getIdZone()+"");
        values.put("zone", zone.getTitle());
        return values;
    }

    /**
     * Uses one transaction per zone, committed only for a positive row id; a thrown exception ends
     * the transaction without commit and is swallowed.
     */
    public void create(Zone zone) {
        try {
            Open();
            _sqLiteDatabase.beginTransaction();
            ContentValues contentValues = createContentValues(zone);
            long _id = _sqLiteDatabase.insertOrThrow("search_user_zone",null,contentValues);
            if (_id > 0)
                _sqLiteDatabase.setTransactionSuccessful();
            _sqLiteDatabase.endTransaction();
        } catch (Exception e) {
            _sqLiteDatabase.endTransaction();
        }
    }

    private Zone cursor2bo(Cursor cursor) {
        Zone zone = new Zone();
        zone.setIdZone(cursor.getInt(ZoneUserTable.ColumnIndex.ID_ZONE));
        zone.setTitle(cursor.getString(ZoneUserTable.ColumnIndex.ZONE));
        // Every zone loaded from this table comes back with its selected flag set to true.
        zone.setSelected(true);
        return zone;
    }

    public ArrayList<Zone> getAll() {
        ArrayList<Zone> list = new ArrayList<>();
        Open();
        // Matching is on id_search against the current code; if no rows match, the list is empty.
        Cursor cursor = _sqLiteDatabase.query("search_user_zone", ZoneUserTable.AllFields,"id_search=?",new String[]{_code},null,null,null);
        cursor.moveToFirst();
        while(!cursor.isAfterLast()) {
            list.add(cursor2bo(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    /**
     * Removes all zone rows for the current code and returns their count, or 0 when an exception
     * occurred.
     */
    public int deleteByCode() {
        int result = 0;
        try {
            Open();
            _sqLiteDatabase.beginTransaction();
            try {
                String[] whereArgs = {_code};
                result = _sqLiteDatabase.delete("search_user_zone", "id_search=?", whereArgs);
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
