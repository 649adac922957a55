/*
 * Immutable event that holds the CalcLine to remove; it keeps the same object reference that was
 * passed in.
 */
package app.stock.domain.calc;

import app.model.CalcLine;
import app.events.event.Event;

/**
 * Asks to remove a checkout line.
 */
public class CalcItemDeleteEvent implements Event {

    private final CalcLine line;

    public CalcItemDeleteEvent(CalcLine line) {
        this.line = line;
    }

    public CalcLine getLine() {
        return line;
    }
}
