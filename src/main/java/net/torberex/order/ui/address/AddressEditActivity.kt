/*
 * Creates or edits a delivery address. initView fills the form from an optional "address"
 * Parcelable extra. A bottom sheet holding an AddressSelector lets the user pick province, city
 * and county, each level loaded on demand from AddressApi. save checks the form and posts it
 * through AddressApi.saveAddress. The picked region is written into the passed Address when there
 * is one, otherwise into the three cur*Id fields, and save reads it back from the same place, so
 * the dialog listener and save must keep that split in step.
 */
package net.torberex.order.ui.address

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import chihane.jdaddressselector.AddressProvider
import chihane.jdaddressselector.AddressProvider.AddressReceiver
import chihane.jdaddressselector.AddressSelector
import chihane.jdaddressselector.OnAddressSelectedListener
import chihane.jdaddressselector.model.City
import chihane.jdaddressselector.model.County
import chihane.jdaddressselector.model.Province
import chihane.jdaddressselector.model.Street

import com.blankj.utilcode.util.CacheDoubleUtils
import com.blankj.utilcode.util.ScreenUtils
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import com.zhouyou.http.exception.ApiException
import com.zhouyou.http.model.ApiResult

import kotlinx.android.synthetic.main.activity_address_edit.*

import net.torberex.common.api.RxSubscriber
import net.torberex.common.ext.click
import net.torberex.common.ext.getLoading
import net.torberex.common.ui.BaseActivity
import net.torberex.common.ui.showTip
import net.torberex.common.utils.JsonUtil
import net.torberex.order.R
import net.torberex.order.api.AddressApi
import net.torberex.order.bean.Address

class AddressEditActivity : BaseActivity() {

    override fun getLayoutId() = R.layout.activity_address_edit

    private val cache: CacheDoubleUtils by lazy { CacheDoubleUtils.getInstance() }

    /**
     * The address being edited, or null when creating one. Its presence sets the title, decides
     * where region picks are stored and supplies the id sent on save.
     */
    private var address: Address? = null

    /**
     * Region ids picked for a new address. -1 means nothing has been picked yet, and save rejects
     * that only when address is null.
     */
    private var curProvId = -1

    private var curCityId = -1

    private var curContyId = -1

    @SuppressLint("SetTextI18n")
    override fun initView(savedInstanceState: Bundle?) {
        // With no "address" extra this stays null and the screen acts as a create form with empty
        // fields.
        address = intent.getParcelableExtra("address")
        if (address != null) {
            mNameEt.setText(address!!.name)
            mMobileEt.setText(address!!.mobile)
            mRegionTxt.text = "${address!!.provName} - ${address!!.cityName} - ${address!!.areaName}"
            mStreetEt.setText(address!!.street)
            // Only isDefault == 1 counts as default. The button's selected state is what save
            // sends, and the drawable just mirrors it.
            mDefaultBtn.isSelected = address!!.isDefault == 1
            if (mDefaultBtn.isSelected) mDefaultBtn.setCompoundDrawablesWithIntrinsicBounds(
                null,
                null,
                resources.getDrawable(R.drawable.ic_address_edit_default),
                null
            )
            mHeaderRoot.title = "修改地址信息"
        }
        // Each tap flips the selected flag and adds or removes the right-hand icon, so the icon
        // always matches the value save will send.
        mDefaultBtn.click {
            mDefaultBtn.isSelected = !mDefaultBtn.isSelected
            if (mDefaultBtn.isSelected){
                mDefaultBtn.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null,
                    resources.getDrawable(R.drawable.ic_address_edit_default),
                    null
                )
            }else{
                mDefaultBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            }
        }
        mRegionTxt.click {
            showSelectDialog()
        }
        mSaveBtn.click { save() }
    }

    @SuppressLint("SetTextI18n")
    private fun showSelectDialog() {
        val dialog = QMUIBottomSheet(this)
        val layout = FrameLayout(this)
        dialog.setContentView(layout)
        // layoutParams is read only after setContentView has attached the frame. A detached
        // FrameLayout has no params, so reading them earlier would give null.
        val params = layout.layoutParams
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        // Sets the sheet to half the screen height. For example, a 1920 px tall screen gives a 960
        // px selector.
        params.height = ScreenUtils.getScreenHeight() / 2
        layout.layoutParams = params
        layout.addView(getSelectView(object : OnAddressSelectedListener {
            override fun onAddressSelected(
                province: Province?,
                city: City?,
                county: County?,
                street: Street?
            ) {
                // Province, city and county are forced non-null. Street is never read, because
                // provideStreetsWith always sends null.
                mRegionTxt.text = "${province!!.name} - ${city!!.name} - ${county!!.name}"
                // When editing, the new ids overwrite the address object, which save reads first.
                // The cur ids stay at -1, and save accepts that because address is non-null.
                if (address != null) {
                    address!!.provId = province.id
                    address!!.cityId = city.id
                    address!!.areaId = county.id
                }
                if (address == null) {
                    curProvId = province.id
                    curCityId = city.id
                    curContyId = county.id
                }
                dialog.dismiss()
            }
        }))
        dialog.show()
    }

    /**
     * Wraps an AddressSelector whose provider fetches each region level only when the user reaches
     * it, then hands back the selector's view for the dialog.
     */
    private fun getSelectView(listener: OnAddressSelectedListener): View {
        val selector = AddressSelector(this)
        selector.setAddressProvider(object : AddressProvider {
            override fun provideProvinces(addressReceiver: AddressReceiver<Province>) {
                // The call without arguments fetches the top level. The map copies each region's
                // id and name into a Province before the list goes to the receiver.
                AddressApi.getAddressRegionData()
                    .bindToLifecycle(this@AddressEditActivity)
                    .map {
                        val list = mutableListOf<Province>()
                        it.regions.forEach {
                            val prov = Province()
                            prov.id = it.id
                            prov.name = it.name
                            list.add(prov)
                        }
                        list
                    }
                    .subscribe(object : RxSubscriber<List<Province>>(this@AddressEditActivity) {
                        override fun onSucc(t: List<Province>) {
                            addressReceiver.send(t)
                        }

                        override fun onFail(e: ApiException) {
                        }
                    })
            }

            override fun provideCitiesWith(
                provinceId: Int,
                addressReceiver: AddressReceiver<City>
            ) {
                // The same endpoint is called with the chosen province id as parent, and each City
                // is tagged with that province_id.
                AddressApi.getAddressRegionData(provinceId)
                    .bindToLifecycle(this@AddressEditActivity)
                    .map {
                        val list = mutableListOf<City>()
                        it.regions.forEach {
                            val city = City()
                            city.id = it.id
                            city.name = it.name
                            city.province_id = provinceId
                            list.add(city)
                        }
                        list
                    }
                    .subscribe(object : RxSubscriber<List<City>>(this@AddressEditActivity) {
                        override fun onSucc(t: List<City>) {
                            addressReceiver.send(t)
                        }

                        override fun onFail(e: ApiException) {
                        }
                    })
            }

            override fun provideCountiesWith(
                cityId: Int,
                addressReceiver: AddressReceiver<County>
            ) {
                // The chosen city id is passed as parent, and each County records city_id.
                AddressApi.getAddressRegionData(cityId)
                    .bindToLifecycle(this@AddressEditActivity)
                    .map {
                        val list = mutableListOf<County>()
                        it.regions.forEach {
                            val county = County()
                            county.id = it.id
                            county.name = it.name
                            county.city_id = cityId
                            list.add(county)
                        }
                        list
                    }
                    .subscribe(object : RxSubscriber<List<County>>(this@AddressEditActivity) {
                        override fun onSucc(t: List<County>) {
                            addressReceiver.send(t)
                        }

                        override fun onFail(e: ApiException) {
                        }
                    })
            }

            override fun provideStreetsWith(
                countyId: Int,
                addressReceiver: AddressReceiver<Street>
            ) {
                // Sending null supplies no street list, so the provider never offers a street
                // level.
                addressReceiver.send(null)
            }
        })
        selector.onAddressSelectedListener = listener
        return selector.view
    }

    /**
     * Validates the form, then posts it. Only a successful check of every rule reaches the network
     * call.
     */
    private fun save() {

        // The checks run in order, name, phone, street, then region, and the first failure shows
        // its tip and stops.
        if (mNameEt.text.isNullOrEmpty()) {
            showTip("收货人不能为空")
            return
        }
        if (mMobileEt.text.isNullOrEmpty()) {
            showTip("联系电话不能为空")
            return
        }
        if (mStreetEt.text.isNullOrEmpty()) {
            showTip("详细街道不能为空")
            return
        }
        // a new address needs a picked region; an existing one keeps its own
        if (curCityId == -1 || curProvId == -1 || curContyId == -1) {
            if (address == null) {
                showTip("请选择所在地区")
                return
            }
        }
        // id 0 is sent for a new address. Region ids come from address when editing, otherwise
        // from the cur fields. For example, with address null and picks 11, 1101 and 110101, the
        // elvis operators yield exactly those values.
        AddressApi.saveAddress(
            id = address?.id ?: 0,
            provId = address?.provId ?: curProvId,
            cityId = address?.cityId ?: curCityId,
            countyId = address?.areaId ?: curContyId,
            user = mNameEt.text.toString(),
            mobile = mMobileEt.text.toString(),
            street = mStreetEt.text.toString(),
            isDefault = mDefaultBtn.isSelected
        ).bindToLifecycle(this)
            .subscribe(object : RxSubscriber<String>(this, getLoading()) {
                override fun onSucc(t: String) {
                    // The response arrives as a raw string and is parsed into ApiResult. isOk
                    // chooses between showTip with the true flag and a plain tip, and both show
                    // the server's msg.
                    val result = JsonUtil.fromJson(t, ApiResult::class.java)
                    if (result!!.isOk()) {
                        showTip(result.msg,true)
                    } else {
                        showTip(result.msg)
                    }
                }

                // Request or API errors show the exception's message as a tip.
                override fun onFail(e: ApiException) {
                    showTip(e.message)
                }
            })
    }
}
