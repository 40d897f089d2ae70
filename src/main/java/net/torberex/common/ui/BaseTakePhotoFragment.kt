/*
 * Fragment counterpart of the photo picker. It selects a single image without crop, compressed
 * into AppConst.DISK_PIC. The selector is created from the fragment, and results are read in this
 * fragment's onActivityResult under request code 888. They are reduced to file paths and passed to
 * takeSuccs.
 */
package net.torberex.common.ui

import android.app.Activity
import android.content.Intent

import com.bigkoo.alertview.AlertView
import com.bigkoo.alertview.OnItemClickListener
import com.luck.picture.lib.PictureSelectionModel
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia

import java.io.File

import net.torberex.common.AppConst

abstract class BaseTakePhotoFragment : BaseFragment() {
    abstract fun takeSuccs(images: List<String>)

    /**
     * requireContext() throws IllegalStateException if the fragment is not attached when the sheet
     * is opened.
     */
    protected fun showAlertView() {
        AlertView("选择图片", "", "取消",
                null, arrayOf("拍照", "相册"),
                requireContext(), AlertView.Style.ActionSheet, object : OnItemClickListener {
            override fun onItemClick(o: Any?, i: Int) {
                // Position 0 is the camera and 1 the gallery; other positions open nothing.
                if (i == 0 || i == 1) {
                    var selector: PictureSelectionModel? = null
                    when (i) {
                        0
                        -> selector = PictureSelector.create(this@BaseTakePhotoFragment)
                                .openCamera(PictureMimeType.ofImage())
                        1
                        -> selector = PictureSelector.create(this@BaseTakePhotoFragment)
                                .openGallery(PictureMimeType.ofImage())
                                .isCamera(false)
                    }
                    // Non-null because only positions 0 and 1 reach here, and both assign it.
                    selector!!
                            .maxSelectNum(1)// 最大图片选择数量
                            .setOutputCameraPath(AppConst.DISK_PIC)
                            .minSelectNum(1)// 最小选择数量
                            .previewImage(true)// 是否可预览图片
                            .isZoomAnim(true)// 图片列表点击 缩放效果 默认true
                            .compress(true)// 是否压缩
                            .compressSavePath(AppConst.DISK_PIC)
                            .minimumCompressSize(100)// 小于100kb的图片不压缩
                            .synOrAsy(true)// 同步true或异步false 压缩 默认同步
                            .glideOverride(160, 160)
                            .forResult(888)//结果回调onActivityResult code
                }
            }
        }).show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful pick under request 888 is handled; anything else is ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == 888) {
            val select = PictureSelector.obtainMultipleResult(data)
            val paths = mutableListOf<String>()
            select.forEach { e -> paths.add(getFinalPath(e)) }
            // takeSuccs is not called for an empty result.
            if (paths.isNotEmpty()) {
                takeSuccs(paths)
            }
        }
    }

    /**
     * Compressed file if it still exists, else the cropped path for cut images, else the original.
     * Example: an uncropped image whose compressed file is missing resolves to media.path.
     */
    private fun getFinalPath(media: LocalMedia): String {
        val finalPath: String
        val hasCompressFile = (media.isCompressed && File(media.compressPath).exists())
        if (media.isCut) {//裁剪
            finalPath = if (hasCompressFile) {
                media.compressPath
            } else {
                media.cutPath
            }
        } else {
            finalPath = if (hasCompressFile) {
                media.compressPath
            } else {
                media.path
            }
        }
        return finalPath
    }
}
