package app.command;

import app.model.StockItem;
import app.events.event.Event;

/**
 * Asks to open the edit dialog of a record.
 */
public class ShowEditDialogCommand implements Event {

    private final StockItem item;

    public ShowEditDialogCommand(StockItem item) {
        this.item = item;
    }

    public StockItem getItem() {
        return item;
    }
}
