package app.model;

import java.util.Date;

/**
 * A stock movement (a row of the hareket table), linked to its item by code. The field sales is
 * stored in the column named for sales (toplamalis), which holds the purchase total, and
 * purchases in toplamsatis, which holds the sales total; the alias setters name what they carry.
 */
public class HistoryEntry {

    private Long id;

    private String resultCode;

    private MovementType type;

    private Integer amount = 0;

    private String note;

    private Date date;

    private Integer sales = 0;

    private Integer purchases = 0;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public void setCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public MovementType getType() {
        return type;
    }

    public void setType(MovementType type) {
        this.type = type;
    }

    public void setMovementType(MovementType type) {
        this.type = type;
    }

    public Integer getAmount() {
        return amount;
    }

    public void setAmount(Integer amount) {
        this.amount = amount;
    }

    public Integer getQuantity() {
        return amount;
    }

    public void setQuantity(Integer amount) {
        this.amount = amount;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getDescription() {
        return note;
    }

    public void setDescription(String note) {
        this.note = note;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Integer getSales() {
        return sales;
    }

    public void setSales(Integer sales) {
        this.sales = sales;
    }

    public void setTotalPurchase(Integer purchaseTotal) {
        this.sales = purchaseTotal;
    }

    public void setTotalCost(Integer purchaseTotal) {
        this.sales = purchaseTotal;
    }

    public Integer getPurchases() {
        return purchases;
    }

    public void setPurchases(Integer purchases) {
        this.purchases = purchases;
    }

    public void setTotalSale(Integer saleTotal) {
        this.purchases = saleTotal;
    }

    public void setTotalPrice(Integer saleTotal) {
        this.purchases = saleTotal;
    }
}
