// Stand-in for XPopup's XPopupUtils (stubs/): saving an image to the album; only the members the app calls.
package com.lxj.xpopup.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.lxj.xpopup.interfaces.XPopupImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class XPopupUtils {

    /** On a worker thread: gets the image file from the loader, copies it into Pictures/ and tells the media scanner; toasts the outcome. */
    public static void saveBmpToAlbum(final Context context, final XPopupImageLoader loader, final Object uri) {
        final Context app = context.getApplicationContext();
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = false;
                try {
                    File source = loader.getImageFile(app, uri);
                    if (source != null) {
                        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                        dir.mkdirs();
                        File dest = new File(dir, System.currentTimeMillis() + ".jpg");
                        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(dest)) {
                            byte[] buf = new byte[8192];
                            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                        }
                        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(dest)));
                        ok = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final boolean saved = ok;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(app, saved ? "已保存到相册" : "保存失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }).start();
    }
}
