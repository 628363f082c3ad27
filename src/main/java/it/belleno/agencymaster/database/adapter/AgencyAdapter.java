/*
 * Saves, lists and clears rows of the agency table, converting between Agency objects and rows.
 * One shared instance keeps the connection given when it was first created. It reopens that
 * connection through the DatabaseHelper singleton whenever a method finds it closed. Writes run in
 * a transaction that commits only on success, and failures are not reported to the caller.
 */
package it.belleno.agencymaster.database.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import it.belleno.agencymaster.classes.Agency;
import it.belleno.agencymaster.database.DatabaseHelper;
import it.belleno.agencymaster.database.DbAdapter;
import it.belleno.agencymaster.database.table.AgencyTable;

import java.util.ArrayList;

public class AgencyAdapter extends DbAdapter {
    private static AgencyAdapter _instance;
    private static Context _context;
    /**
     * Only the first call's connection is kept; later calls replace just the context that Open
     * uses to reach the helper.
     */
    public static AgencyAdapter getInstance(SQLiteDatabase sqLiteDatabase, Context context) {
        if (_instance == null) {
            _instance = new AgencyAdapter(sqLiteDatabase);
        }
        _context = context;
        return _instance;
    }

    /**
     * getWritableDatabase is called directly, so this reopen does not raise the counter that
     * DatabaseHelper.open keeps for close.
     */
    private void Open(){
        if (!_sqLiteDatabase.isOpen()) {
            _sqLiteDatabase = (DatabaseHelper.getInstance(_context).getWritableDatabase());
        }
    }
    public AgencyAdapter(SQLiteDatabase sqLiteDatabase) {

        super(sqLiteDatabase);
    }
    private ContentValues createContentValues(Agency agency) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("id_agency", agency.getIdAgency());
        contentValues.put("title", agency.getName());
        contentValues.put("address", agency.getAddress());
        return contentValues;
    }
    public void create(Agency agency) {
        long longRowId = 0;
        try {
            Open();
            _sqLiteDatabase.beginTransaction();
            ContentValues contentValues = createContentValues(agency);
            // insertOrThrow throws on a constraint failure instead of returning -1, so the catch
            // ends the transaction uncommitted and the caller learns nothing.
            longRowId = _sqLiteDatabase.insertOrThrow("agency", null, contentValues);
            if (longRowId > 0) {
                _sqLiteDatabase.setTransactionSuccessful();
            }
            _sqLiteDatabase.endTransaction();
        } catch (Exception e) {
            _sqLiteDatabase.endTransaction();
        }
    }
    private Agency cursor2bo(Cursor cursor){
        Agency agency = new Agency();
        // Columns are read by the fixed positions in AgencyTable.ColumnIndex, so these must match
        // the order of AgencyTable.AllFields in the query.
        agency.setIdAgency(cursor.getString(AgencyTable.ColumnIndex.ID));
        agency.setName(cursor.getString(AgencyTable.ColumnIndex.NAME));
        agency.setAddress(cursor.getString(AgencyTable.ColumnIndex.ADDRESS));
        return agency;
    }
    public ArrayList<Agency> getAll() {
        ArrayList<Agency> _agencies = new ArrayList<Agency>();
        Agency agency;
        Open();
        Cursor cursor = _sqLiteDatabase.query("agency", AgencyTable.AllFields, null, null, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            agency = cursor2bo(cursor);
            _agencies.add(agency);
            cursor.moveToNext();
        }
        cursor.close();
        return _agencies;
    }
    public int delete() {
        try {
            Open();
            _sqLiteDatabase.beginTransaction();
            try {
                // A null where clause removes every agency row; any exception returns 0 with the
                // transaction ended uncommitted.
                int noRowsDeleted = _sqLiteDatabase.delete("agency", null, null);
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
