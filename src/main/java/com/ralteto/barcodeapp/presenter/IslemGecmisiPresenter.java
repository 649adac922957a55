/*
 * Handles a request to cancel a history movement with a dialog offering two choices: revert the
 * movement's effect on the item and then delete it, or only delete it. Either path deletes through
 * the repository, shows a toast and reloads the activity's history. Any exception is instead shown
 * as a toast carrying the entry id.
 */
package com.ralteto.barcodeapp.presenter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.RadioButton;

import app.stock.domain.calc.HistoryCancelEvent;
import app.db.ResultStore;
import app.events.MediatorSubscriber;
import app.model.HistoryEntry;
import app.model.MovementType;
import app.model.StockItem;
import app.util.ViewUtils;

import com.ralteto.barcodeapp.view.IslemGecmisiActivity;
import com.ralteto.barcodeapppro.R;
import com.ralteto.core.mvp.annotation.MediatorEventHandler;

public class IslemGecmisiPresenter implements MediatorSubscriber {
    private ResultStore repository;
    private IslemGecmisiActivity activity;

    /**
     * Undoes the movement on the item: an incoming entry lowers stock and total in, any other type
     * raises stock and lowers total out, then the entry is deleted and the item saved.
     */
    private void revertAndDelete(HistoryEntry entry) {
        try {
            // The item is looked up by the code the activity holds, not by the entry's own code,
            // so both must refer to the same item.
            String itemCode = activity.getItemCode();
            StockItem item = repository.findByCode(itemCode);
            Integer quantity = entry.getAmount();

            // Reverting an incoming entry of 5 on stock 12 and total in 20 leaves 7 and 15.
            // Reverting an outgoing entry of 3 on stock 7 and total out 9 leaves 10 and 6.
            if (entry.getType().equals(MovementType.GIRIS)) {
                item.setStock(item.getStock() - quantity);
                item.setTotalIn(item.getTotalIn() - quantity);
            } else {
                item.setStock(item.getStock() + quantity);
                item.setTotalOut(item.getTotalOut() - quantity);
            }

            // Delete movement, then update stock.
            repository.deleteMovement(entry);
            repository.updateRecord(item);

            ViewUtils.showLongToast(activity, activity.getString(R.string.deleteSuccessMessage));
            activity.reloadHistory();
        } catch (Exception e) {
            ViewUtils.showLongToast(activity, "Error: " + e + " id:" + entry.getId());
            e.printStackTrace();
        }
    }

    /**
     * Removes the movement record without touching the item's stock, total in or total out.
     */
    private void deleteOnly(HistoryEntry entry) {
        try {
            repository.deleteMovement(entry);

            ViewUtils.showLongToast(activity, activity.getString(R.string.deleteSuccessMessage));
            activity.reloadHistory();
        } catch (Exception e) {
            ViewUtils.showLongToast(activity, "Error: " + e + " id:" + entry.getId());
            e.printStackTrace();
        }
    }

    public IslemGecmisiPresenter(IslemGecmisiActivity activity) {
        this.activity = activity;
    }

    public void setRepository(ResultStore repository) {
        this.repository = repository;
    }

    @MediatorEventHandler
    public void handle(HistoryCancelEvent event) {
        final HistoryEntry entry = event.getEntry();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View view = activity.getLayoutInflater().inflate(R.layout.islem_gecmisi_sil, null);
        builder.setView(view);
        builder.setCancelable(false);
        builder.setTitle(activity.getString(R.string.uyari));
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.hareketSil, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The radio state is read when the button is pressed, so the user's last choice
                // decides between the two paths.
                AlertDialog dlg = (AlertDialog)dialog;
                RadioButton revertButton = dlg.findViewById(R.id.radio_geriAl);
                boolean revertAndDelete =  revertButton.isChecked();

                if(!revertAndDelete) {
                    deleteOnly(entry);
                } else {
                    revertAndDelete(entry);
                }
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
        // Views of the inflated layout are reachable through the dialog only after show, so the
        // revert option is preselected here, making revert-and-delete the default.
        RadioButton revertButton = dialog.findViewById(R.id.radio_geriAl);
        revertButton.setChecked(true);
    }
}
