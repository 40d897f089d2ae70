// Stand-in for PictureSelector (stubs/): starts image picking, taking or preview from an Activity or Fragment and reads the picked list back; only the members the app calls.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

public final class PictureSelector {
    private final Activity activity;
    private final Fragment fragment;

    private PictureSelector(Activity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity, null);
    }

    public static PictureSelector create(Fragment fragment) {
        return new PictureSelector(fragment.requireActivity(), fragment);
    }

    /**
     * mimeType is ignored here; PictureSelector limits the picker to images, videos or audio by
     * it.
     */
    public PictureSelectionModel openGallery(int mimeType) {
        return new PictureSelectionModel(this, false);
    }

    public PictureSelectionModel openCamera(int mimeType) {
        return new PictureSelectionModel(this, true);
    }

    /** Shows the images full screen, starting at position; a tap closes the preview. */
    public void externalPicturePreview(int position, List<LocalMedia> medias) {
        activity.startActivity(new Intent(activity, PictureSelectorActivity.class)
                .putExtra(PictureSelectorActivity.PREVIEW, new ArrayList<>(medias))
                .putExtra(PictureSelectorActivity.POSITION, position));
    }

    /** The picked images of a result Intent; empty when there are none. */
    @SuppressWarnings("unchecked")
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        Object list = data == null ? null : data.getSerializableExtra(PictureSelectorActivity.RESULT);
        return list == null ? new ArrayList<LocalMedia>() : (List<LocalMedia>) list;
    }

    void startForResult(Intent intent, int requestCode) {
        intent.setClass(activity, PictureSelectorActivity.class);
        if (fragment != null) fragment.startActivityForResult(intent, requestCode);
        else activity.startActivityForResult(intent, requestCode);
    }
}
