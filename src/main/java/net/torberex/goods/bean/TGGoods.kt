/*
 * Holds one goods record parsed by Gson, with each property filled from the JSON key named in its
 * @SerializedName annotation rather than from its Kotlin name.
 */
package net.torberex.goods.bean

import com.google.gson.annotations.SerializedName

/**
 * Prices stay strings as sent, banner_list fills the image list, and id is read from "pro_id",
 * unlike TGListGoods, which reads "id".
 */
data class TGGoods(

        @SerializedName("pro_id")
        var id: Int,

        @SerializedName("group_money")
        var money: String,

        @SerializedName("group_total")
        var totalCount: Int,

        @SerializedName("group_surplus_total")
        var leftCount: Int,

        @SerializedName("gg_name")
        var spec: String,

        @SerializedName("yuan_money")
        var oldMoney: String,

        @SerializedName("title")
        var title: String,

        @SerializedName("banner_list")
        var imgs: List<String>,

        @SerializedName("content")
        var content: String,

        @SerializedName("desc")
        var desc: String,

        @SerializedName("img_url")
        var img: String,

        @SerializedName("end_time")
        var endTime: Long
)
