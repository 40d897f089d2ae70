// Stand-in for PictureSelector's PictureMimeType (stubs/): media kind values; only the members the app calls.
package com.luck.picture.lib.config;

public final class PictureMimeType {
    public static int ofImage() {
        return 1;
    }
}
