/*
 * Lists the user's saved addresses, fetching them from AddressApi each time the screen resumes.
 * When opened with the "isSelect" extra, tapping a row returns that address to the caller as the
 * activity result; otherwise, tapping a row or its edit button opens AddressEditActivity. Deleting
 * a row asks for confirmation first, and the row leaves the list only after the server reports
 * success.
 */
package net.torberex.order.ui.address

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager

import com.alibaba.android.arouter.facade.annotation.Route
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import com.zhouyou.http.exception.ApiException
import com.zhouyou.http.model.ApiResult
import com.zhouyou.http.subsciber.BaseSubscriber

import kotlinx.android.synthetic.main.activity_address_list.*

import net.torberex.common.api.RxSubscriber
import net.torberex.common.ext.click
import net.torberex.common.ext.loading
import net.torberex.common.ui.BaseActivity
import net.torberex.common.ui.showTip
import net.torberex.common.utils.JsonUtil
import net.torberex.common.widgets.DividerItemDecoration
import net.torberex.order.R
import net.torberex.order.adapter.AddressListAdapter
import net.torberex.order.api.AddressApi
import net.torberex.order.api.resp.AddressListData

import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity

/**
选择地址列表
 */
@Route(path = "/orderCenter/addressList")
class AddressListActivity : BaseActivity() {

    /**
     * Defaults to false, so launching the screen without extras gives the browse-and-edit
     * behaviour instead of returning a result.
     */
    private val isSelectMode by lazy { intent.getBooleanExtra("isSelect", false) }
    /**
     * Defaults to 0 when the caller sends no "selectId"; it is passed to the adapter together with
     * the mode.
     */
    private val selectId by lazy { intent.getIntExtra("selectId", 0) }
    /**
     * Lazy, so the adapter is built on first use in initView, when the intent extras can already
     * be read.
     */
    private val adatper by lazy { AddressListAdapter(isSelectMode, selectId) }

    override fun getLayoutId() = R.layout.activity_address_list

    override fun initView(savedInstanceState: Bundle?) {
        mAddrList.layoutManager = LinearLayoutManager(this)
        mAddrList.addItemDecoration(
            DividerItemDecoration(
                this,
                dip(10),
                true,
                0xFFF5F5F5.toInt(),
                true,
                true,
                false
            )
        )
        mAddrList.adapter = adatper
        adatper.setOnItemClickListener { _, _, position ->
            if (isSelectMode) {
                val intent = Intent()
                // The caller reads the chosen item under the "address" key once this screen
                // finishes with RESULT_OK.
                intent.putExtra("address", adatper.getItem(position))
                setResult(Activity.RESULT_OK, intent)
                finish()
            } else {
                gotoEdit(position)
            }

        }
        // Only the delete and edit buttons are handled; clicks on other child views are ignored.
        adatper.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.mDelBtn -> {
                    delAddress(position)
                }
                R.id.mEditBtn -> {
                    gotoEdit(position)
                }
            }
        }
        mAddbtn.click { gotoEdit() }
    }

    private fun delAddress(position: Int) {
        QMUIDialog.MessageDialogBuilder(this)
            .setTitle("删除")
            .setMessage("是否删除当前选择地址？")
            .addAction("取消") { dialog, _ ->
                dialog.dismiss()
            }
            .addAction(0, "确定", QMUIDialogAction.ACTION_PROP_NEGATIVE) { dialog, _ ->
                AddressApi.delAddress(adatper.getItem(position)!!.id)
                    .bindToLifecycle(this)
                    .subscribe(object : RxSubscriber<String>(this, loading) {
                        override fun onSucc(t: String) {
                            // The raw response string is parsed into ApiResult here, so a
                            // server-side failure arrives through onSucc and is told apart by
                            // isOk.
                            val result = JsonUtil.fromJson(t, ApiResult::class.java)
                            if (result.isOk()) {
                                // Removes the local row by the position captured when the dialog
                                // was opened, without reloading the list.
                                adatper.remove(position)
                            } else {
                                showTip(result.msg)
                            }
                        }

                        override fun onFail(e: ApiException) {
                            showTip(e.message)
                        }

                    })
                // Closes the dialog as soon as the request starts, without waiting for its
                // outcome.
                dialog.dismiss()
            }
            .create(R.style.QMUI_Dialog).show()
    }

    /**
     * The default of -1 means adding a new address, so the editor is opened without an "address"
     * extra.
     */
    private fun gotoEdit(position: Int = -1) {
        if (position == -1) {
            startActivity<AddressEditActivity>()
        } else {
            startActivity<AddressEditActivity>("address" to adatper.getItem(position))
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on the first show and again on each return, so changes made in the editor appear
        // without extra wiring.
        getAddressList()
    }

    private fun getAddressList() {
        AddressApi.getAddressList()
            .bindToLifecycle(this)
            .doOnSubscribe { mStateView.show(true) }
            .subscribe(object : BaseSubscriber<AddressListData>(this) {
                override fun onNext(t: AddressListData) {
                    mStateView.hide()
                    // Replaces the whole list with the server's addresses instead of merging them.
                    adatper.setNewData(t.addrs)
                }

                override fun onError(e: ApiException) {
                    // Shows an error state with a retry action that calls getAddressList again.
                    mStateView.show(false, e.message, null, "点击刷新") {
                        getAddressList()
                    }
                }

            })
    }
}
