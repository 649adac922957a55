package app.shared.stock.events;

import app.model.StockItem;
import app.events.event.Event;

/**
 * Asks to record a stock entry for an item.
 */
public class StokEntryEvent implements Event {

    private final StockItem item;

    public StokEntryEvent(StockItem item) {
        this.item = item;
    }

    public StockItem getItem() {
        return item;
    }
}
