// Stand-in for the Play services internal owner that oo0 answers for: only the id field b that oo0 reads.
package com.google.android.gms.internal;

public class jo0 {
    final String b;

    public jo0(String id) {
        this.b = id;
    }
}
