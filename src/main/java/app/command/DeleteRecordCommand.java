/*
 * Immutable event that carries the StockItem to delete; the constructor stores it without checking
 * for null.
 */
package app.command;

import app.model.StockItem;
import app.events.event.Event;

/**
 * Asks to delete a record.
 */
public class DeleteRecordCommand implements Event {

    private final StockItem item;

    public DeleteRecordCommand(StockItem item) {
        this.item = item;
    }

    public StockItem getItem() {
        return item;
    }
}
