/*
 * A bottom-anchored, full-width DialogFragment for typing a comment or reply. onCreateDialog
 * builds the window, shows the user's avatar and the hint, and registers the dialog itself as the
 * text watcher and the send-button click listener. afterTextChanged keeps the send button enabled
 * only while the box holds text. Tapping send runs checkContent, which trims the text, hands it
 * with comment_id, reply_user_id and pid to the SendListener, and dismisses. Each dismissal hides
 * the soft keyboard 200 ms later.
 */
package net.torberex.saltmall.widgets

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.DialogFragment
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.KeyboardUtils
import net.torberex.common.ext.loadUrl
import net.torberex.common.ui.showTip
import net.torberex.saltmall.R
import net.torberex.user.utils.UserUtil

class CommentDialog : DialogFragment, TextWatcher, View.OnClickListener {

    interface SendListener {

        /**
         * Receives the trimmed, non-empty text and the three ids exactly as they were stored in
         * the fields.
         */
        fun sendComment(inputText: String, comment_id: Int, reply_user_id: Int, pid: Int)
    }

    lateinit var mDialog: Dialog
    lateinit var et_content: EditText
    lateinit var tv_send: TextView
    lateinit var iv_avater: ImageView

    private var hintText = ""
    private var sendListener: SendListener? = null
    /**
     * These ids default to 0 and are passed unchanged to sendComment.
     */
    var comment_id = 0
    var reply_user_id = 0
    var pid = 0

    /**
     * With this constructor hintText stays empty and sendListener stays null, so send only
     * dismisses the dialog.
     */
    constructor()

    @SuppressLint("ValidFragment")
    constructor(hintText: String, listener: SendListener, comment_id: Int = 0, reply_user_id: Int = 0, pid: Int = 0) {
        this.hintText = hintText
        this.sendListener = listener
        this.comment_id = comment_id
        this.reply_user_id = reply_user_id
        this.pid = pid
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        mDialog = Dialog(activity, R.style.Comment_Dialog)
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val rootView = View.inflate(activity, R.layout.dialog_comment, null)
        mDialog.setContentView(rootView)
        mDialog.setCanceledOnTouchOutside(true)
        val window = mDialog.window
        val layoutParams = window!!.attributes
        layoutParams.gravity = Gravity.BOTTOM
        layoutParams.alpha = 1f
        layoutParams.dimAmount = 0.0f
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.attributes = layoutParams
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        et_content = rootView.findViewById(R.id.mContentEt)
        et_content.hint = hintText
        tv_send = rootView.findViewById(R.id.mSendBtn)
        iv_avater = rootView.findViewById(R.id.mUserAvater)
        iv_avater.loadUrl(UserUtil.getUserInfo().avater, 3)
        et_content.addTextChangedListener(this)
        tv_send.setOnClickListener(this)
        et_content.isFocusable = true
        et_content.isFocusableInTouchMode = true
        et_content.requestFocus()

        // The hide call runs on the thread that built the dialog, 200 ms after each dismissal.
        val handler = Handler()
        mDialog.setOnDismissListener(object : DialogInterface.OnDismissListener {
             override fun onDismiss(dialog: DialogInterface) {
                 handler.postDelayed(object : Runnable {
                     override fun run() {
                         KeyboardUtils.hideSoftInput(activity)
                     }
                }, 200)

             }
        })
        return mDialog
    }

    /**
     * Only valid after onCreateDialog has set et_content. Clearing the text fires
     * afterTextChanged, which disables send.
     */
    fun cleanText() {
        et_content.setText("")
    }

    override fun afterTextChanged(s: Editable) {
        // Whitespace-only text still enables send; checkContent rejects it later.
        tv_send.setEnabled(s.length > 0)
    }

    override fun onClick(v: View) {
        if (v.id == R.id.mSendBtn) {
            checkContent()
        }
    }

    private fun checkContent() {
        var message: String = et_content.text.toString()
        val length = message.length
        var startIndex = 0
        var endIndex: Int = length - 1
        // The loop first moves startIndex forward past chars <= ' '. Once it meets a visible char,
        // it moves endIndex backward. For "  hi \n", startIndex stops at 2 and endIndex at 3,
        // giving "hi".
        var startFlag = false
        // strip leading and trailing whitespace/control characters
        while (startIndex <= endIndex) {
            val isSpace: Boolean =
                if (startFlag) message.get(endIndex) <= ' ' else message.get(startIndex) <= ' '
            if (!startFlag) {
                if (!isSpace)
                    startFlag = true
                else
                    startIndex++
            } else {
                if (!isSpace) break
                else
                    endIndex--
            }
        }
        // All-whitespace input ends with startIndex == length and endIndex == length - 1. Empty
        // input skips the loop. Both cases yield an empty substring.
        message = message.subSequence(startIndex, endIndex + 1).toString()
        if (TextUtils.isEmpty(message)) {
            // Shows a tip and leaves the dialog open so the user can keep typing.
            requireActivity().showTip("评论内容不能为空")
        } else {
            sendListener?.sendComment(message, comment_id, reply_user_id, pid)
            // Runs only after the listener call, and dismissal then triggers the delayed keyboard
            // hide.
            dismiss()
        }
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

    }
}
