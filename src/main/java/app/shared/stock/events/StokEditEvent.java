/*
 * Immutable event that carries the StockItem to edit; the reference is fixed at construction.
 */
package app.shared.stock.events;

import app.model.StockItem;
import app.events.event.Event;

/**
 * Asks to edit an item's details.
 */
public class StokEditEvent implements Event {

    private final StockItem item;

    public StokEditEvent(StockItem item) {
        this.item = item;
    }

    public StockItem getItem() {
        return item;
    }
}
