package app.stock.domain.calc;

import app.events.event.Event;

import java.util.Date;

/**
 * Asks for the sales report of a date range, or of all periods.
 */
public class ReportRangeEvent implements Event {

    private Date start;

    private Date end;

    private boolean allPeriods;

    public ReportRangeEvent(Date start, Date end) {
        this.start = start;
        this.end = end;
    }

    public ReportRangeEvent(boolean allPeriods) {
        this.allPeriods = allPeriods;
    }

    public Date getStart() {
        return start;
    }

    public Date getEnd() {
        return end;
    }

    public boolean isAllPeriods() {
        return allPeriods;
    }
}
