/*
 * Caches typology entries in the typologic table, grouped by a key column so that one key holds a
 * whole list of entries. create inserts one entry at a time, getAll(key) reads back the group for
 * a key and deleteByKey clears it, so a group can be replaced by deleting it and inserting it
 * again. The adapter is a shared singleton, but unlike the search adapters it takes the key as a
 * parameter, so the only static state a call depends on is the context.
 */
package it.belleno.agencymaster.database.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import it.belleno.agencymaster.classes.Typologic;
import it.belleno.agencymaster.database.DatabaseHelper;
import it.belleno.agencymaster.database.DbAdapter;
import it.belleno.agencymaster.database.table.TypologicTable;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("ALL")
public class TypologicAdapter extends DbAdapter {

    private static TypologicAdapter _instance = null;
    private static Context _context = null;
    private static List<Typologic> typologics = null;

    /**
     * Builds the instance from the given database only once; each call refreshes the context that
     * Open uses to reopen a closed handle.
     */
    public static TypologicAdapter getInstance(SQLiteDatabase sqLiteDatabase,Context context) {
        if (_instance==null)
            _instance = new TypologicAdapter(sqLiteDatabase);
        _context=context;
        return _instance;
    }

    private void Open() {
        if (!_sqLiteDatabase.isOpen())
            _sqLiteDatabase = DatabaseHelper.getInstance(_context).getWritableDatabase();
    }

    public TypologicAdapter(SQLiteDatabase sqLiteDatabase) {
        super(sqLiteDatabase);
    }

    /**
     * min_value and max_value are read back with getInt in cursor2bo, so they are treated as
     * integer bounds.
     */
    private ContentValues createContentValues(Typologic typologic) {
        ContentValues values = new ContentValues();
        values.put("key", typologic.getKey());
        values.put("code", typologic.getCode());
        values.put("title", typologic.getTitle());
        values.put("min_value", typologic.getMinValue());
        values.put("max_value", typologic.getMaxValue());
        return values;
    }

    /**
     * Commits only when insertOrThrow yields a positive row id; any exception, such as a row the
     * database rejects, ends the transaction without commit and is swallowed.
     */
    public void create(Typologic typologic) {
        try {
            Open();
            _sqLiteDatabase.beginTransaction();
            ContentValues contentValues = createContentValues(typologic);
            long _id = _sqLiteDatabase.insertOrThrow("typologic",null,contentValues);
            if (_id > 0)
                _sqLiteDatabase.setTransactionSuccessful();
            _sqLiteDatabase.endTransaction();
        } catch (Exception e) {
            _sqLiteDatabase.endTransaction();
        }
    }

    /**
     * Field positions come from TypologicTable.ColumnIndex and assume the column order of
     * TypologicTable.AllFields.
     */
    private Typologic cursor2bo(Cursor cursor) {
        Typologic typologic = new Typologic();
        typologic.setKey(cursor.getString(TypologicTable.ColumnIndex.KEY));
        typologic.setCode(cursor.getString(TypologicTable.ColumnIndex.CODE));
        typologic.setTitle(cursor.getString(TypologicTable.ColumnIndex.TITLE));
        typologic.setMinValue(cursor.getInt(TypologicTable.ColumnIndex.MIN_VALUE));
        typologic.setMaxValue(cursor.getInt(TypologicTable.ColumnIndex.MAX_VALUE));
        return typologic;
    }

    public ArrayList<Typologic> getAll(String key) {
        ArrayList<Typologic> list = new ArrayList<>();
        Open();
        // Only entries whose key column equals key are read; for example, getAll("k") after two
        // creates with key "k" returns both, and no match gives an empty list.
        Cursor cursor = _sqLiteDatabase.query("typologic", TypologicTable.AllFields,"key=?",new String[]{key},null,null,null);
        cursor.moveToFirst();
        while(!cursor.isAfterLast()) {
            list.add(cursor2bo(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    /**
     * Returns how many rows carried this key, or 0 if the delete threw.
     */
    public int deleteByKey(String key) {
        int result = 0;
        try {
            Open();
            _sqLiteDatabase.beginTransaction();
            try {
                String[] whereArgs = {key};
                result = _sqLiteDatabase.delete("typologic","key=?", whereArgs);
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
