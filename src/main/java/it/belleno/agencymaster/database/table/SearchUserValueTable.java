/*
 * Defines the search_user_values table, whose rows are keyed by a code and a key and carry a
 * title, a value, a display form of the value and optional minimum and maximum bounds. It supplies
 * the create and drop SQL, column names, cursor positions and an onCreate that runs the create
 * statement.
 */
package it.belleno.agencymaster.database.table;

import android.database.sqlite.SQLiteDatabase;

public class SearchUserValueTable {
    public static final String stringTableName = "search_user_values";
    /**
     * title, value and value_display are NOT NULL with no default, so an insert must supply all
     * three. min_value and max_value are text defaulting to '', unlike the integer bounds in
     * TypologicTable. Each (code, key) pair appears at most once.
     */
    public static final String stringCreateTable = "create table " + stringTableName + "(" +
            SearchUserValueTable.ColumnName.CODE + " TEXT NOT NULL," +
            SearchUserValueTable.ColumnName.KEY + " TEXT NOT NULL," +
            SearchUserValueTable.ColumnName.TITLE + " TEXT NOT NULL," +
            SearchUserValueTable.ColumnName.VALUE + " TEXT NOT NULL," +
            SearchUserValueTable.ColumnName.VALUE_DISPLAY + " TEXT NOT NULL," +
            SearchUserValueTable.ColumnName.MIN_VALUE + " TEXT DEFAULT ''," +
            SearchUserValueTable.ColumnName.MAX_VALUE + " TEXT DEFAULT ''," +
            "PRIMARY KEY(" + SearchUserValueTable.ColumnName.CODE + ", " +
            SearchUserValueTable.ColumnName.KEY + "));";

    public static final String stringDropTable = "drop table if exists " + stringTableName;

    /**
     * Positions 0 to 6 match AllFields, so a cursor from a query that projects AllFields reads
     * max_value at index 6.
     */
    public class ColumnIndex {
        public static final int CODE = 0;
        public static final int KEY = 1;
        public static final int TITLE = 2;
        public static final int VALUE = 3;
        public static final int VALUE_DISPLAY = 4;
        public static final int MIN_VALUE = 5;
        public static final int MAX_VALUE = 6;

    }

    public class ColumnName {
        public static final String CODE = "code";
        public static final String KEY = "key";
        public static final String TITLE = "title";
        public static final String VALUE = "value";
        public static final String VALUE_DISPLAY = "value_display";
        public static final String MIN_VALUE = "min_value";
        public static final String MAX_VALUE = "max_value";

    }

    public static String[] AllFields = {
            SearchUserValueTable.ColumnName.CODE,
            SearchUserValueTable.ColumnName.KEY,
            SearchUserValueTable.ColumnName.TITLE,
            SearchUserValueTable.ColumnName.VALUE,
            SearchUserValueTable.ColumnName.VALUE_DISPLAY,
            SearchUserValueTable.ColumnName.MIN_VALUE,
            SearchUserValueTable.ColumnName.MAX_VALUE};

    public static void onCreate(SQLiteDatabase db) {
        db.execSQL(stringCreateTable);
    }

    public static void onUpdate(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
