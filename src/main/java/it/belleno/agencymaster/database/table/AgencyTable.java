/*
 * Holds the SQL schema and column constants for the agency table, and creates that table on the
 * SQLiteDatabase passed to onCreate. The create statement, ColumnIndex and AllFields list the same
 * three columns in the same order.
 */
package it.belleno.agencymaster.database.table;

import android.database.sqlite.SQLiteDatabase;

public class AgencyTable {
    public static final String stringTableName = "agency";
    public static final String stringCreateTable = "create table " + stringTableName + "(" +
            AgencyTable.ColumnName.ID + " TEXT PRIMARY KEY  NOT NULL," +
            AgencyTable.ColumnName.NAME + " TEXT NOT NULL," +
            AgencyTable.ColumnName.ADDRESS + " TEXT NOT NULL);";

    public static final String stringDropTable = "drop table if exists " + stringTableName;
    public class ColumnIndex{
        public static final int ID=0;
        public static final int NAME=1;
        public static final int ADDRESS=2;
    }
    public class ColumnName{
        public static final String ID="id_agency";
        public static final String NAME="title";
        public static final String ADDRESS="address";
    }
    /**
     * Use this array as a query projection so that ColumnIndex positions match the cursor columns;
     * reordering either one breaks reads.
     */
    public static String[] AllFields= { ColumnName.ID, ColumnName.NAME, ColumnName.ADDRESS };
    public static void onCreate(SQLiteDatabase db) {
        db.execSQL(stringCreateTable);
    }
    public static void onUpdate(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
