/*
 * Login gate: a nonzero shared userId counts as logged in, and afterLogin runs the given action
 * only then, otherwise it opens the login route instead.
 */
package net.torberex.provider

import com.alibaba.android.arouter.launcher.ARouter

import net.torberex.common.userId

fun isLogin(): Boolean {
    return userId != 0
}

fun afterLogin(method: () -> Unit) {
    if (isLogin()) method()
    else {
        ARouter.getInstance()
                .build(RouterPath.UserCenter.PATH_LOGIN)
                .navigation()
    }
}
