// Stand-in for PictureSelector's LocalMedia (stubs/): one picked or previewed image file; only the members the app calls.
package com.luck.picture.lib.entity;

import java.io.Serializable;

public class LocalMedia implements Serializable {
    private final String path;
    private String compressPath;
    private boolean compressed;

    /** Only images are handled, so duration, mimeType and pictureType are not kept. */
    public LocalMedia(String path, long duration, int mimeType, String pictureType) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public String getCompressPath() {
        return compressPath;
    }

    public void setCompressPath(String compressPath) {
        this.compressPath = compressPath;
    }

    public boolean isCompressed() {
        return compressed;
    }

    public void setCompressed(boolean compressed) {
        this.compressed = compressed;
    }

    /** Cropping is not done here, so there is never a cut file. */
    public boolean isCut() {
        return false;
    }

    /**
     * Always null in this stub; the library's LocalMedia returns the stored cut path.
     */
    public String getCutPath() {
        return null;
    }
}
