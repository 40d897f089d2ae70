/*
 * Application entry that, after the base class setup, initializes the Baidu map SDK, Umeng with
 * WeChat and QQ platform keys, and starts X5 web kernel setup, whose callback only logs whether X5
 * loaded.
 */
package net.torberex.saltmall

import com.baidu.mapapi.SDKInitializer
import com.blankj.utilcode.util.LogUtils
import com.tencent.smtt.sdk.QbSdk
import com.umeng.commonsdk.UMConfigure
import com.umeng.socialize.PlatformConfig

import net.torberex.common.BaseApplication

class App : BaseApplication() {

    override fun onCreate() {
        // Runs first so BaseApplication setup is done before any SDK starts.
        super.onCreate()
        SDKInitializer.initialize(this);

        UMConfigure.init(this, 1, "")
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET")
        //微信 appid appsecret
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY")
        val cb = object : QbSdk.PreInitCallback {

            override fun onViewInitFinished(x5Loaded: Boolean) {
                // x5內核初始化完成的回调，为true表示x5内核加载成功
                LogUtils.d(" onViewInitFinished is " + x5Loaded)
            }

            override fun onCoreInitFinished() {
            }
        }
        //x5内核初始化接口
        QbSdk.initX5Environment(applicationContext, cb)
    }
}
