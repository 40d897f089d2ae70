// Stand-in for PictureSelector's PictureSelectionModel (stubs/): the chained picking options; only the members the app calls (crop, preview and display options are accepted and not used).
package com.luck.picture.lib;

import android.content.Intent;

public class PictureSelectionModel {
    private final PictureSelector selector;
    private final boolean camera;
    private int maxSelectNum = 9;
    private boolean compress;
    private String compressSavePath;

    PictureSelectionModel(PictureSelector selector, boolean camera) {
        this.selector = selector;
        this.camera = camera;
    }

    public PictureSelectionModel maxSelectNum(int max) {
        maxSelectNum = max;
        return this;
    }

    /** With compress on, the picked files are written to compressSavePath and marked compressed. */
    public PictureSelectionModel compress(boolean compress) {
        this.compress = compress;
        return this;
    }

    public PictureSelectionModel compressSavePath(String path) {
        compressSavePath = path;
        return this;
    }

    /** Starts the picker; the caller's onActivityResult gets the list for obtainMultipleResult. */
    public void forResult(int requestCode) {
        selector.startForResult(new Intent()
                .putExtra(PictureSelectorActivity.CAMERA, camera)
                .putExtra(PictureSelectorActivity.MAX, maxSelectNum)
                .putExtra(PictureSelectorActivity.SAVE_PATH, compress ? compressSavePath : null), requestCode);
    }

    /**
     * The library then shows a camera tile at the start of the gallery grid; this stub ignores the
     * flag.
     */
    public PictureSelectionModel isCamera(boolean b) {
        return this;
    }

    public PictureSelectionModel enableCrop(boolean b) {
        return this;
    }

    public PictureSelectionModel circleDimmedLayer(boolean b) {
        return this;
    }

    public PictureSelectionModel cropWH(int width, int height) {
        return this;
    }

    public PictureSelectionModel showCropFrame(boolean b) {
        return this;
    }

    public PictureSelectionModel showCropGrid(boolean b) {
        return this;
    }

    public PictureSelectionModel freeStyleCropEnabled(boolean b) {
        return this;
    }

    public PictureSelectionModel rotateEnabled(boolean b) {
        return this;
    }

    public PictureSelectionModel setOutputCameraPath(String path) {
        return this;
    }

    /**
     * The library stops the user from finishing with fewer than min picks; this stub does not
     * check it.
     */
    public PictureSelectionModel minSelectNum(int min) {
        return this;
    }

    public PictureSelectionModel previewImage(boolean b) {
        return this;
    }

    public PictureSelectionModel isZoomAnim(boolean b) {
        return this;
    }

    /**
     * The library leaves files under this size in KB uncompressed; this stub ignores it.
     */
    public PictureSelectionModel minimumCompressSize(int kb) {
        return this;
    }

    public PictureSelectionModel synOrAsy(boolean b) {
        return this;
    }

    public PictureSelectionModel glideOverride(int width, int height) {
        return this;
    }
}
