package app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.model.HistoryEntry;
import app.model.MovementType;
import app.model.Totals;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MovementStore {

    private SQLiteDatabase db;

    private String[] columns = {DatabaseHelper.COLUMN_MOVEMENT_ID,
            DatabaseHelper.COLUMN_MOVEMENT_CODE, DatabaseHelper.COLUMN_MOVEMENT_TYPE, DatabaseHelper.COLUMN_MOVEMENT_AMOUNT, DatabaseHelper.COLUMN_MOVEMENT_PURCHASE_TOTAL, DatabaseHelper.COLUMN_MOVEMENT_SALE_TOTAL, DatabaseHelper.COLUMN_MOVEMENT_DATE, DatabaseHelper.COLUMN_MOVEMENT_NOTE};

    /**
     * The helper argument is not used. The store stays unusable until setDatabase is called, which
     * ResultStore.open does.
     */
    public MovementStore(DatabaseHelper dbHelper) {
    }

    /**
     * Inserts a new movement entry.
     *
     * @param entry The HistoryEntry to insert.
     * @return The entry inserted.
     */
    public HistoryEntry insert(HistoryEntry entry) {
        ContentValues values = toValues(entry);
        long insertId = db.insert(DatabaseHelper.TABLE_MOVEMENT, null,
                values);
        entry.setId(Long.valueOf(insertId));
        return entry;
    }

    /**
     * Queries all movements.
     *
     * @return The cursor result, moved to its first row.
     */
    public Cursor queryAll() {
        Cursor cursor = db.query(DatabaseHelper.TABLE_MOVEMENT, columns, null,
                null, null, null, null);
        cursor.moveToFirst();
        return cursor;
    }

    public void setDatabase(SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * Deletes movement by code.
     *
     * @param code The result code
     */
    public void deleteByResultCode(String code) {
        db.delete(DatabaseHelper.TABLE_MOVEMENT, DatabaseHelper.COLUMN_MOVEMENT_CODE
                + " = ?", new String[]{code});
    }

    /**
     * Retrieves the totals for both, sales and purchases.
     *
     * @return The result object containing the totals or <tt>null</tt>.
     */
    public Totals getTotals() {
        String sql = "select sum(" + DatabaseHelper.COLUMN_MOVEMENT_PURCHASE_TOTAL + ") as cum_alis" + ", sum(" + DatabaseHelper.COLUMN_MOVEMENT_SALE_TOTAL + ") as cum_satis from " + DatabaseHelper.TABLE_MOVEMENT;
        Cursor result = db.rawQuery(sql, null);
        return readTotals(result);
    }

    /**
     * Retrieves history movement entries by code.
     *
     * @param resultCode The result code.
     * @return The list of movement entries.
     */
    public List<HistoryEntry> findByResultCode(String resultCode) {
        List<HistoryEntry> entries = new ArrayList<HistoryEntry>();
        String whereClause = DatabaseHelper.COLUMN_MOVEMENT_CODE + " = ?";
        String[] whereArgs = new String[]{resultCode};
        Cursor cursor = db.query(DatabaseHelper.TABLE_MOVEMENT, columns,
                whereClause, whereArgs, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            HistoryEntry entry = readMovement(cursor);
            entries.add(entry);
            cursor.moveToNext();
        }
        cursor.close();
        return entries;
    }

    /**
     * Retrieves the movements between 2 dates.
     *
     * @param from The from date.
     * @param to   The end date.
     * @return A list of history movement entries.
     */
    public List<HistoryEntry> findBetween(Date from, Date to) {
        List<HistoryEntry> entries = new ArrayList<HistoryEntry>();

        // Both bounds are inclusive and compared against millisecond timestamps, so the "to" date
        // has to carry the last instant wanted.
        String queryStr = "Select * from " + DatabaseHelper.TABLE_MOVEMENT + " WHERE " + DatabaseHelper.COLUMN_MOVEMENT_DATE + " >= ? "
                + " AND " + DatabaseHelper.COLUMN_MOVEMENT_DATE + " <= ?";
        String start = Long.toString(from.getTime());
        String end = Long.toString(to.getTime());
        Cursor cursor = db.rawQuery(queryStr, new String[]{start, end});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            HistoryEntry entry = readMovement(cursor);
            entries.add(entry);
            cursor.moveToNext();
        }
        cursor.close();
        return entries;
    }


    /**
     * Deletes a movement entry.
     *
     * @param entry The entry to delete.
     */
    public void delete(HistoryEntry entry) {
        long id = entry.getId();
        db.delete(DatabaseHelper.TABLE_MOVEMENT, DatabaseHelper.COLUMN_MOVEMENT_ID
                + " = ?", new String[]{Long.toString(id)});
    }

    /**
     * Updates a HistoryEntry object.
     *
     * @param entry The entry to update. Must contain a valid ID.
     */
    public void update(HistoryEntry entry) {
        if (entry == null || entry.getId() == null) return;
        ContentValues values = toValues(entry);
        String whereClause = DatabaseHelper.COLUMN_MOVEMENT_ID + " = ?";
        String[] whereArgs = new String[]{entry.getId().toString()};
        db.update(DatabaseHelper.TABLE_MOVEMENT, values, whereClause, whereArgs);
    }

    /**
     * Retrieves the totals for both, sales and purchases between 2 dates.
     *
     * @param from The start date.
     * @param to   The end date.
     * @return The result object containing the totals or <tt>null</tt>.
     */
    public Totals sumBetween(Date from, Date to) {
        String queryStr = "select sum(" + DatabaseHelper.COLUMN_MOVEMENT_PURCHASE_TOTAL
                + ") as cum_alis" + ", sum(" + DatabaseHelper.COLUMN_MOVEMENT_SALE_TOTAL
                + ") as cum_satis from " + DatabaseHelper.TABLE_MOVEMENT
                + " WHERE " + DatabaseHelper.COLUMN_MOVEMENT_DATE + " >= ? "
                + " AND " + DatabaseHelper.COLUMN_MOVEMENT_DATE + " <= ?";

        String start = Long.toString(from.getTime());
        String end = Long.toString(to.getTime());
        Cursor result = db.rawQuery(queryStr, new String[]{start, end});

        return readTotals(result);
    }

    /**
     * Finds a history entry by date.
     *
     * @param time The time in milliseconds.
     * @return The history entry found.
     */
    public HistoryEntry findByDate(long time) {
        HistoryEntry entry = null;
        String whereClause = DatabaseHelper.COLUMN_MOVEMENT_DATE + " = ?";
        // Matching depends on the stored real value being equal to the given long, which holds for
        // millisecond values written through toValues.
        String[] whereArgs = new String[]{Long.toString(time)};
        Cursor cursor = db.query(DatabaseHelper.TABLE_MOVEMENT, columns,
                whereClause, whereArgs, null, null, null);
        if (cursor == null) return null;
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            entry = readMovement(cursor);
            break;
        }
        cursor.close();
        return entry;
    }

    /**
     * Converts a movement entry to the content values required to perform
     * insert/update on the data base.
     *
     * @param entry The movement history entry.
     * @return The content values.
     */
    private ContentValues toValues(HistoryEntry entry) {
        ContentValues values = new ContentValues();
        values.put(DatabaseHelper.COLUMN_MOVEMENT_CODE, entry.getResultCode());
        // The type is stored as its enum name, and readMovement parses it back with valueOf, so
        // renaming an enum constant breaks reading of old rows. A null type fails here.
        values.put(DatabaseHelper.COLUMN_MOVEMENT_TYPE, entry.getType().name());
        values.put(DatabaseHelper.COLUMN_MOVEMENT_AMOUNT, entry.getAmount());
        values.put(DatabaseHelper.COLUMN_MOVEMENT_SALE_TOTAL, entry.getSaleTotal());
        values.put(DatabaseHelper.COLUMN_MOVEMENT_PURCHASE_TOTAL, entry.getPurchaseTotal());
        values.put(DatabaseHelper.COLUMN_MOVEMENT_DATE, entry.getDate().getTime());
        values.put(DatabaseHelper.COLUMN_MOVEMENT_NOTE, entry.getNote());
        return values;
    }

    /**
     * Reads the HistoryEntry from the database row.
     *
     * @param cursor The cursor containing the query result.
     * @return The HistoryEntry object.
     */
    private HistoryEntry readMovement(Cursor cursor) {
        HistoryEntry entry = new HistoryEntry();
        entry.setId(Long.valueOf(cursor.getLong(0)));
        String code = cursor.getString(cursor.getColumnIndex(DatabaseHelper.COLUMN_MOVEMENT_CODE));
        entry.setResultCode(code);
        String type = cursor.getString(cursor.getColumnIndex(DatabaseHelper.COLUMN_MOVEMENT_TYPE));
        entry.setType(MovementType.valueOf(type));
        int amount = cursor.getInt(cursor.getColumnIndex(DatabaseHelper.COLUMN_MOVEMENT_AMOUNT));
        entry.setAmount(amount);
        int satis = cursor.getInt(cursor.getColumnIndex(DatabaseHelper.COLUMN_MOVEMENT_SALE_TOTAL));
        entry.setSaleTotal(satis);
        int alis = cursor.getInt(cursor.getColumnIndex(DatabaseHelper.COLUMN_MOVEMENT_PURCHASE_TOTAL));
        entry.setPurchaseTotal(alis);
        String note = cursor.getString(cursor.getColumnIndex(DatabaseHelper.COLUMN_MOVEMENT_NOTE));
        entry.setNote(note);
        long dateLong = cursor.getLong(cursor.getColumnIndex(DatabaseHelper.COLUMN_MOVEMENT_DATE));
        Date newDate = new Date(dateLong);
        entry.setDate(newDate);
        return entry;
    }

    /**
     * An aggregate query always returns one row; SUM over no rows gives NULL, and then totals
     * stays null (no data).
     */
    private Totals readTotals(Cursor result) {
        result.moveToFirst();
        Totals totals = null;
        while (!result.isAfterLast() && !result.isNull(0)) {

            // Column 0 is the sum of the purchase totals, and column 1 is the sum of the sale
            // totals.
            int alis = result.getInt(0);
            int satis = result.getInt(1);
            // Sums are kept in hundredths. For example, 12345 becomes 123.45, and the division is
            // exact because of the divisor 100.
            BigDecimal newsatis = new BigDecimal(satis).divide(new BigDecimal(100));
            BigDecimal newalis = new BigDecimal(alis).divide(new BigDecimal(100));
            totals = new Totals();
            totals.setPurchases(newalis);
            totals.setSales(newsatis);
            result.moveToNext();
        }
        result.close();
        return totals;
    }
}
