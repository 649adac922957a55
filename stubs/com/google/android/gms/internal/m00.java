// Stand-in for the Play services internal measurement service interface that o00 implements: no member is called through it.
package com.google.android.gms.internal;

import android.os.IInterface;

public interface m00 extends IInterface {
}
