package app.shared.stock.events;

import app.model.StockItem;
import app.events.event.Event;

/**
 * Asks to record a stock exit for an item.
 */
public class StokExitEvent implements Event {

    private final StockItem item;

    public StokExitEvent(StockItem item) {
        this.item = item;
    }

    public StockItem getItem() {
        return item;
    }
}
