package app.command;

import b.b.b.a.k.c.a_2;
import app.events.event.Event;

/**
 * A barcode detected by the scan screen.
 */
public class ItemScannedCommand implements Event {

    private final b.b.b.a.k.c.a_2 scanned;

    public ItemScannedCommand(b.b.b.a.k.c.a_2 scanned) {
        this.scanned = scanned;
    }

    public b.b.b.a.k.c.a_2 getScanned() {
        return scanned;
    }
}
