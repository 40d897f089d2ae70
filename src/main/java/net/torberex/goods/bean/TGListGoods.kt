/*
 * Holds one goods entry parsed by Gson through the @SerializedName keys, with fewer fields than
 * TGGoods.
 */
package net.torberex.goods.bean

import com.google.gson.annotations.SerializedName

/**
 * Here oldMoney is read from the "money" key, while money comes from "group_money", so the two
 * must not be swapped when mapping to TGGoods.
 */
data class TGListGoods(

        @SerializedName("id")
        var id: Int,

        @SerializedName("group_money")
        var money: String,

        @SerializedName("group_total")
        var totalCount: Int,

        @SerializedName("group_surplus_total")
        var leftCount: Int,

        @SerializedName("money")
        var oldMoney: String,

        @SerializedName("gg_name")
        var spec: String,

        @SerializedName("title")
        var title: String,

        @SerializedName("img_url")
        var img: String,

        @SerializedName("end_time")
        var endTime: Long
)
