// Stand-in for XPopup's XPopupImageLoader (stubs/): how XPopup loads an image and gets its file; only the members the app calls.
package com.lxj.xpopup.interfaces;

import android.content.Context;
import android.widget.ImageView;

import java.io.File;

public interface XPopupImageLoader {
    void loadImage(int position, Object uri, ImageView imageView);

    /** Called off the main thread; may block. */
    File getImageFile(Context context, Object uri);
}
