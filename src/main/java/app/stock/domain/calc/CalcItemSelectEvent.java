/*
 * Immutable event that holds the tapped CalcLine; it keeps the same object reference that was
 * passed in.
 */
package app.stock.domain.calc;

import app.model.CalcLine;
import app.events.event.Event;

/**
 * A tapped checkout line.
 */
public class CalcItemSelectEvent implements Event {

    private final CalcLine line;

    public CalcItemSelectEvent(CalcLine line) {
        this.line = line;
    }

    public CalcLine getLine() {
        return line;
    }
}
