// Stand-in for the banner library's ImageLoaderInterface (stubs/): makes and fills the view of one banner page; only the members the app calls.
package com.youth.banner.loader;

import android.content.Context;
import android.view.View;

public interface ImageLoaderInterface<T extends View> {
    void displayImage(Context context, Object path, T imageView);

    T createImageView(Context context);
}
