package app.model;

import android.graphics.Bitmap;

import java.math.BigDecimal;

/**
 * A stored record (a row of the results table); its id is the record id. Prices are kept in
 * hundredths, and several names of the callers reach the same field.
 */
public class StockItem extends RecordRef {

    private String code;

    private String note;

    private String note2;

    private Integer price = 0;

    private Integer alis = 0;

    private Integer stok = 0;

    private Integer topGiris = 0;

    private Integer topCikis = 0;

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

    public String getLabel() {
        return code;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getName() {
        return note;
    }

    public void setName(String name) {
        this.note = name;
    }

    public String getValue() {
        return note;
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

    public void setSellingPrice(Integer price) {
        this.price = price;
    }

    public void setSalePrice(Integer price) {
        this.price = price;
    }

    /** The sale price in currency units, as the export writes it. */
    public String getSalePriceText() {
        return toText(price);
    }

    public Integer getAlis() {
        return alis;
    }

    public void setAlis(Integer alis) {
        this.alis = alis;
    }

    public void setBuyingPrice(Integer alis) {
        this.alis = alis;
    }

    public void setPurchasePrice(Integer alis) {
        this.alis = alis;
    }

    public Integer getCost() {
        return alis;
    }

    /** The buying price in currency units, as the export writes it. */
    public String getPurchasePriceText() {
        return toText(alis);
    }

    public Integer getStok() {
        return stok;
    }

    public void setStok(Integer stok) {
        this.stok = stok;
    }

    public Integer getStock() {
        return stok;
    }

    public void setStock(Integer stok) {
        this.stok = stok;
    }

    public Integer getQuantity() {
        return stok;
    }

    public void setQuantity(Integer stok) {
        this.stok = stok;
    }

    public Integer getTopGiris() {
        return topGiris;
    }

    public void setTopGiris(Integer topGiris) {
        this.topGiris = topGiris;
    }

    public Integer getTotalIn() {
        return topGiris;
    }

    public void setTotalIn(Integer topGiris) {
        this.topGiris = topGiris;
    }

    public Integer getTotalInput() {
        return topGiris;
    }

    public Integer getReserved() {
        return topGiris;
    }

    public void setReserved(Integer topGiris) {
        this.topGiris = topGiris;
    }

    public Integer getTopCikis() {
        return topCikis;
    }

    public void setTopCikis(Integer topCikis) {
        this.topCikis = topCikis;
    }

    public Integer getTotalOut() {
        return topCikis;
    }

    public void setTotalOut(Integer topCikis) {
        this.topCikis = topCikis;
    }

    public Integer getTotalOutput() {
        return topCikis;
    }

    public Integer getSold() {
        return topCikis;
    }

    public void setSold(Integer topCikis) {
        this.topCikis = topCikis;
    }

    public Bitmap getImage() {
        return image;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    private static String toText(Integer hundredths) {
        return new BigDecimal(hundredths == null ? 0 : hundredths).divide(new BigDecimal(100)).toString();
    }
}
