/*
 * Stores and loads the filter entries of a saved search in search_user_values, tagging each row
 * with a code column that holds the owning search's date. The code is not passed to create, getAll
 * or deleteByCode; they use the static value left by the latest getInstance call, so
 * SearchUserAdapter calls getInstance with the date immediately before each operation. A
 * FilterSearch round-trips through createContentValues and cursor2bo as six text fields plus that
 * code.
 */
package it.belleno.agencymaster.database.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import it.belleno.agencymaster.classes.FilterSearch;
import it.belleno.agencymaster.database.DatabaseHelper;
import it.belleno.agencymaster.database.DbAdapter;
import it.belleno.agencymaster.database.table.SearchUserValueTable;

import java.util.ArrayList;

@SuppressWarnings("ALL")
public class SearchUserValueAdapter extends DbAdapter {


    private static SearchUserValueAdapter _instance = null;
    private static Context _context = null;
    /**
     * Owner code shared by every operation; any getInstance call, from any caller, replaces it.
     */
    private static String _code = "";

    /**
     * Returns the one shared instance; the database argument matters only on the very first call.
     */
    public static SearchUserValueAdapter getInstance(SQLiteDatabase sqLiteDatabase, Context context, String code) {
        if (_instance==null)
            _instance = new SearchUserValueAdapter(sqLiteDatabase);
        _context=context;
        _code = code;
        return _instance;
    }

    private void Open() {
        if (!_sqLiteDatabase.isOpen())
            _sqLiteDatabase = DatabaseHelper.getInstance(_context).getWritableDatabase();
    }

    public SearchUserValueAdapter(SQLiteDatabase sqLiteDatabase) {
        super(sqLiteDatabase);
    }

    /**
     * The code column comes from the static field, not from the filter, so a create made after
     * getInstance with date "X" files the filter under "X".
     */
    private ContentValues createContentValues(FilterSearch filterSearch) {
        ContentValues values = new ContentValues();
        values.put("code", _code);
        values.put("key", filterSearch.getKey());
        values.put("title", filterSearch.getTitle());
        values.put("value", filterSearch.getValue());
        values.put("value_display", filterSearch.getValueDisplay());
        values.put("min_value", filterSearch.getMinValue());
        values.put("max_value", filterSearch.getMaxValue());
        return values;
    }


    /**
     * Each filter is inserted in its own transaction, which is committed only for a positive row
     * id; an exception rolls back that single insert and is swallowed.
     */
    public void create(FilterSearch filterSearch) {
        try {
            Open();
            _sqLiteDatabase.beginTransaction();
            ContentValues contentValues = createContentValues(filterSearch);
            long _id = _sqLiteDatabase.insertOrThrow("search_user_values",null,contentValues);
            if (_id > 0)
                _sqLiteDatabase.setTransactionSuccessful();
            _sqLiteDatabase.endTransaction();
        } catch (Exception e) {
            _sqLiteDatabase.endTransaction();
        }
    }

    /**
     * Columns are read by the fixed positions in SearchUserValueTable.ColumnIndex, so these must
     * match the order of AllFields used in getAll; min and max are kept as strings here.
     */
    private FilterSearch cursor2bo(Cursor cursor) {
        FilterSearch filterSearch = new FilterSearch();
        filterSearch.setKey(cursor.getString(SearchUserValueTable.ColumnIndex.KEY));
        filterSearch.setTitle(cursor.getString(SearchUserValueTable.ColumnIndex.TITLE));
        filterSearch.setValue(cursor.getString(SearchUserValueTable.ColumnIndex.VALUE));
        filterSearch.setValueDisplay(cursor.getString(SearchUserValueTable.ColumnIndex.VALUE_DISPLAY));
        filterSearch.setMinValue(cursor.getString(SearchUserValueTable.ColumnIndex.MIN_VALUE));
        filterSearch.setMaxValue(cursor.getString(SearchUserValueTable.ColumnIndex.MAX_VALUE));
        return filterSearch;
    }

    public ArrayList<FilterSearch> getAll() {
        ArrayList<FilterSearch> list = new ArrayList<>();
        Open();
        // Only rows whose code equals the current static code are returned; no match gives an
        // empty list.
        Cursor cursor = _sqLiteDatabase.query("search_user_values", SearchUserValueTable.AllFields,"code=?",new String[]{_code},null,null,null);
        cursor.moveToFirst();
        while(!cursor.isAfterLast()) {
            list.add(cursor2bo(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    /**
     * Deletes every value row under the current code and returns the count, or 0 when an exception
     * occurred.
     */
    public int deleteByCode() {
        int result = 0;
        try {
            Open();
            _sqLiteDatabase.beginTransaction();
            try {
                String[] whereArgs = {_code};
                result = _sqLiteDatabase.delete("search_user_values","code=?", whereArgs);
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
