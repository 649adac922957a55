/*
 * Immutable event that carries the StockItem to store; the constructor stores it without checking
 * for null.
 */
package app.command;

import app.model.StockItem;
import app.events.event.Event;

/**
 * Asks to store a new record.
 */
public class SaveRecordCommand implements Event {

    private final StockItem item;

    public SaveRecordCommand(StockItem item) {
        this.item = item;
    }

    public StockItem getItem() {
        return item;
    }
}
