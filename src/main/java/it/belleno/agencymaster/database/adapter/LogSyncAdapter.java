/*
 * Records and lists sync log entries in the logsync table, each with a service name, date and
 * status. create writes an entry in a transaction. On success it copies the new row id back into
 * the passed LogSync. getAll returns every stored entry, without requesting any order. One shared
 * instance keeps its first connection and reopens it through the DatabaseHelper singleton when it
 * finds it closed.
 */
package it.belleno.agencymaster.database.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import it.belleno.agencymaster.classes.LogSync;
import it.belleno.agencymaster.database.DatabaseHelper;
import it.belleno.agencymaster.database.DbAdapter;
import it.belleno.agencymaster.database.table.LogSyncTable;

import java.util.ArrayList;

public class LogSyncAdapter extends DbAdapter {
    private static LogSyncAdapter _instance;
    private static Context _context;
    /**
     * Later calls ignore the connection argument and only swap the context used by Open.
     */
    public static LogSyncAdapter getInstance(SQLiteDatabase sqLiteDatabase, Context context) {
        if (_instance == null) {
            _instance = new LogSyncAdapter(sqLiteDatabase);
        }
        _context = context;
        return _instance;
    }

    /**
     * Calls getWritableDatabase directly, so the reopen does not raise DatabaseHelper's open
     * counter.
     */
    private void Open(){
        if (!_sqLiteDatabase.isOpen()) {
            _sqLiteDatabase = (DatabaseHelper.getInstance(_context).getWritableDatabase());
        }
    }
    public LogSyncAdapter(SQLiteDatabase sqLiteDatabase) {

        super(sqLiteDatabase);
    }
    private ContentValues createContentValues(LogSync logSync) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("idSync", logSync.getIdSync());
        contentValues.put("serviceName", logSync.getServiceName());
        contentValues.put("date", logSync.getDate());
        contentValues.put("status", logSync.getStatus());
        return contentValues;
    }
    public void create(LogSync logSync) {
        long longRowId = 0;
        try {
            Open();
            _sqLiteDatabase.beginTransaction();
            ContentValues contentValues = createContentValues(logSync);
            longRowId = _sqLiteDatabase.insertOrThrow("logsync", null, contentValues);
            if (longRowId > 0) {
                // The caller's object gets the new row id only after a successful insert; on
                // failure it keeps the id it had, and nothing signals the error.
                logSync.setIdSync(longRowId);
                _sqLiteDatabase.setTransactionSuccessful();
            }
            _sqLiteDatabase.endTransaction();
        } catch (Exception e) {
            _sqLiteDatabase.endTransaction();
        }
    }
    private LogSync cursor2bo(Cursor cursor){
        LogSync logSync = new LogSync();
        // idSync is not read back, so entries returned by getAll do not carry their row id.
        logSync.setServiceName(cursor.getString(LogSyncTable.ColumnIndex.SERVICE_NAME));
        logSync.setDate(cursor.getString(LogSyncTable.ColumnIndex.DATE));
        logSync.setStatus(cursor.getInt(LogSyncTable.ColumnIndex.STATUS));
        return logSync;
    }
    public ArrayList<LogSync> getAll() {
        ArrayList<LogSync> _logSyncs = new ArrayList<LogSync>();
        LogSync logSync;
        Open();
        // No orderBy is passed, so SQLite promises no particular order for the returned entries.
        Cursor cursor = _sqLiteDatabase.query("logsync", LogSyncTable.AllFields, null, null, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            logSync = cursor2bo(cursor);
            _logSyncs.add(logSync);
            cursor.moveToNext();
        }
        cursor.close();
        return _logSyncs;
    }


}
