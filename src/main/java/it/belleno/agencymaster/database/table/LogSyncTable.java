/*
 * Defines the logsync table, which holds an auto-numbered id, a service name, a date kept as text
 * and an integer status, together with its create and drop SQL, column names and positions.
 * onCreate creates the table, and ColumnIndex follows the AllFields order.
 */
package it.belleno.agencymaster.database.table;

import android.database.sqlite.SQLiteDatabase;

public class LogSyncTable {
    public static final String stringTableName = "logsync";
    public static final String stringCreateTable = "create table " + stringTableName + "(" +
            LogSyncTable.ColumnName.ID + " INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL," +
            LogSyncTable.ColumnName.SERVICE_NAME + " TEXT NOT NULL," +
            LogSyncTable.ColumnName.DATE + " TEXT NOT NULL," +
            LogSyncTable.ColumnName.STATUS + " INTEGER DEFAULT 0" +
            ");";

    public static final String stringDropTable = "drop table if exists " + stringTableName;
    public class ColumnIndex{
        public static final int ID=0;
        public static final int SERVICE_NAME=1;
        public static final int DATE=2;
        public static final int STATUS=3;
    }
    public class ColumnName{
        public static final String ID="idSync";
        public static final String SERVICE_NAME="serviceName";
        public static final String DATE="date";
        public static final String STATUS="status";
    }
    public static String[] AllFields= {
            ColumnName.ID,
            ColumnName.SERVICE_NAME,
            ColumnName.DATE,
            ColumnName.STATUS
    };
    public static void onCreate(SQLiteDatabase db) {
        db.execSQL(stringCreateTable);
    }
    public static void onUpdate(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
