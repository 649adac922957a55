/*
 * Stand-in for the mobile barcode detection API: one detected barcode (Barcode), holding the
 * decoded text as its raw value (c) and display value (d_3).
 */
package b.b.b.a.k.c;

public class a_2 {

    /** The raw value: the decoded text, control characters included. */
    public String c;
    /** The display value: the same text, as shown to the user. */
    public String d_3;

    public a_2(String rawValue, String displayValue) {
        this.c = rawValue;
        this.d_3 = displayValue;
    }
}
