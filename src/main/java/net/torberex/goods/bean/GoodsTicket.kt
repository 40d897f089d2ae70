/*
 * Gson turns a ticket JSON object into these fields, renaming keys such as jian_money to disMoney.
 */
package net.torberex.goods.bean

import com.google.gson.annotations.SerializedName

/**
 * Both money amounts stay strings as given, not parsed into numbers.
 */
data class GoodsTicket( @SerializedName("id") var id: Int
                      , @SerializedName("title") var title: String
                      , @SerializedName("jian_money") var disMoney: String
                      , @SerializedName("man_money") var conMoney: String
                      , @SerializedName("is_get") var isGet: Boolean)
