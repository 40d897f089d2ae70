/*
 * Holds a share's title, image, text and url, which Gson fills from the matching JSON keys.
 */
package net.torberex.goods.bean

import com.google.gson.annotations.SerializedName

data class GoodsShare( @SerializedName("title") var title: String
                     , @SerializedName("img") var img: String
                     , @SerializedName("content") var content: String
                     , @SerializedName("url") var url: String)
