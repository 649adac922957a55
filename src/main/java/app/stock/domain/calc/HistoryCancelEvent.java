/*
 * Immutable event that holds the HistoryEntry whose movement should be cancelled; the reference is
 * fixed at construction.
 */
package app.stock.domain.calc;

import app.model.HistoryEntry;
import app.events.event.Event;

/**
 * Asks to cancel a stock movement.
 */
public class HistoryCancelEvent implements Event {

    private final HistoryEntry entry;

    public HistoryCancelEvent(HistoryEntry entry) {
        this.entry = entry;
    }

    public HistoryEntry getEntry() {
        return entry;
    }
}
