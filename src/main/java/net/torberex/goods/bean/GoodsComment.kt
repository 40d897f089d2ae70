package net.torberex.goods.bean

import com.google.gson.annotations.SerializedName

/**
 * 商品评论信息
 */
data class GoodsComment( @SerializedName("content") var content: String
                        ,@SerializedName("comment_time") var time: String
                        ,@SerializedName("user_name") var user: String
                        ,@SerializedName("img_url") var avater: String
                        ,@SerializedName("gg_name") var spec: String
                        ,@SerializedName("num") var count: Int
                        ,@SerializedName("comment_img") var imgs: List<String>? = null)
