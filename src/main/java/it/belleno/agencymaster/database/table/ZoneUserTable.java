/*
 * Defines the search_user_zone table, whose rows pair a search id with a zone id and an optional
 * zone text, along with its create and drop SQL, column names, positions and onCreate.
 */
package it.belleno.agencymaster.database.table;

import android.database.sqlite.SQLiteDatabase;

public class ZoneUserTable {
    /**
     * SQL built from this class uses search_user_zone, not a name derived from the class name.
     */
    public static final String stringTableName = "search_user_zone";
    public static final String stringCreateTable = "create table " + stringTableName + "(" +
            ZoneUserTable.ColumnName.ID_SEARCH_ZONE + " INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL," +
            ZoneUserTable.ColumnName.ID_SEARCH + " INTEGER NOT NULL," +
            ZoneUserTable.ColumnName.ID_ZONE + " INTEGER NOT NULL," +
            ZoneUserTable.ColumnName.ZONE + " TEXT DEFAULT ''" +
            ");";

    public static final String stringDropTable = "drop table if exists " + stringTableName;
    public class ColumnIndex{
        public static final int ID_SEARCH_ZONE=0;
        public static final int ID_SEARCH=1;
        public static final int ID_ZONE=2;
        public static final int ZONE=3;
    }
    public class ColumnName{
        public static final String ID_SEARCH_ZONE="id_search_zone";
        public static final String ID_SEARCH="id_search";
        public static final String ID_ZONE="id_zone";
        public static final String ZONE="zone";
    }
    public static String[] AllFields= {
            ColumnName.ID_SEARCH_ZONE,
            ColumnName.ID_SEARCH,
            ColumnName.ID_ZONE,
            ColumnName.ZONE
    };
    public static void onCreate(SQLiteDatabase db) {
        db.execSQL(stringCreateTable);
    }
    public static void onUpdate(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
