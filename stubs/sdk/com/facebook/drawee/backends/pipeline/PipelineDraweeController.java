// Stand-in for Fresco (com.facebook.*; the real one needs Android-only native libraries): a controller names the
// image request a SimpleDraweeView shows; SimpleDraweeView.setController loads that image into the view.
package com.facebook.drawee.backends.pipeline;

import com.facebook.imagepipeline.request.ImageRequest;

public class PipelineDraweeController {

    private ImageRequest imageRequest;

    PipelineDraweeController(ImageRequest imageRequest) {
        this.imageRequest = imageRequest;
    }

    void setImageRequest(ImageRequest imageRequest) {
        this.imageRequest = imageRequest;
    }

    public ImageRequest getImageRequest() {
        return imageRequest;
    }
}
