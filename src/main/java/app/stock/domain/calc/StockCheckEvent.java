package app.stock.domain.calc;

import app.model.CalcLine;
import java.util.List;
import app.events.event.Event;

/**
 * Asks to deduct the checkout lines from stock.
 */
public class StockCheckEvent implements Event {

    private final List<CalcLine> lines;

    public StockCheckEvent(List<CalcLine> lines) {
        this.lines = lines;
    }

    public List<CalcLine> getLines() {
        return lines;
    }
}
