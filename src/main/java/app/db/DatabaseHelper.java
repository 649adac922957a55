/*
 * Defines the SQLite schema for two tables: a results table with an autoincrement id and a
 * non-null code, and a movement table whose rows refer to a result through its code text rather
 * than a foreign key. The column name constants are public so the store classes can build queries
 * and projections from them. SQLiteOpenHelper runs onCreate for a fresh database and onUpgrade
 * when a stored older version is found. Both paths must end with the same columns.
 */
package app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    public static final String TABLE_RESULTS = "results";

    public static final String COLUMN_ID = "_id";

    public static final String COLUMN_CODE = "code";

    public static final String COLUMN_NOTE = "note";

    public static final String COLUMN_IMAGE = "image";

    public static final String COLUMN_NOTE2 = "note_2";

    public static final String COLUMN_PRICE = "price";

    public static final String COLUMN_ALIS = "alis";

    public static final String COLUMN_STOK = "stok";

    public static final String COLUMN_TOPGIRIS = "top_giris";

    public static final String COLUMN_TOPCIKIS = "top_cikis";

    public static final String TABLE_MOVEMENT = "hareket";

    /**
     * The movement table reuses the "_id" name for its own key.
     */
    public static final String COLUMN_MOVEMENT_ID = COLUMN_ID;

    public static final String COLUMN_MOVEMENT_CODE = "result_code";

    public static final String COLUMN_MOVEMENT_TYPE = "hareket_turu";

    public static final String COLUMN_MOVEMENT_AMOUNT = "adet";

    public static final String COLUMN_MOVEMENT_PURCHASE_TOTAL = "toplamalis";

    public static final String COLUMN_MOVEMENT_SALE_TOTAL = "toplamsatis";

    public static final String COLUMN_MOVEMENT_DATE = "tarih";

    public static final String COLUMN_MOVEMENT_NOTE = "aciklama";

    private static final String DATABASE_NAME = "cards.db";

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade with the stored version as
     * oldVersion.
     */
    private static final int DATABASE_VERSION = 6;

    // Database creation sql statement
    private static final String DATABASE_CREATE = "create table "
            + TABLE_RESULTS + "(" + COLUMN_ID
            + " integer primary key autoincrement, " + COLUMN_CODE
            + " text not null, " + COLUMN_NOTE
            + " text, " + COLUMN_NOTE2
            + " text, " + COLUMN_PRICE
            + " INTEGER ," + COLUMN_IMAGE
            + " blob, " + COLUMN_ALIS
            + " INTEGER ," + COLUMN_STOK
            + " INTEGER ," + COLUMN_TOPGIRIS
            + " INTEGER ," + COLUMN_TOPCIKIS
            + " INTEGER " + ");";

    /**
     * Used by onCreate and by the version 4 migration, so it must always list every current
     * movement column.
     */
    private static final String MOVEMENT_CREATE = "create table "
            + TABLE_MOVEMENT + "(" + COLUMN_MOVEMENT_ID
            + " integer primary key autoincrement, " + COLUMN_MOVEMENT_CODE
            + " text not null, " + COLUMN_MOVEMENT_TYPE
            + " text, " + COLUMN_MOVEMENT_AMOUNT
            + " integer, " + COLUMN_MOVEMENT_PURCHASE_TOTAL
            + " integer, " + COLUMN_MOVEMENT_SALE_TOTAL
            + " integer, " + COLUMN_MOVEMENT_DATE
            + " real ," + COLUMN_MOVEMENT_NOTE
            + " text );";

    public DatabaseHelper(Context context) {
        // Passing a null cursor factory makes queries return the default cursor type.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
        database.execSQL(MOVEMENT_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Older versions fall through to apply every later migration step.
        switch (oldVersion) {
            // Version 1 falls through every step down to the break after case 4.
            case 1:
                db.execSQL("ALTER TABLE results ADD note_2 text ; ");
            case 2:
                db.execSQL("ALTER TABLE results ADD price INTEGER ; ");
            case 3:
                db.execSQL("ALTER TABLE results ADD image blob ; ");
            case 4:
                db.execSQL("ALTER TABLE results ADD " + COLUMN_ALIS + " INTEGER ; ");
                db.execSQL("ALTER TABLE results ADD " + COLUMN_STOK + " INTEGER ; ");
                db.execSQL("ALTER TABLE results ADD " + COLUMN_TOPGIRIS + " INTEGER ; ");
                db.execSQL("ALTER TABLE results ADD " + COLUMN_TOPCIKIS + " INTEGER ; ");
                db.execSQL(MOVEMENT_CREATE);
                // The break is needed because MOVEMENT_CREATE already includes both total columns.
                // Falling into case 5 would add them a second time, and that ALTER TABLE would
                // fail.
                break;
            // A database at version 5 already has the movement table without the totals, so only
            // those two columns are added.
            case 5:
                db.execSQL("ALTER TABLE " + TABLE_MOVEMENT + " ADD " + COLUMN_MOVEMENT_PURCHASE_TOTAL + " INTEGER ; ");
                db.execSQL("ALTER TABLE " + TABLE_MOVEMENT + " ADD " + COLUMN_MOVEMENT_SALE_TOTAL + " INTEGER ; ");
            // Version 6 and any other value need no schema change.
            case 6:
            default:
        }
    }
}
