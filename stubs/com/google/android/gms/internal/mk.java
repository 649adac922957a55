// Stand-in for the Play services internal ad web view that sends messages to oo0: oo0 calls none of its members.
package com.google.android.gms.internal;

public class mk {
}
