package app.stock.domain.calc;

import app.model.CalcLine;
import java.util.List;
import app.events.event.Event;

/**
 * Asks to write the checkout lines as a receipt.
 */
public class ReceiptExportEvent implements Event {

    private final List<CalcLine> lines;

    public ReceiptExportEvent(List<CalcLine> lines) {
        this.lines = lines;
    }

    public List<CalcLine> getLines() {
        return lines;
    }
}
