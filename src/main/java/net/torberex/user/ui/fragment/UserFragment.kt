/*
 * Drives the user profile tab, switching its header and order badges between logged-in and
 * logged-out layouts and routing each menu button to its screen. initView wires the static menu
 * buttons once, while onResume calls checkAndUpdateUser on every return to the tab. When a user is
 * logged in, that method starts two lifecycle-bound requests through getUserInfo. Their results
 * fill the avatar, name and badges and attach the service-contact buttons. Logging out clears the
 * stored user, re-runs the same check and posts an OnLoginChange event on RxBus.
 */
package net.torberex.user.ui.fragment

import android.content.Context
import android.content.Intent
import android.net.Uri

import com.blankj.rxbus.RxBus
import com.lxj.xpopup.XPopup
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import com.zhouyou.http.exception.ApiException

import kotlinx.android.synthetic.main.fragment_user.*

import net.torberex.common.api.RxSubscriber
import net.torberex.common.ext.click
import net.torberex.common.ext.loadUrl
import net.torberex.common.ext.setVisible
import net.torberex.common.ui.BaseFragment
import net.torberex.common.userId
import net.torberex.provider.AppRouter
import net.torberex.provider.afterLogin
import net.torberex.provider.event.OnLoginChange
import net.torberex.provider.isLogin
import net.torberex.user.R
import net.torberex.user.api.UserApi
import net.torberex.user.bean.User
import net.torberex.user.bean.UserIndexBean
import net.torberex.user.ui.activity.JoinActivity
import net.torberex.user.ui.activity.MsgListActivity
import net.torberex.user.ui.activity.MyPopActivity
import net.torberex.user.ui.activity.ScoreActivity
import net.torberex.user.ui.activity.TicketListActivity
import net.torberex.user.ui.activity.UserInfoActivity
import net.torberex.user.ui.activity.WalletActivity
import net.torberex.user.utils.UserUtil

import org.jetbrains.anko.support.v4.startActivity

class UserFragment : BaseFragment() {

    override fun getLayoutId(): Int = R.layout.fragment_user

    /**
     * Every menu entry is wrapped in afterLogin, so each destination opens through that gate
     * rather than directly.
     */
    override fun initView() {
        mEditInfoBtn.click {
            afterLogin {
                startActivity<UserInfoActivity>()
            }
        }
        mWalletBtn.click {
            afterLogin {
                startActivity<WalletActivity>()
            }
        }
        // The order list is opened with index 0 from the "more" button and with indices 1 to 4
        // from the four status buttons in the order listed.
        mOrderMoreBtn.click {
            afterLogin {
                AppRouter.gotoOrderList(0)
            }
        }
        mOrderDFK.click {
            afterLogin {
                AppRouter.gotoOrderList(1)
            }
        }
        mOrderDFH.click {
            afterLogin {
                AppRouter.gotoOrderList(2)
            }
        }
        mOrderDSH.click {
            afterLogin {
                AppRouter.gotoOrderList(3)
            }
        }
        mOrderDPJ.click {
            afterLogin {
                AppRouter.gotoOrderList(4)
            }
        }
        mShouhouBtn.click {
            afterLogin {
                AppRouter.gotoShouhou()
            }
        }
        mCollectBtn.click {
            afterLogin {
                AppRouter.gotoCollectList()
            }
        }
        mAddrBtn.click {
            afterLogin {
                AppRouter.gotoAddressList()
            }
        }

        mJoinBtn.click {
            afterLogin {
                startActivity<JoinActivity>()
            }
        }
        mPopBtn.click {
            afterLogin {
                startActivity<MyPopActivity>()
            }
        }
        mTicketsBtn.click {
            afterLogin {
                startActivity<TicketListActivity>()
            }
        }
        mScoreBtn.click {
            afterLogin {
                startActivity<ScoreActivity>()
            }
        }

        mNoticeBtn.click {
            afterLogin {
                startActivity<MsgListActivity>()
            }
        }
    }

    /**
     * Running the check on each resume refreshes the header and badges after returning from login,
     * profile editing or any order screen.
     */
    override fun onResume() {
        super.onResume()
        checkAndUpdateUser()
    }

    /**
     * Both branches set the same header views, so the layout matches isLogin on every call. The
     * logged-out branch also hides all five badges, which only getUserIndexInfo shows again.
     */
    private fun checkAndUpdateUser() {
        if (isLogin()) {
            mLoginBtn.setVisible(false)
            mAvater.setVisible(true)
            mEditInfoBtn.setVisible(true)
            mWalletBtn.setVisible(true)
            mUserName.setVisible(true)
            mLogOutBtn.setVisible(true)

            getUserInfo()
        } else {
            mLoginBtn.setVisible(true)
            mAvater.setVisible(false)
            mEditInfoBtn.setVisible(false)
            mWalletBtn.setVisible(false)
            mUserName.setVisible(false)
            mLogOutBtn.setVisible(false)

            mBadgeDFH.setVisible(false)
            mBadgeDSH.setVisible(false)
            mBadgeDPJ.setVisible(false)
            mBadgeDFK.setVisible(false)
            mBadgeNotice.setVisible(false)
        }
        // These two listeners are attached again on every call, so each resume and each logout
        // re-registers them.
        mLoginBtn.click {
            afterLogin {

            }
        }
        mLogOutBtn.click {
            QMUIDialog.MessageDialogBuilder(activity)
                .setTitle("注销")
                .setMessage("确定要退出当前用户么吗？")
                .addAction("取消") { dialog, index -> dialog.dismiss() }
                .addAction(0, "确定", QMUIDialogAction.ACTION_PROP_NEGATIVE) { dialog, index ->
                    UserUtil.putUserInfo(null)
                    // The stored user is cleared before re-running the check, so this view and the
                    // OnLoginChange subscribers see the state after logout.
                    checkAndUpdateUser()
                    RxBus.getDefault().post(OnLoginChange())
                    dialog.dismiss()
                    showTip("已退出")
                }
                .create(R.style.QMUI_Dialog).show()
        }

    }

    /**
     * Two independent requests run in parallel and are bound to the fragment's lifecycle. Both
     * onFail handlers are empty, so a failed request leaves the views as they were.
     */
    private fun getUserInfo() {

        UserApi.getUserInfoByNet().bindToLifecycle(this)
            .subscribe(object : RxSubscriber<User>(requireContext(), null) {
                override fun onSucc(t: User) {
                    // The fetched user is stored wrapped with the current userId, replacing
                    // whatever UserUtil held before.
                    UserUtil.putUserInfo(User(userId, t.user))
                    mAvater.loadUrl(t.user?.avater, 3)
                    mUserName.text = t.user?.name
                }

                override fun onFail(e: ApiException) {
                }

            })
        UserApi.getUserIndexInfo().bindToLifecycle(this)
            .subscribe(object : RxSubscriber<UserIndexBean>(requireContext(), null) {
                override fun onSucc(t: UserIndexBean) {
                    mBadgeDFH.setVisible(t.isShowDfh)
                    mBadgeDSH.setVisible(t.isShowDsh)
                    mBadgeDPJ.setVisible(t.isShowDpj)
                    mBadgeDFK.setVisible(t.isShowDfk)
                    // isShowNotice is nullable, and null is treated as false so the notice badge
                    // stays hidden.
                    mBadgeNotice.setVisible(t.isShowNotice ?: false)
                    // The contact buttons get their listeners only after this request succeeds,
                    // because they need serverTels and serverQQ from the response. If serverTels
                    // is null, tapping the button does nothing.
                    mKefuBtn.click {
                        t.serverTels?.let {
                            XPopup.Builder(context).asCustom(
                                ServerTelsPopView(requireContext(), it)
                            ).show()
                        }
                    }
                    mQQbtn.click {
                        if (isQQClientAvailable(requireContext())) {
                            // serverQQ is inserted into the chat URI as it is, and a null value
                            // would become the text "null" in the URI.
                            val qqurl =
                                "mqq://im/chat?chat_type=wpa&uin=${t.serverQQ}&version=1&src_type=web"
                            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(qqurl)))
                        } else {
                            showTip("没有安装QQ")
                        }
                    }

                }

                override fun onFail(e: ApiException) {
                }

            })
    }

    /**
     * Scans the installed packages, fetched with flags 0, comparing names case-insensitively
     * against two package names. It returns true on the first match and false when the list is
     * null or nothing matches.
     */
    fun isQQClientAvailable(context: Context): Boolean {
        val pm = context.packageManager
        val pinfo = pm.getInstalledPackages(0)
        if (pinfo != null) {
            for (i in pinfo.indices) {
                val pn = pinfo[i].packageName
                if (pn.equals("com.tencent.qqlite", ignoreCase = true) || pn.equals(
                        "com.tencent.mobileqq",
                        ignoreCase = true
                    )
                ) {
                    return true
                }
            }
        }
        return false
    }


}
