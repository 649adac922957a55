package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Environment;

import app.tools.BlobBitmapDecoder;
import app.tools.ExcelHelper;

import app.model.HistoryEntry;
import app.model.StockItem;
import app.model.Totals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class ResultStore {

    private DatabaseHelper dbHelper;

    private SQLiteDatabase db;

    private String[] resultColumns = {DatabaseHelper.COLUMN_ID,
            DatabaseHelper.COLUMN_CODE, DatabaseHelper.COLUMN_NOTE, DatabaseHelper.COLUMN_NOTE2, DatabaseHelper.COLUMN_PRICE, DatabaseHelper.COLUMN_ALIS, DatabaseHelper.COLUMN_STOK, DatabaseHelper.COLUMN_TOPGIRIS, DatabaseHelper.COLUMN_TOPCIKIS};

    private String[] resultColumnsWithImage = {DatabaseHelper.COLUMN_ID,
            DatabaseHelper.COLUMN_CODE, DatabaseHelper.COLUMN_NOTE, DatabaseHelper.COLUMN_NOTE2, DatabaseHelper.COLUMN_PRICE, DatabaseHelper.COLUMN_IMAGE, DatabaseHelper.COLUMN_ALIS, DatabaseHelper.COLUMN_STOK, DatabaseHelper.COLUMN_TOPGIRIS, DatabaseHelper.COLUMN_TOPCIKIS};

    private final MovementStore movementStore;

    /**
     * Constructor.
     *
     * @param context The context.
     */
    public ResultStore(Context context) {
        dbHelper = new DatabaseHelper(context);
        movementStore = new MovementStore(dbHelper);
    }

    /**
     * Opens the in app database.
     */
    public void open() {
        db = dbHelper.getWritableDatabase();
        movementStore.setDatabase(db);
    }

    /**
     * Inserts a new result.
     *
     * @param result The result to insert.
     * @return The result inserted.
     */
    public StockItem insert(StockItem result) {
        ContentValues values = toValuesWithImage(result);
        long insertId = db.insert(DatabaseHelper.TABLE_RESULTS, null,
                values);
        result.setId(Long.valueOf(insertId));
        return result;
    }

    /**
     * Reads the result with image from the database row.
     *
     * @param cursor The cursor containing the query result.
     * @return The result object.
     */
    private StockItem readRowWithImage(Cursor cursor) {
        StockItem result = readRow(cursor);
        // getColumnIndex returns -1 when the cursor lacks the image column, so this must only be
        // called on a query built from resultColumnsWithImage.
        byte[] blob = cursor.getBlob(cursor.getColumnIndex(DatabaseHelper.COLUMN_IMAGE));
        Bitmap image = null;
        // An empty blob is what toValuesWithImage stores for "no image", so both a null and a
        // zero-length blob leave the image null instead of being decoded.
        if (blob != null && blob.length != 0) {
            image = BlobBitmapDecoder.decode(blob);
        }
        result.setImage(image);
        return result;
    }

    /**
     * Reads the result from the database row.
     *
     * @param cursor The cursor containing the query result.
     * @return The result object.
     */
    private StockItem readRow(Cursor cursor) {
        StockItem result = new StockItem();
        // Column 0 is taken as the id, which holds because both column arrays list COLUMN_ID
        // first.
        result.setId(Long.valueOf(cursor.getLong(0)));
        String code = cursor.getString(cursor.getColumnIndex(DatabaseHelper.COLUMN_CODE));
        result.setCode(code);
        String note = cursor.getString(cursor.getColumnIndex(DatabaseHelper.COLUMN_NOTE));
        result.setName(note);
        String note2 = cursor.getString(cursor.getColumnIndex(DatabaseHelper.COLUMN_NOTE2));
        result.setNote2(note2);
        int price = cursor.getInt(cursor.getColumnIndex(DatabaseHelper.COLUMN_PRICE));
        result.setPrice(price);
        int alis = cursor.getInt(cursor.getColumnIndex(DatabaseHelper.COLUMN_ALIS));
        result.setBuyingPrice(alis);
        int stok = cursor.getInt(cursor.getColumnIndex(DatabaseHelper.COLUMN_STOK));
        result.setStock(stok);
        int topgiris = cursor.getInt(cursor.getColumnIndex(DatabaseHelper.COLUMN_TOPGIRIS));
        result.setTotalIn(topgiris);
        int topcikis = cursor.getInt(cursor.getColumnIndex(DatabaseHelper.COLUMN_TOPCIKIS));
        result.setTotalOut(topcikis);

        return result;
    }

    /**
     * Finds a result by a Barcode.
     *
     * @param code The barcode.
     * @return The first result found (result can be null).
     */
    public StockItem findByCode(String code) {
        StockItem result = null;
        Cursor cursor = db.query(DatabaseHelper.TABLE_RESULTS, resultColumns,
                DatabaseHelper.COLUMN_CODE + " = ?", new String[]{code}, null,
                null, null);
        // Only the first matching row is read, so when several rows share a code the rest are
        // ignored and the result depends on row order.
        if (cursor == null) return null;
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            result = readRow(cursor);
            break;
        }
        cursor.close();
        return result;
    }

    /**
     * Deletes a result.
     *
     * @param result The result to delete.
     */
    public void delete(StockItem result) {
        // Rows are matched by id, but the movements are removed by code, which also clears
        // movements of any other row sharing the same code.
        long id = result.getId();
        db.delete(DatabaseHelper.TABLE_RESULTS, DatabaseHelper.COLUMN_ID
                + " = ?", new String[]{Long.toString(id)});
        movementStore.deleteByResultCode(result.getCode());
    }

    public int countResults() {
        int count = 0;
        Cursor query = db.rawQuery(" SELECT count(*) from " + DatabaseHelper.TABLE_RESULTS, null);
        query.moveToFirst();
        count = query.getInt(0);
        query.close();
        return count;
    }

    /**
     * Retrieves the totals for both, sales and purchases, between 2 dates.
     *
     * @param from The start date.
     * @param to   The end date.
     * @return The result object containing the totals or <tt>null</tt>.
     */
    public Totals getTotalsBetween(Date from, Date to) {
        return movementStore.sumBetween(from, to);
    }

    /**
     * Updates a result.
     *
     * @param result The result to update. Must contain a valid ID.
     */
    public void update(StockItem result) {
        // A missing item or id makes this a silent no-op rather than an insert.
        if (result == null || result.getId() == null) return;

        ContentValues values = toValuesWithImage(result);
        String whereClause = DatabaseHelper.COLUMN_ID + " = ?";
        String[] whereArgs = new String[]{result.getId().toString()};

        // This rewrites every column including the image, so an item loaded without its image by
        // findByCode or findAll would have its stored image cleared to an empty blob.
        db.update(DatabaseHelper.TABLE_RESULTS, values, whereClause, whereArgs);
    }


    /**
     * Find a result by id.
     *
     * @param id The lookup id.
     * @return The first result found (result can be null).
     */
    public StockItem findById(Long id) {
        StockItem result = null;
        if (id == null) return null;

        String whereClause = DatabaseHelper.COLUMN_ID + " = ?";
        String[] whereArgs = new String[]{id.toString()};

        Cursor cursor = db.query(DatabaseHelper.TABLE_RESULTS,
                resultColumnsWithImage, whereClause, whereArgs, null, null, null);

        if (cursor == null) return null;
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            result = readRowWithImage(cursor);
            break;
        }
        cursor.close();
        return result;
    }

    /**
     * Adds a new movement entry.
     *
     * @param entry An history movement entry.
     *
     * @return The history entry added.
     */
    public HistoryEntry addMovement(HistoryEntry entry) {
        movementStore.insert(entry);
        return entry;
    }

    /**
     * Deletes a movement entry.
     *
     * @param entry An history movement entry.
     */
    public void deleteMovement(HistoryEntry entry) {
        movementStore.delete(entry);
    }

    /**
     * Updates a movement entry.
     *
     * @param entry An history movement entry.
     */
    public void updateMovement(HistoryEntry entry) {
        movementStore.update(entry);
    }

    /**
     * Converts a result object to a content values required to perform
     * insert/update on the data base.
     *
     * @param result The result to convert.
     * @return The content values without the image field.
     */
    private ContentValues toValues(StockItem result) {
        ContentValues values = new ContentValues();
        values.put(DatabaseHelper.COLUMN_CODE, result.getCode());
        values.put(DatabaseHelper.COLUMN_NOTE, result.getName());
        values.put(DatabaseHelper.COLUMN_NOTE2, result.getNote2());
        values.put(DatabaseHelper.COLUMN_PRICE, result.getPrice());
        values.put(DatabaseHelper.COLUMN_ALIS, result.getBuyingPrice());
        values.put(DatabaseHelper.COLUMN_STOK, result.getStock());
        values.put(DatabaseHelper.COLUMN_TOPGIRIS, result.getTotalIn());
        values.put(DatabaseHelper.COLUMN_TOPCIKIS, result.getTotalOut());


        return values;
    }

    /**
     * Converts a result object to a content values required to perform
     * insert/update on the data base.
     *
     * @param result The result to convert.
     * @return The content values, image field included.
     */
    private ContentValues toValuesWithImage(StockItem result) {
        ContentValues values = toValues(result);
        Bitmap bitmap = result.getImage();
        if (bitmap == null) {
            // A missing bitmap is stored as an empty blob rather than NULL; readRowWithImage
            // treats both the same, so either one reads back as no image.
            values.put(DatabaseHelper.COLUMN_IMAGE, new byte[]{});
        } else {
            values.put(DatabaseHelper.COLUMN_IMAGE,
                    BlobBitmapDecoder.encode(bitmap));
        }

        return values;
    }

    /**
     * Loads an image by result id.
     *
     * @param id The result id.
     * @return The result image encoded as a Bitmap.
     */
    public Bitmap loadImageById(Long id) {
        Bitmap bitmap = null;
        if (id == null) return null;

        String whereClause = DatabaseHelper.COLUMN_ID + " = ?";
        // Binding the id as a string still matches the integer _id column, because SQLite applies
        // the column's integer affinity before comparing.
        String[] whereArgs = new String[]{id.toString()};

        Cursor cursor = db.query(DatabaseHelper.TABLE_RESULTS,
                resultColumnsWithImage, whereClause, whereArgs, null, null, null);

        if (cursor == null) return null;
        cursor.moveToFirst();
        StockItem result = null;
        while (!cursor.isAfterLast()) {
            result = readRowWithImage(cursor);
            break;
        }
        cursor.close();
        if (result != null) {
            bitmap = result.getImage();
        }
        return bitmap;
    }

    /**
     * Finds a result by a Barcode.
     *
     * @param code The barcode.
     * @return The first result found, or null if no results found.
     */
    public StockItem findWithImageByCode(String code) {
        StockItem result = null;
        Cursor cursor = db.query(DatabaseHelper.TABLE_RESULTS,
                resultColumnsWithImage, DatabaseHelper.COLUMN_CODE + " = ?",
                new String[]{code}, null, null, null);

        if (cursor == null) return null;
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            result = readRowWithImage(cursor);
            break;
        }

        cursor.close();
        return result;
    }

    /**
     * Retrieves all results without images.
     *
     * @return The list of results.
     */
    public List<StockItem> findAll() {
        List<StockItem> results = new ArrayList<StockItem>();
        Cursor cursor = db.query(DatabaseHelper.TABLE_RESULTS, resultColumns,
                null, null, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            StockItem result = readRow(cursor);
            results.add(result);
            cursor.moveToNext();
        }

        cursor.close();
        return results;
    }

    /**
     * Retrieves the movements between 2 dates.
     *
     * @param from The from date.
     * @param to   The to date.
     * @return A list of different sales or purchase scans.
     */
    public List<HistoryEntry> findMovementsBetween(Date from, Date to) {
        List<HistoryEntry> entries = movementStore.findBetween(from, to);
        final List<HistoryEntry> orphan = new ArrayList<HistoryEntry>();
        for (HistoryEntry entry : entries) {
            // Each entry costs one code lookup; entries whose code has no stock row are dropped
            // from the returned list.
            StockItem result = findByCode(entry.getResultCode());
            if (result == null) {
                orphan.add(entry);
            } else {
                // The stock note is prefixed, so the entry note "x" for item note "Pen" becomes
                // "Pen - x"; this only changes the returned object unless it is later written
                // back.
                entry.setNote(result.getName() + " - " + entry.getNote());
            }
        }
        entries.removeAll(orphan);
        // Sorting happens in memory by date, ascending, because findBetween adds no ORDER BY.
        Collections.sort(entries, new Comparator<HistoryEntry>() {
            @Override
            public int compare(HistoryEntry o1, HistoryEntry o2) {
                return o1.getDate().compareTo(o2.getDate());
            }
        });
        return entries;
    }

    /**
     * Exports the results and the movements through the Excel helper.
     *
     * @param prefix The file prefix name.
     * @return The value returned by the export.
     */
    public Integer exportRecords(String prefix, Map<String, String> values) {
        // Both cursors are passed on open and positioned on their first row; they are not closed
        // here.
        Cursor resultsCursor = db.query(DatabaseHelper.TABLE_RESULTS,
                resultColumnsWithImage, null, null, null, null, null);
        resultsCursor.moveToFirst();
        Cursor movementCursor = movementStore.queryAll();
        return ExcelHelper.exportStockWorkbook(resultsCursor, movementCursor, prefix, values);
    }

    /**
     * Imports the scanned results from a file path.
     *
     * @param filename The file  name.
     * @return The number of records read.
     */
    public int importFromFile(String filename) {
        // -1 means the products could not be read. Once the product loop ends, records holds the
        // product count even if the movement import later fails.
        int records = -1;
        String filePath = Environment.getExternalStorageDirectory()
                + "/qrcode_reader_exports/" + filename;
        try {
            List<StockItem> results = ExcelHelper.readProducts(filePath);
            for (StockItem resultToImport : results) {
                // Products are matched on code: a known code updates the existing row in place
                // with every imported field, including the image, and an unknown code is inserted
                // as new.
                StockItem result = findByCode(resultToImport.getCode());
                if (result == null) {
                    insert(resultToImport);
                } else {
                    result.setName(resultToImport.getName());
                    result.setNote2(resultToImport.getNote2());
                    result.setPrice(resultToImport.getPrice());
                    result.setImage(resultToImport.getImage());
                    result.setBuyingPrice(resultToImport.getBuyingPrice());
                    result.setStock(resultToImport.getStock());
                    result.setTotalIn(resultToImport.getTotalIn());
                    result.setTotalOut(resultToImport.getTotalOut());
                    update(result);
                }
            }
            records = results.size();
            List<HistoryEntry> movements = ExcelHelper.readMovements(filePath);
            for (HistoryEntry entryToImport : movements) {
                // Movements are matched on their exact millisecond timestamp, so two different
                // movements with the same time would overwrite each other.
                HistoryEntry entry = movementStore.findByDate(entryToImport.getDate().getTime());
                if (entry == null) {
                    movementStore.insert(entryToImport);
                } else {
                    entry.setResultCode(entryToImport.getResultCode());
                    entry.setAmount(entryToImport.getAmount());
                    entry.setNote(entryToImport.getNote());
                    entry.setType(entryToImport.getType());
                    entry.setPurchaseTotal(entryToImport.getPurchaseTotal());
                    entry.setSaleTotal(entryToImport.getSaleTotal());
                    movementStore.update(entry);
                }
            }
        } catch (Exception e) {
            return records;
        }
        return records;
    }

    /**
     * Retrieves the totals for both, sales and purchases.
     *
     * @return The result object containing the totals or <tt>null</tt>.
     */
    public Totals getTotals() {
        return movementStore.getTotals();
    }


    /**
     * Retrieves the movements by code.
     *
     * @param code The results requested.
     * @return A list of different sales or purchase scans.
     */
    public List<HistoryEntry> findMovementsByCode(String code) {
        return movementStore.findByResultCode(code);
    }

    /**
     * Closes the database.
     */
    public void close() {
        dbHelper.close();
    }

    /**
     * Updates a result without touching its image.
     *
     * @param result The result to update. Must contain a valid ID.
     */
    public void updateRecord(StockItem result) {
        if (result == null || result.getId() == null) return;

        // Unlike update, this leaves the stored image alone because the values hold no image
        // column.
        ContentValues values = toValues(result);
        String whereClause = DatabaseHelper.COLUMN_ID + " = ?";
        String[] whereArgs = new String[]{result.getId().toString()};

        db.update(DatabaseHelper.TABLE_RESULTS, values, whereClause, whereArgs);
    }
}
