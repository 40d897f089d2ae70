/*
 * Exposes the address endpoints as RxJava Observables built with EasyHttp, each parsed into the
 * given response class. Listing, deleting and saving are POSTs. The region and store-area lookups
 * are GETs with a cache mode set, looked up by a parent id. Delete and save hand back the raw
 * reply as a String.
 */
package net.torberex.order.api

import com.zhouyou.http.EasyHttp
import com.zhouyou.http.cache.model.CacheMode

import io.reactivex.Observable

import net.torberex.order.api.resp.AddressListData
import net.torberex.order.api.resp.AddressRegionData

object AddressApi {
    private const val URL_ADDRESS_LIST = "/app/user/user_address"
    private const val URL_ADDRESS_DEL = "/app/user/address_del"
    private const val URL_ADDRESS_REGION = "/app/index/area"
    private const val URL_ADDRESS_SHOP = "/app/store/store_area"
    private const val URL_ADDRESS_SAVE = "/app/user/address_save"


    fun getAddressList():Observable<AddressListData>{
        return EasyHttp.post(URL_ADDRESS_LIST)
            .execute(AddressListData::class.java)
    }

    fun delAddress(id:Int):Observable<String>{
        return EasyHttp.post(URL_ADDRESS_DEL)
            .params("id",id.toString())
            .execute(String::class.java)
    }

    /**
     * parentId is sent as the string field pid and is 1 when the caller omits it;
     * getAddressShopData follows the same rule against the store-area endpoint.
     */
    fun getAddressRegionData(parentId:Int = 1):Observable<AddressRegionData>{
        return EasyHttp.get(URL_ADDRESS_REGION)
            .cacheMode(CacheMode.DEFAULT)
            .params("pid",parentId.toString())
            .execute(AddressRegionData::class.java)
    }

    fun getAddressShopData(parentId:Int = 1):Observable<AddressRegionData>{
        return EasyHttp.get(URL_ADDRESS_SHOP)
            .cacheMode(CacheMode.DEFAULT)
            .params("pid",parentId.toString())
            .execute(AddressRegionData::class.java)
    }

    /**
     * Every argument goes out as a string form field, and several are renamed on the way: countyId
     * becomes area_id, user becomes consignee and mobile becomes link_tel. isDefault is sent as
     * "1" or "0". For example, provId = 3 with isDefault = true sends prov_id=3 and is_default=1.
     */
    fun saveAddress(id:Int,provId:Int,cityId:Int,countyId:Int,user:String,mobile:String,street:String,isDefault:Boolean):Observable<String>{
        return EasyHttp.post(URL_ADDRESS_SAVE)
            .params("id",id.toString())
            .params("prov_id",provId.toString())
            .params("city_id",cityId.toString())
            .params("area_id",countyId.toString())
            .params("consignee",user)
            .params("link_tel",mobile)
            .params("street",street)
            .params("is_default",if(isDefault) "1" else "0")
            .execute(String::class.java)
    }
}
