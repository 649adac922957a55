/*
 * Immutable event that wraps a vision Barcode; the reference is set once in the constructor and
 * never replaced.
 */
package app.command;

import com.google.android.gms.vision.barcode.Barcode;
import app.events.event.Event;

/**
 * A barcode detected by the scan screen.
 */
public class ItemScannedCommand implements Event {

    private final Barcode scanned;

    public ItemScannedCommand(Barcode scanned) {
        this.scanned = scanned;
    }

    public Barcode getScanned() {
        return scanned;
    }
}
