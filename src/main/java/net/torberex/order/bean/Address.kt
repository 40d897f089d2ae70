/*
 * Shipping address read from JSON by Gson, with JSON keys such as consignee and link_tel bound to
 * name and mobile, and parcelable for passing between Android components.
 */
package net.torberex.order.bean

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * isSelected has no SerializedName, so Gson binds it under its own field name. The region ids and
 * names, street and isDefault use nullable types, so they can hold null.
 */
@Parcelize
data class Address(
    @SerializedName("id") var id: Int,
    @SerializedName("consignee") var name: String,
    @SerializedName("link_tel") var mobile: String,
    @SerializedName("address") var address: String,
    @SerializedName("is_default") var isDefault: Int?,
    @SerializedName("prov_id") var provId: Int?,
    @SerializedName("prov_name") var provName: String?,
    @SerializedName("city_id") var cityId: Int?,
    @SerializedName("city_name") var cityName: String?,
    @SerializedName("area_id") var areaId: Int?,
    @SerializedName("area_name") var areaName: String?,
    @SerializedName("street") var street: String?,
    var isSelected: Boolean
) : Parcelable
