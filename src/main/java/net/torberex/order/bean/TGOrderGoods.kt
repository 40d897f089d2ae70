/*
 * Holds one ordered goods line as Gson reads it from the JSON keys in the SerializedName
 * annotations. Parcelize makes it Parcelable, so it can pass between Android components. Money and
 * freight stay strings, while counts are integers.
 */
package net.torberex.order.bean

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

@Parcelize
data class TGOrderGoods(@SerializedName("group_money") var money: String,
                        @SerializedName("group_total") var totalCount: Int,
                        @SerializedName("group_surplus_total") var leftCount: Int,
                        @SerializedName("gg_name") var spec: String,
                        @SerializedName("title") var name: String,
                        @SerializedName("img_url") var img: String,
                        @SerializedName("freight") var freight: String,
                        @SerializedName("num") var count: Int) : Parcelable {
}
