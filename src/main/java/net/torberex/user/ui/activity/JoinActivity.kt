/*
 * Loads the user's join data from UserApi and renders it in one of two states: with status 0 the
 * application form and its info entries are shown along with the code image, otherwise only the
 * code image and link section. Submitting the form checks four fields, posts them, and then calls
 * getInfo again so the redraw can pick up the new submit state. Long-pressing the image downloads
 * it with Glide and saves it to the album. Both requests are bound to the activity lifecycle and
 * pass the loading view to RxSubscriber.
 */
package net.torberex.user.ui.activity

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import com.blankj.utilcode.util.SpanUtils
import com.bumptech.glide.Glide
import com.lxj.xpopup.interfaces.XPopupImageLoader
import com.lxj.xpopup.util.XPopupUtils
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import com.zhouyou.http.exception.ApiException

import kotlinx.android.synthetic.main.activity_join.*

import net.torberex.common.api.RxSubscriber
import net.torberex.common.ext.click
import net.torberex.common.ext.loadUrl
import net.torberex.common.ext.longClick
import net.torberex.common.ext.loading
import net.torberex.common.ext.setVisible
import net.torberex.common.ui.BaseActivity
import net.torberex.common.ui.parseResult
import net.torberex.common.ui.showTip
import net.torberex.user.R
import net.torberex.user.api.JionData
import net.torberex.user.api.UserApi

import org.jetbrains.anko.dip

import java.io.File

class JoinActivity : BaseActivity() {
    override fun getLayoutId() = R.layout.activity_join

    override fun initView(savedInstanceState: Bundle?) {
        // Nothing is drawn here; the views are filled only in fetchView once the response arrives.
        getInfo()
    }

    @SuppressLint("SetTextI18n")
    private fun fetchView(t: JionData) {
        switchView(t.status)
        if (t.status == 0) {
            // Each info entry becomes one TextView with a bold title line followed by one line per
            // sub item; the old ones go first, as a refresh after applying calls this again.
            infoRoot.removeAllViews()
            t.info.forEach {
                val infoTv = TextView(this)
                // The text starts with a 15dp leading space. For a title with two sub items it
                // reads title, newline, sub one, newline, sub two, newline, so it always ends with
                // a newline. The title is 14sp, bold and darker gray; the sub lines are 12sp.
                SpanUtils().appendSpace(dip(15)).apply {
                    append(it.title).setForegroundColor(0xFF666666.toInt())
                        .setFontSize(14, true)
                        .setBold()
                    append("\n")
                    it.sub.forEach { c ->
                        append(c)
                            .setForegroundColor(0xFF8C96AA.toInt())
                            .setFontSize(12, true)
                        append("\n")
                    }
                }.create().also { sp ->
                    infoTv.text = sp
                }
                infoRoot.addView(infoTv)
            }
            infoRoot.postInvalidate()
            // After a submit the button stays disabled. Otherwise it is enabled again and given
            // its click handler on every redraw.
            if (t.isSubmit) {
                mSubmitBtn.text = "已申请"
                mSubmitBtn.isEnabled = false
            } else {
                mSubmitBtn.isEnabled = true
                mSubmitBtn.click {
                    apply()
                }
            }
        } else {
            mCoreImg.loadUrl(t.user.img)
            mUrlTxt.text = "链接地址：" + t.user.url
        }
        // These lines run after the branch, so the image and link are set for every status.
        mCoreImg.loadUrl(t.user.img)
        mUrlTxt.text = "链接地址：" + t.user.url

        // Used to save the long-pressed image to the album
        val loader = object : XPopupImageLoader {
            override fun loadImage(position: Int, uri: Any, imageView: ImageView) {
                imageView.loadUrl(uri as String)
            }

            // The save path gets its file here. Any exception while downloading is printed, and
            // null is returned instead of a file.
            override fun getImageFile(context: Context, uri: Any): File? {
                var f: File?
                try {
                    // submit().get() waits for the download on the calling thread before the file
                    // is returned.
                    f = Glide.with(context).downloadOnly().load(uri).submit().get()
                } catch (e: Exception) {
                    f = null
                    e.printStackTrace()
                }

                return f
            }

        }
        // The handler captures this response's image URL, so it saves the image from the data it
        // was set up with.
        mCoreImg.longClick {
            XPopupUtils.saveBmpToAlbum(this, loader, t.user.img)
        }
    }

    fun getInfo() {
        UserApi.getJionData().bindToLifecycle(this).subscribe(object :
            RxSubscriber<JionData>(this, loading) {
            override fun onSucc(t: JionData) {
                fetchView(t)
            }

            override fun onFail(e: ApiException) {
                this@JoinActivity.showTip(e.message, true)
            }

        })
    }

    /**
     * Status 0 shows both sections. Any other status hides the apply section, and the core section
     * stays visible in every case.
     */
    private fun switchView(status: Int) {


        if (status == 0) {
            applyRoot.setVisible(true)
            coreRoot.setVisible(true)
        } else {
            applyRoot.setVisible(false)
            coreRoot.setVisible(true)
        }


    }

    private fun apply() {
        // Each check returns quietly, without a tip. Name, address, bank name and card must all be
        // non-empty before any request is sent.
        if (mNameEt.text.isNullOrEmpty()) {
            return
        }
        if (mAddressEt.text.isNullOrEmpty()) {
            return
        }


        if (mBankNameEt.text.isNullOrEmpty() || mCardEt.text.isNullOrEmpty()) {
            return
        }

        UserApi.jionApply(
            mNameEt.text.toString(),
            mAddressEt.text.toString(),
            mBankNameEt.text.toString(),
            mCardEt.text.toString()
        ).bindToLifecycle(this)
            .subscribe(object : RxSubscriber<String>(this, loading) {
                override fun onSucc(t: String) {
                    // The callback given to parseResult reloads the data, so fetchView rebuilds
                    // the info entries and the button state.
                    this@JoinActivity.parseResult(t) {
                        getInfo()
                    }
                }

                override fun onFail(e: ApiException) {
                    this@JoinActivity.showTip(e.message)
                }

            })


    }
}
