// Stand-in for the image picker's pending request: its context, result callback (cleared once used) and options.
package com.imagepicker;

import android.content.Context;
import com.facebook.react.bridge.ReadableMap;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class b_2 {
    public Context b;
    public Function1<Object, Unit> c;
    public ReadableMap d;

    public b_2(Context b, Function1<Object, Unit> c, ReadableMap d) {
        this.b = b;
        this.c = c;
        this.d = d;
    }
}
