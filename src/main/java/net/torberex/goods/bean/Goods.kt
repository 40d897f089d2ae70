/*
 * Models one product as Gson decodes it, covering list fields such as sales and comment counts
 * plus detail fields such as banners, specs and freight, which default to null.
 */
package net.torberex.goods.bean

import com.google.gson.annotations.SerializedName

data class Goods(@SerializedName("id") var id: Int, @SerializedName("title") var title: String,
                 @SerializedName("pro_money") var curMoney: String?, @SerializedName("yuan_money") var oldMoney: String?,
                 @SerializedName("img_url") var img: String, @SerializedName("order_total")
                 var xlCount: Int, @SerializedName("comment_total") var pjCount: Int,
                 @SerializedName("banner_list") var banners: List<String>? = null,
                 @SerializedName("desc") var desc: String? = null,
                 @SerializedName("freight") var freight: String? = null,
                 @SerializedName("product_point") var score: String? = null,
                 @SerializedName("rob_str") var rob: String? = null,
                 @SerializedName("para_list") var specs: List<GoodsSpec>? = null,
                 @SerializedName("rob_money") var robMoney: String? = null,
                 @SerializedName("gg_name") var specName: String? = null,
                 @SerializedName("money") var money: String? = null,
                 @SerializedName("pro_id") var proId: Int,
                 @SerializedName("is_show") var isShow: Int = 0,
                 @SerializedName("stock") var stock: Int)
