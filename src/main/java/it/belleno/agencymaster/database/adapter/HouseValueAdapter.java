/*
 * Saves, lists and deletes the key, value and order rows of house_values that describe a house.
 * create takes the house code from a static field that every getInstance call overwrites. getAll
 * and deleteByHouse take the code as an argument instead. Loaded entries get a priority flag
 * derived from their order. One shared instance keeps its first connection and reopens through the
 * DatabaseHelper singleton when it finds it closed.
 */
package it.belleno.agencymaster.database.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import it.belleno.agencymaster.classes.Info;
import it.belleno.agencymaster.database.DatabaseHelper;
import it.belleno.agencymaster.database.DbAdapter;
import it.belleno.agencymaster.database.table.HouseValueTable;

import java.util.ArrayList;

public class HouseValueAdapter extends DbAdapter {
    private static HouseValueAdapter _instance;
    private static Context _context;
    /**
     * Shared by all callers, and HouseAdapter.getAll also sets it for each listed house, so call
     * getInstance with the wanted code right before create.
     */
    private static String _codeHouse ="";

    public static HouseValueAdapter getInstance(SQLiteDatabase sqLiteDatabase, Context context, String codeHouse) {
        if (_instance == null) {
            _instance = new HouseValueAdapter(sqLiteDatabase);
        }
        _context = context;
        _codeHouse = codeHouse;
        return _instance;
    }

    private void Open(){
        if (!_sqLiteDatabase.isOpen()) {
            _sqLiteDatabase = (DatabaseHelper.getInstance(_context).getWritableDatabase());
        }
    }
    public HouseValueAdapter(SQLiteDatabase sqLiteDatabase) {

        super(sqLiteDatabase);
    }
    private ContentValues createContentValues(Info info) {
        ContentValues contentValues = new ContentValues();
        // Each row from create is tied to the last code passed to getInstance, not to anything
        // held by the Info.
        contentValues.put("code_house", _codeHouse);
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
            // A thrown insert lands in the catch, which ends the transaction uncommitted without
            // reporting the failure.
            longRowId = _sqLiteDatabase.insertOrThrow("house_values", null, contentValues);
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
        info.setKey(cursor.getString(HouseValueTable.ColumnIndex.KEY));
        info.setValue(cursor.getString(HouseValueTable.ColumnIndex.VALUE));
        info.setOrderList(cursor.getInt(HouseValueTable.ColumnIndex.ORDERLIST));
        // An order of 1 or less gives priority true, and 2 or more gives false: order 1 is a
        // priority entry, order 3 is not.
        if (info.getOrderList() > 1) {
            info.setPriority(false);
        } else {
            info.setPriority(true);
        }
        return info;
    }
    public ArrayList<Info> getAll(String codeHouse) {
        ArrayList<Info> _infos = new ArrayList<Info>();
        Info info;
        Open();
        Cursor cursor = _sqLiteDatabase.query("house_values", HouseValueTable.AllFields,
                "code_house=?", new String [] { codeHouse }, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            info = cursor2bo(cursor);
            _infos.add(info);
            cursor.moveToNext();
        }
        cursor.close();
        return _infos;
    }
    public int deleteByHouse(String codeHouse) {
        try {
            // filtro i dati
            final String where = "code_house=?";
            final String[] whereArgs = new String[] { codeHouse };
            Open();
            _sqLiteDatabase.beginTransaction();
            try {
                // Removes every info row of the house; any exception returns 0 with nothing
                // committed.
                int noRowsDeleted = _sqLiteDatabase.delete("house_values", where, whereArgs);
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
