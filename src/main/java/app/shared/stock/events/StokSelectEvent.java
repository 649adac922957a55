package app.shared.stock.events;

import app.model.RecordRef;
import app.events.event.Event;

/**
 * A record chosen in the stock list.
 */
public class StokSelectEvent implements Event {

    private final RecordRef record;

    public StokSelectEvent(RecordRef record) {
        this.record = record;
    }

    public RecordRef getRecord() {
        return record;
    }
}
