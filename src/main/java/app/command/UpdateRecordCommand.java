package app.command;

import app.model.StockItem;
import app.events.event.Event;

/**
 * Asks to store the changes of a record.
 */
public class UpdateRecordCommand implements Event {

    private final StockItem item;

    public UpdateRecordCommand(StockItem item) {
        this.item = item;
    }

    public StockItem getItem() {
        return item;
    }
}
