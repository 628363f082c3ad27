/*
 * Describes the house table: its create and drop SQL, fourteen column names, their cursor
 * positions, and the steps to create the table or bring an older database up to the current column
 * set. onCreate builds the full schema for a new database. onUpdate adds the two columns that a
 * database below version 2 lacks, so both paths end with the same columns. ColumnIndex assumes a
 * query that projects AllFields in order.
 */
package it.belleno.agencymaster.database.table;

import android.database.sqlite.SQLiteDatabase;

public class HouseTable {
    public static final String stringTableName = "house";
    /**
     * code is the only required column. Every other column has a default, so an insert that
     * supplies just code yields '' in the text columns and 0 in the numeric and flag columns. NOT
     * NULL is needed because otherwise SQLite lets a non-integer primary key hold NULL.
     */
    public static final String stringCreateTable = "create table " + stringTableName + "(" +
            ColumnName.CODE + " TEXT PRIMARY KEY  NOT NULL," +
            ColumnName.TITLE + " TEXT DEFAULT ''," +
            ColumnName.LATITUDE + " DOUBLE DEFAULT 0," +
            ColumnName.LONGITUDE + " DOUBLE DEFAULT 0," +
            ColumnName.PRICE + " FLOAT DEFAULT 0," +
            ColumnName.MQ + " INTEGER DEFAULT 0," +
            ColumnName.DATE + " TEXT DEFAULT ''," +
            ColumnName.SHOW_MAP + " INTEGER DEFAULT 0," +
            ColumnName.SHOW_ADDRESS + " INTEGER DEFAULT 0," +
            ColumnName.SHOW_NUMBER_HOUSE + " INTEGER DEFAULT 0," +
            ColumnName.PHOTO + " TEXT DEFAULT ''," +
            ColumnName.CODE_AGENCY + " TEXT DEFAULT ''," +
            ColumnName.TRATTATIVA_RISERVATA + " INTEGER DEFAULT 0," +
            ColumnName.TRATTATIVA_RISERVATA_AFFITTO + " INTEGER DEFAULT 0" +
            ");";

    public static final String stringDropTable = "drop table if exists " + stringTableName;
    /**
     * Each index equals the column's position in AllFields and in the create statement; for
     * example, PRICE is 4 because price is the fifth column.
     */
    public class ColumnIndex{
        public static final int CODE=0;
        public static final int TITLE=1;
        public static final int LATITUDE=2;
        public static final int LONGITUDE=3;
        public static final int PRICE=4;
        public static final int MQ=5;
        public static final int DATE=6;
        public static final int SHOW_MAP=7;
        public static final int SHOW_ADDRESS=8;
        public static final int SHOW_NUMBER_HOUSE=9;
        public static final int PHOTO=10;
        public static final int CODE_AGENCY=11;
        public static final int TRATTATIVA_RISERVATA=12;
        public static final int TRATTATIVA_RISERVATA_AFFITTO=13;
    }
    public class ColumnName{
        public static final String CODE="code";
        public static final String TITLE="title";
        public static final String LATITUDE="latitude";
        public static final String LONGITUDE="longitude";
        public static final String PRICE="price";
        public static final String MQ="mq";
        public static final String DATE="date";
        public static final String SHOW_MAP="show_map";
        public static final String SHOW_ADDRESS="show_address";
        public static final String SHOW_NUMBER_HOUSE="show_number_house";
        public static final String PHOTO="photo";
        public static final String CODE_AGENCY="code_agency";
        public static final String TRATTATIVA_RISERVATA="trattativa_riservata";
        public static final String TRATTATIVA_RISERVATA_AFFITTO="trattativa_riservata_affitto";
    }
    public static String[] AllFields= {
            ColumnName.CODE,
            ColumnName.TITLE,
            ColumnName.LATITUDE,
            ColumnName.LONGITUDE,
            ColumnName.PRICE,
            ColumnName.MQ,
            ColumnName.DATE,
            ColumnName.SHOW_MAP,
            ColumnName.SHOW_ADDRESS,
            ColumnName.SHOW_NUMBER_HOUSE,
            ColumnName.PHOTO,
            ColumnName.CODE_AGENCY,
            ColumnName.TRATTATIVA_RISERVATA,
            ColumnName.TRATTATIVA_RISERVATA_AFFITTO
    };
    public static void onCreate(SQLiteDatabase db) {
        db.execSQL(stringCreateTable);
    }
    public static void onUpdate(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A database created at version 1 lacks the last two columns. ALTER TABLE ADD COLUMN
        // appends them at the end, which keeps ColumnIndex 12 and 13 valid. Existing rows get NULL
        // in these columns, since these statements give no default.
        if (oldVersion < 2) {
            db.execSQL("ALTER TABLE " + stringTableName + " ADD COLUMN " + ColumnName.TRATTATIVA_RISERVATA + " string;");
            db.execSQL("ALTER TABLE " + stringTableName + " ADD COLUMN " + ColumnName.TRATTATIVA_RISERVATA_AFFITTO + " string;");
        }
    }
}
