// Stand-in for PictureSelector's picker screen (stubs/): asks the device's gallery or camera through Android's own intents, copies what comes back to files, and returns them as LocalMedia; also the full-screen preview.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class PictureSelectorActivity extends Activity {
    static final String CAMERA = "camera", MAX = "max", SAVE_PATH = "save_path", RESULT = "extra_result_media";
    static final String PREVIEW = "preview", POSITION = "position";
    private File cameraFile;

    /** Where picked images are copied when compress is off; emptied by PictureFileUtils. */
    public static File cacheDir(Context context) {
        return new File(context.getCacheDir(), "picture_selector");
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<LocalMedia> preview = (List<LocalMedia>) getIntent().getSerializableExtra(PREVIEW);
        if (preview != null) {
            showPreview(preview, getIntent().getIntExtra(POSITION, 0));
        } else if (savedInstanceState != null) {
            String path = savedInstanceState.getString(CAMERA);
            cameraFile = path == null ? null : new File(path);
        } else if (getIntent().getBooleanExtra(CAMERA, false)) {
            cacheDir(this).mkdirs();
            cameraFile = new File(cacheDir(this), "camera_" + System.currentTimeMillis() + ".jpg");
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    .putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile)), 1);
        } else {
            // Opens the system's own document picker, limited to images, instead of
            // PictureSelector's in-app album grid, so there is no video or audio choice here.
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
            if (getIntent().getIntExtra(MAX, 1) > 1) pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            startActivityForResult(pick, 1);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (cameraFile != null) outState.putString(CAMERA, cameraFile.getPath());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        List<Uri> uris = new ArrayList<>();
        if (resultCode == RESULT_OK && cameraFile != null) {
            uris.add(Uri.fromFile(cameraFile));
        } else if (resultCode == RESULT_OK && data != null && data.getClipData() != null) {
            ClipData clip = data.getClipData();
            for (int i = 0; i < clip.getItemCount(); i++) uris.add(clip.getItemAt(i).getUri());
        } else if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            uris.add(data.getData());
        }
        String savePath = getIntent().getStringExtra(SAVE_PATH);
        File dir = savePath != null ? new File(savePath) : cacheDir(this);
        ArrayList<LocalMedia> result = new ArrayList<>();
        try {
            dir.mkdirs();
            for (Uri uri : uris.subList(0, Math.min(uris.size(), getIntent().getIntExtra(MAX, 1)))) {
                File file = new File(dir, "IMG_" + System.nanoTime() + ".jpg");
                copy(uri, file);
                // Every result is copied to a .jpg name and tagged image/jpeg whatever the source
                // format was, whereas PictureSelector records each item's real mime type.
                LocalMedia media = new LocalMedia(file.getPath(), 0, PictureMimeType.ofImage(), "image/jpeg");
                // Nothing is compressed here: a copy into the given save path is only marked as
                // compressed, while PictureSelector actually compresses the image when compression
                // is on.
                media.setCompressed(savePath != null);
                media.setCompressPath(savePath != null ? file.getPath() : null);
                result.add(media);
            }
        } catch (IOException e) {
            result.clear();
        }
        if (result.isEmpty()) setResult(RESULT_CANCELED);
        else setResult(RESULT_OK, new Intent().putExtra(RESULT, result));
        finish();
    }

    private void copy(Uri uri, File file) throws IOException {
        try (InputStream in = "file".equals(uri.getScheme()) ? new FileInputStream(uri.getPath()) : getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        }
    }

    private void showPreview(List<LocalMedia> medias, int position) {
        ViewPager pager = new ViewPager(this);
        pager.setBackgroundColor(0xff000000);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return medias.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int i) {
                ImageView image = new ImageView(PictureSelectorActivity.this);
                Glide.with(PictureSelectorActivity.this).load(medias.get(i).getPath()).into(image);
                image.setOnClickListener(v -> finish());
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int i, Object object) {
                container.removeView((View) object);
            }
        });
        setContentView(pager);
        pager.setCurrentItem(position);
    }
}
