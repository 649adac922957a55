package app.model;

import java.math.BigDecimal;

/**
 * Sales and purchase sums of a period, in currency units.
 */
public class Totals {

    private BigDecimal sales;

    private BigDecimal purchases;

    public void setSales(BigDecimal sales) {
        this.sales = sales;
    }

    public void setPurchases(BigDecimal purchases) {
        this.purchases = purchases;
    }

    public BigDecimal getTotalSales() {
        return sales;
    }

    public BigDecimal getTotalPurchase() {
        return purchases;
    }
}
