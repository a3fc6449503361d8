// Stand-in for Fresco (com.facebook.*; the real one needs Android-only native libraries): builds the controller for
// an image request, reusing the view's old controller object when one is given.
package com.facebook.drawee.backends.pipeline;

import com.facebook.imagepipeline.request.ImageRequest;

public class PipelineDraweeControllerBuilder {

    private ImageRequest imageRequest;
    private PipelineDraweeController oldController;

    PipelineDraweeControllerBuilder() {
    }

    public PipelineDraweeControllerBuilder setImageRequest(ImageRequest imageRequest) {
        this.imageRequest = imageRequest;
        return this;
    }

    public PipelineDraweeControllerBuilder setOldController(PipelineDraweeController oldController) {
        this.oldController = oldController;
        return this;
    }

    public PipelineDraweeController build() {
        if (oldController != null) {
            oldController.setImageRequest(imageRequest);
            return oldController;
        }
        return new PipelineDraweeController(imageRequest);
    }
}
