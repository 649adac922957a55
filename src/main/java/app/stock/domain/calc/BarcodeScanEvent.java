package app.stock.domain.calc;

import b.b.b.a.k.c.a_2;
import app.events.event.Event;

/**
 * A barcode detected by the checkout screen.
 */
public class BarcodeScanEvent implements Event {

    private final b.b.b.a.k.c.a_2 result;

    public BarcodeScanEvent(b.b.b.a.k.c.a_2 result) {
        this.result = result;
    }

    public b.b.b.a.k.c.a_2 getResult() {
        return result;
    }
}
