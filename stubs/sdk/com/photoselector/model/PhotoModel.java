// Replacement for the photoselector library (com.photoselector.model): one picked image, handed back by
// PhotoSelectorActivity in the Serializable extra "photos"; getOriginalPath() is its file path.
package com.photoselector.model;

import java.io.Serializable;

public class PhotoModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String originalPath;

    public PhotoModel(String originalPath) {
        this.originalPath = originalPath;
    }

    public String getOriginalPath() {
        return originalPath;
    }
}
