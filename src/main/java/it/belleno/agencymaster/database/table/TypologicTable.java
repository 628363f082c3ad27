/*
 * Defines the typologic table of entries identified by a key and a code, each with a title and
 * integer minimum and maximum values, plus its create and drop SQL, column names, positions and
 * onCreate.
 */
package it.belleno.agencymaster.database.table;

import android.database.sqlite.SQLiteDatabase;

public class TypologicTable {
    public static final String stringTableName = "typologic";
    /**
     * The primary key is (key, code), so one key can group many codes but each pair appears once.
     * min_value and max_value default to 0 when omitted.
     */
    public static final String stringCreateTable = "create table " + stringTableName + "(" +
            TypologicTable.ColumnName.KEY + " TEXT NOT NULL," +
            ColumnName.CODE + " TEXT NOT NULL," +
            ColumnName.TITLE + " TEXT NOT NULL," +
            ColumnName.MIN_VALUE + " INTEGER DEFAULT 0," +
            ColumnName.MAX_VALUE + " INTEGER DEFAULT 0," +
            "PRIMARY KEY(" +
            TypologicTable.ColumnName.KEY + ", " +
            TypologicTable.ColumnName.CODE +
            "));";

    public static final String stringDropTable = "drop table if exists " + stringTableName;

    /**
     * The indexes follow AllFields, where key precedes code, which is the same order as the create
     * statement.
     */
    public class ColumnIndex{
        public static final int KEY=0;
        public static final int CODE=1;
        public static final int TITLE=2;
        public static final int MIN_VALUE=3;
        public static final int MAX_VALUE=4;
    }
    public class ColumnName{
        public static final String KEY="key";
        public static final String CODE="code";
        public static final String TITLE="title";
        public static final String MIN_VALUE="min_value";
        public static final String MAX_VALUE="max_value";
    }
    public static String[] AllFields= { ColumnName.KEY, ColumnName.CODE, ColumnName.TITLE, ColumnName.MIN_VALUE, ColumnName.MAX_VALUE  };
    public static void onCreate(SQLiteDatabase db) {
        db.execSQL(stringCreateTable);
    }
    public static void onUpdate(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
