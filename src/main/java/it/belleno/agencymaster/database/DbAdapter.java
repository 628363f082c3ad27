/*
 * Base for the table adapters, holding the connection their queries and writes use.
 */
package it.belleno.agencymaster.database;

import android.database.sqlite.SQLiteDatabase;

public class DbAdapter {
    protected SQLiteDatabase _sqLiteDatabase;
    public DbAdapter(SQLiteDatabase sqLiteDatabase) {
        _sqLiteDatabase = sqLiteDatabase;
    }
}
