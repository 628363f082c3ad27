package it.belleno.agencymaster.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import it.belleno.agencymaster.R;
import it.belleno.agencymaster.database.table.AgencyTable;
import it.belleno.agencymaster.database.table.AgencyValueTable;
import it.belleno.agencymaster.database.table.HouseTable;
import it.belleno.agencymaster.database.table.HouseValueTable;
import it.belleno.agencymaster.database.table.LogSyncTable;
import it.belleno.agencymaster.database.table.SearchUserTable;
import it.belleno.agencymaster.database.table.SearchUserValueTable;
import it.belleno.agencymaster.database.table.TypologicTable;
import it.belleno.agencymaster.database.table.ZoneUserTable;

/**
 * Classe che crea la struttura del database e che effettua le operazioni per
 * aprire o chiudere l'accesso al database
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Shared helper for the whole process. close() sets it back to null when the open count
     * reaches zero, so the next getInstance call builds a new helper.
     */
    private static DatabaseHelper databaseHelper;
    /**
     * This is replaced on every getInstance call. insertTypologicSQL reads its resources from the
     * most recent context passed in.
     */
    private static Context _context;
    private SQLiteDatabase _sqLiteDatabase;
    private int _intOpenCount = 0;
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing databases, passing the
     * old and new numbers.
     */
    private static int _intDatabaseVersion = 2;
    private static String _stringDatabaseName = "amdatabase.db";

    private DatabaseHelper(Context context) {
        super(context, _stringDatabaseName, null, _intDatabaseVersion);
    }

    /**
     * Synchronized so that two threads cannot both see null and build two helpers.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        _context = context;
        // istanza unica: l'helper viene creato solo la prima volta
        if (databaseHelper == null)
            databaseHelper = new DatabaseHelper(context.getApplicationContext());
        return databaseHelper;
    }

    /**
     * Creazione struttura del database
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            // Metodo onCreate di ogni Table
            TypologicTable.onCreate(db);
            LogSyncTable.onCreate(db);
            AgencyTable.onCreate(db);
            AgencyValueTable.onCreate(db);
            HouseTable.onCreate(db);
            HouseValueTable.onCreate(db);
            SearchUserTable.onCreate(db);
            SearchUserValueTable.onCreate(db);
            ZoneUserTable.onCreate(db);
            // Seed rows are inserted only after every table exists. Each string in the array
            // resource is executed in array order.
            insertTypologicSQL(db);
        } catch (Exception e) {
            Log.e("", e.getMessage());
            // Rethrown so that SQLiteOpenHelper rolls the creation back and retries it on the next
            // open, instead of stamping a database with missing tables or seed rows.
            throw e;
        }
    }

    /**
     * Aggiornamento struttura del database
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            // Metodo onUpdate di ogni Table
            TypologicTable.onUpdate(db, oldVersion, newVersion);
            LogSyncTable.onUpdate(db, oldVersion, newVersion);
            AgencyTable.onUpdate(db, oldVersion, newVersion);
            AgencyValueTable.onUpdate(db, oldVersion, newVersion);
            HouseTable.onUpdate(db, oldVersion, newVersion);
            HouseValueTable.onUpdate(db, oldVersion, newVersion);
            SearchUserTable.onUpdate(db, oldVersion, newVersion);
            SearchUserValueTable.onUpdate(db, oldVersion, newVersion);
            ZoneUserTable.onUpdate(db, oldVersion, newVersion);
        } catch (Exception e) {
            // Rethrown so that the migration is rolled back and the version is not bumped.
            throw e;
        }
    }

    /**
     * Only valid after open, openReadOnly or checkDataBase has assigned _sqLiteDatabase; before
     * that the field is null.
     */
    public String getDbPath() {
        return _sqLiteDatabase.getPath();
    }

    public SQLiteDatabase getDatabase() {
        open();
        return _sqLiteDatabase;
    }

    public boolean isOpen() {
        if (_sqLiteDatabase == null || !_sqLiteDatabase.isOpen()) {
            return false;
        }
        return true;
    }

    /**
     * The counter rises for every caller, also one that finds the connection already open, so that
     * the connection stays open until each of them has called close.
     */
    public synchronized SQLiteDatabase open() {
        if (!isOpen()) {
            _sqLiteDatabase = this.getWritableDatabase();
        }
        _intOpenCount++;
        return _sqLiteDatabase;
    }

    public synchronized SQLiteDatabase openReadOnly() {
        if (!isOpen()) {
            _sqLiteDatabase = this.getReadableDatabase();
        }
        _intOpenCount++;
        return _sqLiteDatabase;
    }

    /**
     * Opens or creates the database as a side effect, and returns true once a connection has been
     * obtained.
     */
    public synchronized boolean checkDataBase() {
        boolean isDbCreated = false;
        if (!isOpen()) {
            _sqLiteDatabase = this.getWritableDatabase();
        }
        _intOpenCount++;
        if (_sqLiteDatabase != null) {
            isDbCreated = true;
        }
        return isDbCreated;
    }

    @Override
    public synchronized void close() {
        // Only the call that brings the count to zero closes the connection and drops the shared
        // helper; a close with no open left to match does nothing.
        if (_intOpenCount > 0 && --_intOpenCount == 0) {
            super.close();
            databaseHelper = null;
        }
    }

    public static int getDatabaseVersion() {
        return _intDatabaseVersion;
    }

    /**
     * Inserisce i dati del settaggio di database tabella typologic
     */
    private void insertTypologicSQL(SQLiteDatabase db) {
        // Runs inside onCreate, so it uses the db passed in. Calling getWritableDatabase here
        // would re-enter the helper while it is still opening.
        String[] SqlTypologicArray = _context.getResources().getStringArray(R.array.sql_typologic);
        for (int intRow = 0; intRow < SqlTypologicArray.length; intRow++) {
            db.execSQL(SqlTypologicArray[intRow]);
        }
    }

}
