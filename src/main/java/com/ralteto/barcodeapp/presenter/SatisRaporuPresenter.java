/*
 * Answers a report range event by loading sales totals from the repository, either for all periods
 * or between the event's start and end dates. The result is passed to the activity for display.
 */
package com.ralteto.barcodeapp.presenter;

import app.stock.domain.calc.ReportRangeEvent;
import app.db.ResultStore;
import app.events.MediatorSubscriber;
import app.model.Totals;

import com.ralteto.barcodeapp.view.SatisRaporuActivity;
import com.ralteto.core.mvp.annotation.MediatorEventHandler;

import java.util.Date;

public class SatisRaporuPresenter implements MediatorSubscriber {
    private ResultStore repository;
    private SatisRaporuActivity activity;

    public SatisRaporuPresenter(SatisRaporuActivity activity) {
        this.activity = activity;
    }

    public void setRepository(ResultStore repository) {
        this.repository = repository;
    }

    @MediatorEventHandler
    public void handle(ReportRangeEvent event) {
        Date start = event.getStart();
        Date end = event.getEnd();

        Totals totals;

        // In the all-periods case the start and end dates are read but not used.
        if(event.isAllPeriods()) {
            totals = repository.getTotals();
        } else {
            totals = repository.getTotalsBetween(start, end);
        }

        activity.showTotals(totals);
    }
}
