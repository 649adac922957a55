package app.model;

/**
 * One checkout line: an item and how many of it; a scan adds one unit.
 */
public class CalcLine {

    private StockItem item;

    private Integer quantity = 1;

    public StockItem getItem() {
        return item;
    }

    public void setItem(StockItem item) {
        this.item = item;
    }

    public Integer getQuantity() {
        return quantity;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }
}
