// Stand-in for Fresco's image pipeline (com.facebook.*; the real one needs Android-only native libraries): an image
// request names the source URI of the image, made by ImageRequestBuilder.
package com.facebook.imagepipeline.request;

import android.net.Uri;

public class ImageRequest {

    private final Uri sourceUri;

    ImageRequest(Uri sourceUri) {
        this.sourceUri = sourceUri;
    }

    public Uri getSourceUri() {
        return sourceUri;
    }
}
