/*
 * Base activity that opens an action sheet for taking a photo or choosing gallery images through
 * PictureSelector, with optional circular crop. Images are compressed into AppConst.DISK_PIC.
 * Results return to onActivityResult under request code 888, where each item is reduced to one
 * file path and the list goes to takeSuccs. On destroy it clears the selector's cache, deletes the
 * files in DISK_PIC, removes their MediaStore rows and broadcasts a scan for each.
 */
package net.torberex.common.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore

import com.bigkoo.alertview.AlertView
import com.bigkoo.alertview.OnItemClickListener
import com.blankj.utilcode.util.FileUtils
import com.luck.picture.lib.PictureSelectionModel
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.tools.PictureFileUtils

import java.io.File

import net.torberex.common.AppConst

import org.jetbrains.anko.dip

abstract class BaseTakePhotoActivity : BaseActivity() {
    /**
     * max sets the selection limit; cropAvater adds a circular, frameless crop with a 60dp square
     * crop size.
     */
    protected fun showAlertView(max: Int = 1, cropAvater: Boolean = false) {
        AlertView("选择图片", "", "取消",
                null, arrayOf("拍照", "相册"),
                this, AlertView.Style.ActionSheet, object : OnItemClickListener {
            override fun onItemClick(o: Any?, i: Int) {
                // Position 0 opens the camera and 1 the gallery; any other position opens nothing.
                if (i == 0 || i == 1) {
                    var selector: PictureSelectionModel? = null
                    when (i) {
                        0
                        -> selector = PictureSelector.create(this@BaseTakePhotoActivity)
                                .openCamera(PictureMimeType.ofImage())
                        1
                        -> selector = PictureSelector.create(this@BaseTakePhotoActivity)
                                .openGallery(PictureMimeType.ofImage())
                                .isCamera(false)
                    }
                    if (cropAvater) {
                        selector!!.enableCrop(true)// 是否裁剪
                                .circleDimmedLayer(true)
                                .cropWH(dip(60), dip(60))
                                .showCropFrame(false)//不显示 边框
                                .showCropGrid(false)//移动用的九线是否显示
                                .freeStyleCropEnabled(true)
                                .rotateEnabled(false)
                    }
                    // Non-null here because the enclosing if admits only positions 0 and 1, and
                    // both assign it.
                    selector!!
                            .maxSelectNum(max)// 最大图片选择数量
                            .setOutputCameraPath(AppConst.DISK_PIC)
                            .minSelectNum(1)// 最小选择数量
                            .previewImage(true)// 是否可预览图片
                            .isZoomAnim(true)// 图片列表点击 缩放效果 默认true
                            .compress(true)// 是否压缩
                            .compressSavePath(AppConst.DISK_PIC)
                            .minimumCompressSize(100)// 小于100kb的图片不压缩
                            .synOrAsy(true)//同步true或异步false 压缩 默认同步
                            .glideOverride(dip(60), dip(60))
                            .forResult(888)//结果回调onActivityResult code
                }
            }
        }).show()
    }

    abstract fun takeSuccs(images: List<String>)

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled picks and other request codes fall through untouched.
        if (resultCode == Activity.RESULT_OK && requestCode == 888) {
            val select = PictureSelector.obtainMultipleResult(data)
            val paths = mutableListOf<String>()
            select.forEach { e -> paths.add(getFinalPath(e)) }
            // takeSuccs is never called with an empty list.
            if (paths.isNotEmpty()) {
                takeSuccs(paths)
            }
        }
    }

    /**
     * Prefers the compressed file when it exists on disk, else the cropped path for cut images,
     * else the original path. Example: a cropped image whose compressed file was removed resolves
     * to cutPath.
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

    override fun onDestroy() {
        // Both clean-ups run before super.onDestroy, while the activity is still registered with
        // AppManager.
        PictureFileUtils.deleteCacheDirFile(this)  //删除裁剪压缩图片的缓存
        deleteImage()
        super.onDestroy()
    }

    private fun deleteImage() {
        // A null list, such as when the directory is missing, deletes nothing.
        val list = FileUtils.listFilesInDir(AppConst.DISK_PIC)
        list?.forEach {
            val uri = Uri.fromFile(it)
            val path = it.absolutePath
            // For each existing file: delete it, drop its MediaStore row by path, then broadcast a
            // scan of its URI so the media index is refreshed.
            if (it.exists()) {
                it.delete()
                val photoUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                // The MediaStore row is matched on _data, the file's full path.
                mContext.contentResolver.delete(photoUri, "_data=?", arrayOf(path))
                val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                intent.data = uri
                mContext.sendBroadcast(intent)
            }
        }
    }
}
