/*
 * Item row Gson reads from keys such as pro_id, img_url and gg_name; id and pro_id stay separate
 * integers, and price stays a string.
 */
package net.torberex.order.bean

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class OrderGoods(
    @SerializedName("pro_id")
    var proId: Int,
    @SerializedName("id")
    var id: Int,
    @SerializedName("img_url")
    var img: String,
    @SerializedName("title")
    var name: String,
    @SerializedName("gg_name")
    var spec: String,
    @SerializedName("money")
    var price: String,
    @SerializedName("apply_refund_status")
    var tuikuanStatus: Int = 0,
    @SerializedName("num")
    var count: Int
) : Parcelable
