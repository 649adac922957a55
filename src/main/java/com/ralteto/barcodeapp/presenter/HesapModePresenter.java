/*
 * Drives a calculation screen in which scanned barcodes become lines on the activity, which can
 * later be exported as a receipt workbook or sold out of stock. A scan event looks the code up in
 * the repository and adds a line, while delete and select events pass lines back to the activity.
 * A stock check merges lines per item code and refuses the sale when any item is short. Otherwise
 * it asks for confirmation before writing one outgoing movement per item and lowering its stock.
 * The repository must be set before any scan or stock check event arrives.
 */
package com.ralteto.barcodeapp.presenter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.content.FileProvider;

import com.google.android.gms.vision.barcode.Barcode;

import app.FeatureFlags;
import app.stock.domain.calc.BarcodeScanEvent;
import app.stock.domain.calc.CalcItemDeleteEvent;
import app.stock.domain.calc.CalcItemSelectEvent;
import app.stock.domain.calc.ReceiptExportEvent;
import app.stock.domain.calc.StockCheckEvent;
import app.db.ResultStore;
import app.events.MediatorSubscriber;
import app.model.CalcLine;
import app.model.HistoryEntry;
import app.model.MovementType;
import app.model.StockItem;
import app.tools.ExcelHelper;
import app.tools.Messages;
import app.util.ViewUtils;

import com.ralteto.barcodeapp.view.HesapModeActivity2;
import com.ralteto.barcodeapppro.R;
import com.ralteto.core.mvp.annotation.MediatorEventHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HesapModePresenter implements MediatorSubscriber {
    /**
     * Cap on lines added by scanning while the feature flag is on. It is compared with the counter
     * persisted under curHesCount in preferences, so the limit spans app restarts rather than a
     * single list.
     */
    private final Integer maxHesapCount = 30;

    /**
     * ASCII information separator control characters (unit, record, group, file), removed from raw
     * barcode values before the code is looked up.
     */
    private static final String unitSeparator = Character.toString((char)0x1f);
    private static final String recordSeparator = Character.toString((char)0x1e);
    private static final String groupSeparator = Character.toString((char)0x1d);
    private static final String fileSeparator = Character.toString((char)0x1c);

    private ResultStore repository;
    private HesapModeActivity2 activity;

    public HesapModePresenter(HesapModeActivity2 activity) {
        this.activity = activity;
    }

    /**
     * Removes every occurrence of the four separators, so a raw value with a group separator
     * between two digit runs becomes the two runs joined; null is passed back unchanged.
     */
    private String stripControlChars(String input) {
        if (input == null) {
            return input;
        }
        return input.replace(groupSeparator, "")
                .replace(unitSeparator, "")
                .replace(recordSeparator, "")
                .replace(fileSeparator, "");
    }

    public void setRepository(ResultStore repository) {
        this.repository = repository;
    }


    /**
     * Merges lines that share an item code into fresh CalcLine objects, leaving the input lines
     * unchanged. For example, A×2, B×1, A×3 gives A→5 and B→1. The item object of the first line
     * seen for each code is kept.
     */
    private Map<String, CalcLine> aggregateByItem(List<CalcLine> lines) {
        Map<String, CalcLine> aggregated = new HashMap<>();

        for (CalcLine line : lines) {
            CalcLine agr = aggregated.get(line.getItem().getCode());

            if (agr == null) {
                agr = new CalcLine();
                agr.setQuantity(line.getQuantity());
                agr.setItem(line.getItem());
                aggregated.put(line.getItem().getCode(), agr);
            } else {
                int newQuantity = agr.getQuantity() + line.getQuantity();
                agr.setQuantity(newQuantity);
            }
        }

        return aggregated;
    }
    /**
     * Asks for confirmation, then for every line writes an outgoing movement and lowers stock
     * while raising the total out. Expects lines already merged per item so each item is updated
     * once.
     */
    private void showSellConfirmation(final Collection<CalcLine> lines) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.stoktanDus));
        builder.setMessage(activity.getString(R.string.stoktanDusMessage));
        builder.setNegativeButton(R.string.btnCloseDialog, null);
        // Only the positive button has a listener; the negative button just closes the dialog
        // without touching stock.
        builder.setPositiveButton(R.string.stoktanDus, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                for(CalcLine line : lines) {
                    StockItem item = line.getItem();

                    HistoryEntry entry = new HistoryEntry();
                    entry.setNote(activity.getString(R.string.hesapModeSatis));
                    entry.setType(MovementType.CIKIS);
                    entry.setAmount(line.getQuantity());
                    entry.setDate(new Date());
                    entry.setResultCode(item.getCode());
                    // Each total is set only when both the price and the quantity are known, so
                    // price 2.5 and quantity 4 store a sale total of 10. When either is missing,
                    // that total is left unset.
                    if (item.getPrice() != null && line.getQuantity() != null) {
                        entry.setSaleTotal(item.getPrice() * line.getQuantity());
                    }
                    if (item.getBuyingPrice() != null && line.getQuantity() != null) {
                        entry.setPurchaseTotal(item.getBuyingPrice() * line.getQuantity());
                    }

                    // The movement is stored before the item is updated, and the entry's result
                    // code ties it to this item.
                    repository.addMovement(entry);

                    // Stock drops and total out rises by the same quantity, so stock 10 and total
                    // out 3 become 6 and 7 after selling 4.
                    item.setStock(item.getStock() - line.getQuantity());
                    item.setTotalOut(item.getTotalOut() + line.getQuantity());

                    repository.updateRecord(item);
                }

                ViewUtils.showShortToast(
                        activity,
                        activity.getString(R.string.stoktanDusSuccess));
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }
    /**
     * Builds a receipt workbook from the event's lines and hands it to a share chooser. An empty
     * list only shows a toast and exports nothing.
     */
    @MediatorEventHandler
    public void handle(ReceiptExportEvent event) {
        List<CalcLine> list = event.getLines();
        if(list.isEmpty()) {
            ViewUtils.showLongToast(activity, activity.getString(R.string.fisListeBos));
            return;
        }

        Map<String, String> model = new HashMap<>();

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        String sheetName = activity.getString(R.string.fisBas);
        // The item column label comes from the user's customItem preference, falling back to the
        // default item string.
        String itemText = preferences.getString("customItem", activity.getString(R.string.item));
        String adetText = activity.getString(R.string.fisAdet);
        String birimFiyatText = activity.getString(R.string.fisBirimFiyat);
        String toplamText = activity.getString(R.string.fisToplam);

        // Labels for the sheet and its columns are passed to the export as a key-to-text map.
        model.put("sheetName", sheetName);
        model.put("itemText", itemText);
        model.put("adetText", adetText);
        model.put("birimFiyatText", birimFiyatText);
        model.put("toplamText", toplamText);

        // Generate the Excel workbook file
        File file = ExcelHelper.exportReceiptsWorkbook(list, model);

        // Provide a shareable content URI using FileProvider
        Uri uri = FileProvider.getUriForFile(
                activity,
                activity.getApplicationContext().getPackageName() + ".provider",
                file
        );

        // Prepare share intent
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        // Lets the app picked in the chooser read the content URI without having access to this
        // app's files.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.setType("application/vnd.ms-excel");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        activity.startActivity(Intent.createChooser(shareIntent, activity.getString(R.string.shareFile)));
    }

    /**
     * Turns a scanned barcode into a new calculation line. The work is posted to the UI thread
     * because it shows dialogs and changes the activity's list.
     */
    @MediatorEventHandler
    public void handle(final BarcodeScanEvent event) {
        final Barcode result = event.getResult();

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String code = stripControlChars(result.rawValue);
                StockItem item = repository.findByCode(code);

                if(item == null) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(activity);
                    alert.setTitle(R.string.noRecordFoundTitle);
                    // The message shows the raw value as scanned, before the separators were
                    // stripped.
                    alert.setMessage(activity.getString(R.string.noRecordFoundMessage) + " " + result.rawValue);
                    alert.setNegativeButton(R.string.btnCloseDialog, null);
                    alert.setCancelable(false);
                    alert.create().show();
                    return;
                }

                // The scan counter lives in private APP_USERDATA preferences, separate from the
                // default preferences read during export.
                SharedPreferences preferences = activity.getSharedPreferences("APP_USERDATA", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                int curCount = preferences.getInt("curHesCount", 0);

                // With the flag on, a scan is refused once 30 lines have been counted, so a
                // counter of 30 shows the limit message and adds nothing. With the flag off, the
                // counter is neither checked nor raised.
                if(FeatureFlags.isEnabled() && curCount >= maxHesapCount) {
                    Messages.showMessage(activity, activity.getString(R.string.maxHesCoundReached));
                    return;
                }

                CalcLine line = new CalcLine();
                line.setItem(item);
                activity.addItem(line);

                // The counter is raised only after the line was added. Because commit writes
                // synchronously, the next scan on the UI thread reads the new value.
                if(FeatureFlags.isEnabled()) {
                    editor.putInt("curHesCount", ++curCount);
                    editor.commit();
                }
            }
        });
    }

    @MediatorEventHandler
    public void handle(CalcItemDeleteEvent event) {
        CalcLine line = event.getLine();
        activity.removeItem(line);
    }

    @MediatorEventHandler
    public void handle(CalcItemSelectEvent event) {
        CalcLine line = event.getLine();
        activity.showEditDialog(line);
    }

    /**
     * Verifies that each merged item has enough stock before selling; an empty list shows a toast
     * and stops.
     */
    @MediatorEventHandler
    public void handle(StockCheckEvent event) {
        List<CalcLine> lines = event.getLines();
        if(lines.isEmpty()) {
            ViewUtils.showShortToast(activity, activity.getString(R.string.hesapModeListeBos));
            return;
        }

        Map<String, CalcLine> itemLineMap = aggregateByItem(lines);
        List<CalcLine> insufficientStock = new ArrayList<>();

        for(CalcLine line : itemLineMap.values()) {
            Integer stock = line.getItem().getStock();

            // A merged quantity equal to the stock passes, so 5 against a stock of 5 is accepted,
            // while 6 against 5 is listed as short.
            if(line.getQuantity() <= stock) {
                continue;
            }

            insufficientStock.add(line);
        }

        // Any short item blocks the whole sale. The alert lists each one as "(stock) name" on its
        // own line, and no movement is written.
        if(!insufficientStock.isEmpty()) {
            String stock = "";

            for (CalcLine line : insufficientStock) {
                stock += "(" + line.getItem().getStock() + ") " + line.getItem().getName() + "\n";
            }

            String message = activity.getString(R.string.yetersizStokluUrunler) + "\n" + stock;

            AlertDialog.Builder alert = new AlertDialog.Builder(activity);
            alert.setTitle(activity.getString(R.string.uyari));
            alert.setMessage(message);
            alert.setPositiveButton(R.string.btnCloseDialog, null);
            alert.create().show();
            return;
        }


        // Only the merged lines are passed on, so an item scanned several times produces one
        // movement with the summed quantity.
        showSellConfirmation(itemLineMap.values());

    }
}
