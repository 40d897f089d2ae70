// Stand-in for PictureSelector's PictureFileUtils (stubs/): cleans the picker's cache folder; only the members the app calls.
package com.luck.picture.lib.tools;

import android.content.Context;

import com.luck.picture.lib.PictureSelectorActivity;

import java.io.File;

public final class PictureFileUtils {
    /** Deletes the image copies the picker left in the app's cache folder. */
    public static void deleteCacheDirFile(Context context) {
        File[] files = PictureSelectorActivity.cacheDir(context).listFiles();
        if (files != null) for (File f : files) f.delete();
    }
}
