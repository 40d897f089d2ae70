package net.torberex.common.ext

import android.app.Activity
import android.support.v4.app.Fragment

import com.qmuiteam.qmui.widget.dialog.QMUITipDialog

import net.torberex.common.ui.tipDialog

/**
 * Each read builds a new loading dialog and keeps it in the shared tipDialog, which
 * BaseActivity.finish dismisses.
 */
val Activity.loading: QMUITipDialog
    get() {
        // The dialog is not cached. Every read builds a new one and replaces tipDialog, so read
        // loading once per request.
        val dialog = QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord("加载中")
                .create()
        tipDialog = dialog
        return dialog
    }

val Fragment.loading: QMUITipDialog
    get() = requireActivity().loading

// The call sites also use these function forms; the JVM names keep them apart from the getters
// above, which compile to getLoading(Activity) and getLoading(Fragment).
@JvmName("loadingOfActivity")
fun Activity.getLoading(): QMUITipDialog = loading

@JvmName("loadingOfFragment")
fun Fragment.getLoading(): QMUITipDialog = loading

/**
 * Both overloads share one JVM name; their parameter types keep them apart.
 */
@JvmName("loadingFor")
fun getLoading(activity: Activity): QMUITipDialog = activity.loading

@JvmName("loadingFor")
fun getLoading(fragment: Fragment): QMUITipDialog = fragment.loading
