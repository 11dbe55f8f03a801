// Stand-in for Fresco (a native renderer, not run here): initialize only records the context;
// SimpleDraweeView loads its images itself.
package com.facebook.drawee.backends.pipeline;

import android.content.Context;

public final class Fresco {
    private static Context context;

    private Fresco() {
    }

    public static void initialize(Context context) {
        Fresco.context = context.getApplicationContext();
    }
}
