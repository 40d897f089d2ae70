package net.torberex.user.ui.activity

import android.os.Bundle

import kotlinx.android.synthetic.main.activity_msg_detail.*

import net.torberex.common.ui.BaseActivity
import net.torberex.user.R
import net.torberex.user.bean.Msg

class MsgDetailActivity : BaseActivity() {

    /**
     * Throws on first access if the "msg" extra is absent, since the platform type is assigned to
     * non-null Msg.
     */
    val msg: Msg by lazy {
        intent.getParcelableExtra<Msg>("msg")
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_msg_detail
    }


    override fun initView(savedInstanceState: Bundle?) {
        mHeaderBar.setTitle(msg.title)
        mDescTxt.text = msg.desc
        mTimeTxt.text = msg.time

        // Messages with no content leave the WebView blank; the HTML is loaded as it is, so a "%"
        // or "#" in it is not read as URL encoding.
        msg.content?.let {
            mWebview.loadDataWithBaseURL(null, it, "text/html", "utf-8", null)
        }
    }
}
