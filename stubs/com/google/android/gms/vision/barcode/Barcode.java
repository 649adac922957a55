/*
 * Stand-in for the mobile barcode detection API: one detected barcode, holding the decoded text as
 * its raw value and display value.
 */
package com.google.android.gms.vision.barcode;

public class Barcode {

    /** The raw value: the decoded text, control characters included. */
    public String rawValue;
    /** The display value: the same text, as shown to the user. */
    public String displayValue;

    public Barcode(String rawValue, String displayValue) {
        this.rawValue = rawValue;
        this.displayValue = displayValue;
    }
}
