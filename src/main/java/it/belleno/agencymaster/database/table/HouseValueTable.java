/*
 * Defines the house_values table, which stores key/value pairs per house code with a sort
 * position, plus its create and drop SQL, column names and indexes. onCreate runs the create
 * statement, and ColumnIndex matches the AllFields order.
 */
package it.belleno.agencymaster.database.table;

import android.database.sqlite.SQLiteDatabase;

public class HouseValueTable {
    public static final String stringTableName = "house_values";
    /**
     * The primary key on (code_house, key) permits one value per key for each house. order_list
     * defaults to 0 when an insert omits it.
     */
    public static final String stringCreateTable = "create table " + stringTableName + "(" +
            ColumnName.CODE_HOUSE + " TEXT NOT NULL," +
            ColumnName.KEY + " TEXT NOT NULL," +
            ColumnName.VALUE + " TEXT NOT NULL," +
            ColumnName.ORDERLIST + " INTEGER DEFAULT 0," +
            "PRIMARY KEY(" +
            ColumnName.CODE_HOUSE + ", " +
            ColumnName.KEY +
            "));";

    /**
     * Because of "if exists", this does nothing when the table is absent, so it can run before
     * onCreate.
     */
    public static final String stringDropTable = "drop table if exists " + stringTableName;

    public class ColumnIndex{
        public static final int CODE_HOUSE=0;
        public static final int KEY=1;
        public static final int VALUE=2;
        public static final int ORDERLIST=3;
    }
    public class ColumnName{
        public static final String CODE_HOUSE="code_house";
        public static final String KEY="key";
        public static final String VALUE="value";
        public static final String ORDERLIST="order_list";
    }
    public static String[] AllFields= { ColumnName.CODE_HOUSE, ColumnName.KEY, ColumnName.VALUE, ColumnName.ORDERLIST  };
    public static void onCreate(SQLiteDatabase db) {
        db.execSQL(stringCreateTable);
    }
    public static void onUpdate(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
