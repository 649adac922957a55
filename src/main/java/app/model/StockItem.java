/*
 * Mutable bean for one stored record. Every field has a plain accessor except the id: getId and
 * setId keep no field of their own and pass through to the record id inherited from RecordRef, so
 * both names always read the same value. The three counts and both prices start at 0, and code,
 * name, note2 and image start as null. Prices are integers in hundredths, turned into currency
 * text only for export.
 */
package app.model;

import android.graphics.Bitmap;

import java.math.BigDecimal;

/**
 * A stored record (a row of the results table); its id is the record id. Prices are kept in
 * hundredths.
 */
public class StockItem extends RecordRef {

    private String code;

    private String name;

    private String note2;

    private Integer price = 0;

    private Integer buyingPrice = 0;

    private Integer stock = 0;

    private Integer totalIn = 0;

    private Integer totalOut = 0;

    /**
     * The bitmap is held in memory on the record itself, not as a reference to stored bytes.
     */
    private Bitmap image;

    public Long getId() {
        return getRecordId();
    }

    public void setId(Long id) {
        setRecordId(id);
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNote2() {
        return note2;
    }

    public void setNote2(String note2) {
        this.note2 = note2;
    }

    public Integer getPrice() {
        return price;
    }

    public void setPrice(Integer price) {
        this.price = price;
    }

    /** The sale price in currency units, as the export writes it. */
    public String getPriceText() {
        return toText(price);
    }

    public Integer getBuyingPrice() {
        return buyingPrice;
    }

    public void setBuyingPrice(Integer buyingPrice) {
        this.buyingPrice = buyingPrice;
    }

    /** The buying price in currency units, as the export writes it. */
    public String getBuyingPriceText() {
        return toText(buyingPrice);
    }

    public Integer getStock() {
        return stock;
    }

    public void setStock(Integer stock) {
        this.stock = stock;
    }

    public Integer getTotalIn() {
        return totalIn;
    }

    public void setTotalIn(Integer totalIn) {
        this.totalIn = totalIn;
    }

    public Integer getTotalOut() {
        return totalOut;
    }

    public void setTotalOut(Integer totalOut) {
        this.totalOut = totalOut;
    }

    public Bitmap getImage() {
        return image;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    private static String toText(Integer hundredths) {
        // Null counts as 0. Dividing by 100 always terminates, so divide without a scale never
        // throws, and it keeps only the scale needed. For example, 1250 gives "12.5", 1200 gives
        // "12", and 5 gives "0.05".
        return new BigDecimal(hundredths == null ? 0 : hundredths).divide(new BigDecimal(100)).toString();
    }
}
