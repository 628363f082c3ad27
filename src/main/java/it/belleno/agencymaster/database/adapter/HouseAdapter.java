/*
 * Saves, lists, deletes and checks rows of the house table, each row standing for a preferred
 * house. Boolean fields are stored as 1 or 0 and read back as true only when they equal 1. getAll
 * also fills each house's infos from house_values through HouseValueAdapter, on this adapter's
 * connection. One shared instance keeps its first connection and reopens it through the
 * DatabaseHelper singleton when it finds it closed. Failures in create and delete are swallowed.
 */
package it.belleno.agencymaster.database.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import it.belleno.agencymaster.classes.House;
import it.belleno.agencymaster.classes.Info;
import it.belleno.agencymaster.database.DatabaseHelper;
import it.belleno.agencymaster.database.DbAdapter;
import it.belleno.agencymaster.database.table.HouseTable;

import java.util.ArrayList;

public class HouseAdapter extends DbAdapter {
    private static HouseAdapter _instance;
    private static Context _context;

    /**
     * The connection argument matters only on the first call; after that only the context is
     * replaced.
     */
    public static HouseAdapter getInstance(SQLiteDatabase sqLiteDatabase, Context context) {
        if (_instance == null) {
            _instance = new HouseAdapter(sqLiteDatabase);
        }
        _context = context;
        return _instance;
    }

    /**
     * Uses getWritableDatabase directly, so the reopen is not counted by DatabaseHelper.open and
     * is not balanced by its close.
     */
    private void Open() {
        if (!_sqLiteDatabase.isOpen()) {
            _sqLiteDatabase = (DatabaseHelper.getInstance(_context).getWritableDatabase());
        }
    }

    public HouseAdapter(SQLiteDatabase sqLiteDatabase) {

        super(sqLiteDatabase);
    }

    private ContentValues createContentValues(House house) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("code", house.getCode());
        contentValues.put("title", house.getTitle());
        contentValues.put("latitude", house.getLatitude());
        contentValues.put("longitude", house.getLongitude());
        contentValues.put("price", house.getPrice());
        contentValues.put("mq", house.getMq());
        contentValues.put("date", house.getDate());
        // Flags become 1 for true and 0 for false, matching the == 1 test in cursor2bo, so any
        // other stored number reads back as false.
        contentValues.put("show_map", house.getIsShowMap() ? 1 : 0);
        contentValues.put("show_address", house.getIsShowAddress() ? 1 : 0);
        contentValues.put("show_number_house", house.getIsShowNumberHouse() ? 1 : 0);
        contentValues.put("photo", house.getPhoto());
        contentValues.put("code_agency", house.getCodeAgency());
        contentValues.put("trattativa_riservata", house.isTrattativaRiservata() ? 1 : 0);
        contentValues.put("trattativa_riservata_affitto", house.isTrattativaRiservataAffitto() ? 1 : 0);
        return contentValues;
    }

    public void create(House house) {
        try {
            Open();
            _sqLiteDatabase.beginTransaction();
            ContentValues contentValues = createContentValues(house);
            // On a constraint failure insertOrThrow throws, and the catch ends the transaction
            // without committing; the caller is not told.
            long longRowId = _sqLiteDatabase.insertOrThrow("house", null, contentValues);
            if (longRowId > 0) {
                _sqLiteDatabase.setTransactionSuccessful();
            }
            _sqLiteDatabase.endTransaction();
        } catch (Exception e) {
            _sqLiteDatabase.endTransaction();
        }
    }

    private House cursor2bo(Cursor cursor) {
        House house = new House();
        house.setCode(cursor.getString(HouseTable.ColumnIndex.CODE));
        house.setTitle(cursor.getString(HouseTable.ColumnIndex.TITLE));
        house.setLatitude(cursor.getDouble(HouseTable.ColumnIndex.LATITUDE));
        house.setLongitude(cursor.getDouble(HouseTable.ColumnIndex.LONGITUDE));
        house.setPrice(cursor.getFloat(HouseTable.ColumnIndex.PRICE));
        house.setMq(cursor.getInt(HouseTable.ColumnIndex.MQ));
        house.setDate(cursor.getString(HouseTable.ColumnIndex.DATE));
        house.setIsShowMap(cursor.getInt(HouseTable.ColumnIndex.SHOW_MAP) == 1);
        house.setIsShowAddress(cursor.getInt(HouseTable.ColumnIndex.SHOW_ADDRESS) == 1);
        house.setIsShowNumberHouse(cursor.getInt(HouseTable.ColumnIndex.SHOW_NUMBER_HOUSE) == 1);
        house.setPhoto(cursor.getString(HouseTable.ColumnIndex.PHOTO));
        house.setCodeAgency(cursor.getString(HouseTable.ColumnIndex.CODE_AGENCY));
        // Every loaded house is marked preferred, matching isPreferred, which treats the presence
        // of a row as being preferred.
        house.setIsPreferred(true);
        house.setTrattativaRiservata(cursor.getInt(HouseTable.ColumnIndex.TRATTATIVA_RISERVATA) == 1);
        house.setTrattativaRiservataAffitto(cursor.getInt(HouseTable.ColumnIndex.TRATTATIVA_RISERVATA_AFFITTO) == 1);
        return house;
    }

    public ArrayList<House> getAll() {
        ArrayList<House> _houses = new ArrayList<House>();
        House house;
        Open();
        Cursor cursor = _sqLiteDatabase.query("house", HouseTable.AllFields, null, null, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            house = cursor2bo(cursor);
            // One extra query runs per house. Each getInstance call also overwrites
            // HouseValueAdapter's shared house code, so after the loop a create on that adapter
            // writes under the last listed house's code until getInstance is called again.
            ArrayList<Info> infos = HouseValueAdapter.getInstance(_sqLiteDatabase, _context, house.getCode()).getAll(house.getCode());
            for (Info i : infos) {
                house.getInfos().put(i.getKey(), i);
            }
            _houses.add(house);
            cursor.moveToNext();
        }
        cursor.close();
        return _houses;
    }

    public int delete(String code) {
        try {
            // filtro i dati
            final String where = "code=?";
            final String[] whereArgs = new String[]{code};
            Open();
            _sqLiteDatabase.beginTransaction();
            try {
                // Only the house row is removed; its house_values rows stay until
                // HouseValueAdapter.deleteByHouse is called for the same code. Any exception
                // returns 0.
                int noRowsDeleted = _sqLiteDatabase.delete("house", where, whereArgs);
                _sqLiteDatabase.setTransactionSuccessful();
                return noRowsDeleted;
            } finally {
                _sqLiteDatabase.endTransaction();
            }
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Returns true when at least one house row has the code. The rows are built into House objects
     * only to be counted, and the info lookup that getAll does is skipped.
     */
    public boolean isPreferred(String code) {
        ArrayList<House> houses = new ArrayList<House>();
        House house;
        Open();
        String where = "code=?";
        String[] whereArgs = new String[]{code};
        Cursor cursor = _sqLiteDatabase.query("house", HouseTable.AllFields, where, whereArgs, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            house = cursor2bo(cursor);
            houses.add(house);
            cursor.moveToNext();
        }
        cursor.close();
        if (houses.size() > 0) {
            return true;
        }
        return false;
    }

}
