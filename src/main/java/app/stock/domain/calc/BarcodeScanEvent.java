/*
 * Immutable event that wraps a vision Barcode from the checkout scanner; the reference is set once
 * and never replaced.
 */
package app.stock.domain.calc;

import com.google.android.gms.vision.barcode.Barcode;
import app.events.event.Event;

/**
 * A barcode detected by the checkout screen.
 */
public class BarcodeScanEvent implements Event {

    private final Barcode result;

    public BarcodeScanEvent(Barcode result) {
        this.result = result;
    }

    public Barcode getResult() {
        return result;
    }
}
