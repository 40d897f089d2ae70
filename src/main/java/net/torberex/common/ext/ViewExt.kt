/*
 * Small view helpers: click and long-click listeners from lambdas, tying a view's enabled state to
 * an EditText's text, shown-or-gone visibility, and Glide image loading with a per-type
 * transformation, which a list view holder can also use by id.
 */
package net.torberex.common.ext

import android.support.annotation.IdRes
import android.text.Editable
import android.view.View
import android.widget.EditText
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseViewHolder

import net.torberex.common.widgets.DefaultTextWatcher

fun View.click(method: () -> Unit) {
    setOnClickListener { method() }
}

fun View.longClick(method: () -> Unit) {
    setOnLongClickListener {
        method()
        // Returning true consumes the long press, so no click follows it on release.
        true
    }
}

/**
 * Enables this view by method() now and again after every text change of et.
 */
fun View.enable(et: EditText, method: () -> Boolean) {
    val view = this
    et.addTextChangedListener(object : DefaultTextWatcher() {
        override fun afterTextChanged(s: Editable?) {
            view.isEnabled = method()
        }
    })
    isEnabled = method()
}

fun View.setVisible(visible: Boolean) {
    // GONE rather than INVISIBLE, so a hidden view also gives up its space in the layout.
    visibility = if (visible) View.VISIBLE else View.GONE
}

/**
 * type: 1 plain url, 2 url or local file path, 3 circle avatar, 4 rounded thumbnail.
 */
fun ImageView.loadUrl(url: String?, type: Int = 1) {
    // Types 1, 2 and any other value fall through to default options; only 3 and 4 add a
    // transformation.
    val options = when (type) {
        3 -> RequestOptions.circleCropTransform()
        // The corner radius is 4 dp in pixels, e.g. 12 px at density 3.0. CenterCrop runs first,
        // so the corners are cut from the cropped image.
        4 -> RequestOptions.bitmapTransform(
                MultiTransformation(CenterCrop(), RoundedCorners((4 * resources.displayMetrics.density).toInt())))
        else -> RequestOptions()
    }
    // A null url is passed to Glide unchanged.
    Glide.with(this).load(url).apply(options).into(this)
}

fun BaseViewHolder.setImageUrl(@IdRes viewId: Int, url: String?, type: Int = 1): BaseViewHolder {
    getView<ImageView>(viewId).loadUrl(url, type)
    // Returns the holder so calls can chain like the other BaseViewHolder setters.
    return this
}
