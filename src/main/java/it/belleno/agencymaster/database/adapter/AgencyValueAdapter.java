/*
 * Saves, lists and deletes the key, value and order rows of agency_values that belong to an
 * agency. One shared instance keeps the connection from its first creation. create takes the
 * agency id from a static field set by the three-argument getInstance, not from the Info passed
 * in. getAll and deleteByAgency take the agency id as an argument instead. Insert failures are
 * swallowed, and deletes return 0 on any exception.
 */
package it.belleno.agencymaster.database.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import it.belleno.agencymaster.classes.Info;
import it.belleno.agencymaster.database.DatabaseHelper;
import it.belleno.agencymaster.database.DbAdapter;
import it.belleno.agencymaster.database.table.AgencyValueTable;

import java.util.ArrayList;

public class AgencyValueAdapter extends DbAdapter {
    private static AgencyValueAdapter _instance;
    private static Context _context;
    /**
     * Starts empty, so create writes an empty id_agency until a three-argument getInstance sets
     * one; after that the id persists across calls, including two-argument ones.
     */
    private static String _idAgency ="";

    /**
     * Leaves _idAgency as the last three-argument call set it, and keeps the first connection ever
     * passed.
     */
    public static AgencyValueAdapter getInstance(SQLiteDatabase sqLiteDatabase, Context context) {
        if (_instance == null) {
            _instance = new AgencyValueAdapter(sqLiteDatabase);
        }
        _context = context;
        return _instance;
    }

    public static AgencyValueAdapter getInstance(SQLiteDatabase sqLiteDatabase, Context context, String idAgency) {
        if (_instance == null) {
            _instance = new AgencyValueAdapter(sqLiteDatabase);
        }
        _context = context;
        _idAgency = idAgency;
        return _instance;
    }

    /**
     * Reopens through the helper singleton's getWritableDatabase when the held connection was
     * closed, without touching the helper's open counter.
     */
    private void Open(){
        if (!_sqLiteDatabase.isOpen()) {
            _sqLiteDatabase = (DatabaseHelper.getInstance(_context).getWritableDatabase());
        }
    }
    public AgencyValueAdapter(SQLiteDatabase sqLiteDatabase) {

        super(sqLiteDatabase);
    }
    private ContentValues createContentValues(Info info) {
        ContentValues contentValues = new ContentValues();
        // Every row inserted by create gets the agency id from the last getInstance(…, idAgency)
        // call: after getInstance(db, ctx, "A1"), each later create(info) stores "A1" until
        // another id is set.
        contentValues.put("id_agency", _idAgency);
        contentValues.put("key", info.getKey());
        contentValues.put("value", info.getValue());
        contentValues.put("order_list", info.getOrderList());
        return contentValues;
    }
    public void create(Info info) {
        long longRowId = 0;
        try {
            Open();
            _sqLiteDatabase.beginTransaction();
            ContentValues contentValues = createContentValues(info);
            longRowId = _sqLiteDatabase.insertOrThrow("agency_values", null, contentValues);
            // A constraint failure makes insertOrThrow throw, so the catch ends the transaction
            // uncommitted and nothing is reported to the caller.
            if (longRowId > 0) {
                _sqLiteDatabase.setTransactionSuccessful();
            }
            _sqLiteDatabase.endTransaction();
        } catch (Exception e) {
            _sqLiteDatabase.endTransaction();
        }
    }
    private Info cursor2bo(Cursor cursor){
        Info info = new Info();
        // id_agency is not read back, so loaded Info objects carry no agency; columns are read by
        // AgencyValueTable.ColumnIndex positions, which must match AllFields.
        info.setKey(cursor.getString(AgencyValueTable.ColumnIndex.KEY));
        info.setValue(cursor.getString(AgencyValueTable.ColumnIndex.VALUE));
        info.setOrderList(cursor.getInt(AgencyValueTable.ColumnIndex.ORDERLIST));
        return info;
    }
    public ArrayList<Info> getAll(String idAgency) {
        ArrayList<Info> _infos = new ArrayList<Info>();
        Info info;
        Open();
        Cursor cursor = _sqLiteDatabase.query("agency_values", AgencyValueTable.AllFields,
                "id_agency=?", new String [] { idAgency }, null, null, null);
        // On an empty result the cursor is already past the end, so the loop is skipped and an
        // empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            info = cursor2bo(cursor);
            _infos.add(info);
            cursor.moveToNext();
        }
        cursor.close();
        return _infos;
    }
    public int deleteByAgency(String idAgency) {
        try {
            // filtro i dati
            final String where = "id_agency=?";
            final String[] whereArgs = new String[] { idAgency };
            Open();
            _sqLiteDatabase.beginTransaction();
            try {
                // Only rows of the given agency are removed; the count is kept while the finally
                // block ends the committed transaction.
                int noRowsDeleted = _sqLiteDatabase.delete("agency_values", where, whereArgs);
                _sqLiteDatabase.setTransactionSuccessful();
                return noRowsDeleted;
            } finally {
                _sqLiteDatabase.endTransaction();
            }
        } catch (Exception e) {
            return 0;
        }
    }

    public int delete() {
        try {
            Open();
            _sqLiteDatabase.beginTransaction();
            try {
                // With no where clause this clears the values of every agency, not only the one
                // set through getInstance.
                int noRowsDeleted = _sqLiteDatabase.delete("agency_values", null, null);
                _sqLiteDatabase.setTransactionSuccessful();
                return noRowsDeleted;
            } finally {
                _sqLiteDatabase.endTransaction();
            }
        } catch (Exception e) {
            return 0;
        }
    }


}
