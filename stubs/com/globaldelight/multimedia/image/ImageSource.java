// Stand-in for the maker's media library (com.globaldelight.multimedia.image.ImageSource).
package com.globaldelight.multimedia.image;

/** Stand-in: an overlay image whose pixels the renderer uploads again when it is marked updated. */
public class ImageSource {
    private boolean updated = true;

    public boolean isUpdated() {
        return updated;
    }

    public void setUpdated(boolean updated) {
        this.updated = updated;
    }
}
