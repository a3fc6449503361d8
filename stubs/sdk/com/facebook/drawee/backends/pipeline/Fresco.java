// Stand-in for Fresco (com.facebook.*; the real one stores images through Android-only native libraries that the
// JVM can't load): images are loaded by the xUtils BitmapUtils replacement (see SimpleDraweeView), which needs no
// set-up, so initialize has nothing to do; newDraweeControllerBuilder starts a controller for SimpleDraweeView.
package com.facebook.drawee.backends.pipeline;

import android.content.Context;

public class Fresco {

    private Fresco() {
    }

    /**
     * Empty here. The real Fresco.initialize must run before drawee views are used.
     */
    public static void initialize(Context context) {
    }

    public static PipelineDraweeControllerBuilder newDraweeControllerBuilder() {
        return new PipelineDraweeControllerBuilder();
    }
}
