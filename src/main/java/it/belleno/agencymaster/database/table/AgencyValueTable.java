/*
 * Defines the agency_values table, which stores key/value rows per agency, along with its create
 * and drop SQL, column names and indexes and an onCreate that runs the create statement.
 * ColumnIndex positions follow the AllFields order.
 */
package it.belleno.agencymaster.database.table;

import android.database.sqlite.SQLiteDatabase;

public class AgencyValueTable {
    public static final String stringTableName = "agency_values";
    /**
     * The composite primary key allows one value per key for each agency id, so a second insert
     * with the same pair violates the key. id_agency has the same name as AgencyTable's id column,
     * but no foreign key is declared, so the schema does not enforce that link.
     */
    public static final String stringCreateTable = "create table " + stringTableName + "(" +
            AgencyValueTable.ColumnName.IDAGENCY + " TEXT NOT NULL," +
            AgencyValueTable.ColumnName.KEY + " TEXT NOT NULL," +
            AgencyValueTable.ColumnName.VALUE + " TEXT NOT NULL," +
            AgencyValueTable.ColumnName.ORDERLIST + " INTEGER DEFAULT 0," +
            "PRIMARY KEY(" +
            AgencyValueTable.ColumnName.IDAGENCY + ", " +
            AgencyValueTable.ColumnName.KEY +
            "));";

    public static final String stringDropTable = "drop table if exists " + stringTableName;

    public class ColumnIndex{
        public static final int IDAGENCY=0;
        public static final int KEY=1;
        public static final int VALUE=2;
        public static final int ORDERLIST=3;
    }
    public class ColumnName{
        public static final String IDAGENCY="id_agency";
        public static final String KEY="key";
        public static final String VALUE="value";
        public static final String ORDERLIST="order_list";
    }
    public static String[] AllFields= { ColumnName.IDAGENCY, ColumnName.KEY, ColumnName.VALUE, ColumnName.ORDERLIST  };
    public static void onCreate(SQLiteDatabase db) {
        db.execSQL(stringCreateTable);
    }
    public static void onUpdate(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
