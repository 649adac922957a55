/*
 * Mutable bean for one stock movement with no logic of its own: each field has a plain getter and
 * setter, and nothing is validated. Amount and the two totals start at 0 rather than null, so a
 * fresh entry reads as zero until they are set. Id, code, type, note and date start as null. The
 * type is a MovementType value.
 */
package app.model;

import java.util.Date;

/**
 * A stock movement (a row of the hareket table), linked to its item by code. The purchase total is
 * stored in the column toplamalis and the sale total in toplamsatis.
 */
public class HistoryEntry {

    /**
     * Null on a new entry until setId is called.
     */
    private Long id;

    private String resultCode;

    private MovementType type;

    private Integer amount = 0;

    private String note;

    private Date date;

    private Integer purchaseTotal = 0;

    private Integer saleTotal = 0;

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

    public MovementType getType() {
        return type;
    }

    public void setType(MovementType type) {
        this.type = type;
    }

    public Integer getAmount() {
        return amount;
    }

    public void setAmount(Integer amount) {
        this.amount = amount;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Integer getPurchaseTotal() {
        return purchaseTotal;
    }

    public void setPurchaseTotal(Integer purchaseTotal) {
        this.purchaseTotal = purchaseTotal;
    }

    public Integer getSaleTotal() {
        return saleTotal;
    }

    public void setSaleTotal(Integer saleTotal) {
        this.saleTotal = saleTotal;
    }
}
