/*
 * Click listener that confirms the wrapped JsResult, whichever dialog button index is clicked.
 */
package com.google.android.gms.internal;

import android.content.DialogInterface;
import android.webkit.JsResult;

final class ll implements DialogInterface.OnClickListener {
    private JsResult b;

    ll(JsResult jsResult) {
        this.b = jsResult;
    }

    public final void onClick(DialogInterface dialogInterface, int n) {
        b.confirm();
    }
}
