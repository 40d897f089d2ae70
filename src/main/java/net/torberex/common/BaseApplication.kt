/*
 * Application base that stores itself in app and sets up the API layer, ARouter and the utility
 * library at startup. app is assigned first in onCreate, so reading it earlier throws
 * IllegalStateException from the notNull delegate.
 */
package net.torberex.common

import android.app.Application
import android.content.Context
import android.support.multidex.MultiDex
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.Utils
import kotlin.properties.Delegates
import net.torberex.common.api.initApi

open class BaseApplication : Application() {
    companion object {
        var app: Application by Delegates.notNull()
    }
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        MultiDex.install(this)
    }

    override fun onCreate() {
        super.onCreate()
        app = this@BaseApplication
        MultiDex.install(this)
        initApi(this@BaseApplication)
        initAPPInject()
        if (isDebug()) {
            // Debug and log modes are turned on before ARouter.init, which needs them set first to
            // take effect.
            ARouter.openDebug()
            ARouter.openLog()
        }
        ARouter.init(this@BaseApplication)
        Utils.init(this@BaseApplication)
        LogUtils.getConfig().globalTag = AppConst.TAG

    }


    private fun isDebug(): Boolean {
        // Returns true unconditionally, so ARouter debug and log modes are always enabled.
        return true
    }

    private fun initAPPInject() {
    }

}
