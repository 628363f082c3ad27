/*
 * Defines the search_user table, whose single text column date is also the primary key, with its
 * create and drop SQL and an onCreate that creates it.
 */
package it.belleno.agencymaster.database.table;

import android.database.sqlite.SQLiteDatabase;

public class SearchUserTable {
    public static final String stringTableName = "search_user";
    public static final String stringCreateTable = "create table " + stringTableName + "(" +
            SearchUserTable.ColumnName.DATE + " TEXT PRIMARY KEY  NOT NULL);";

    public static final String stringDropTable = "drop table if exists " + stringTableName;
    public class ColumnIndex{
        public static final int DATE=0;
    }
    public class ColumnName{
        public static final String DATE="date";
    }
    public static String[] AllFields= { ColumnName.DATE };
    public static void onCreate(SQLiteDatabase db) {
        db.execSQL(stringCreateTable);
    }
    public static void onUpdate(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
