/*
 * Carries one cart entry as Gson decodes it, with each annotation binding a JSON key to a Kotlin
 * property.
 */
package net.torberex.goods.bean

import com.google.gson.annotations.SerializedName

/**
 * price reads the money key and count reads num; isSelect has no annotation, so it is matched by
 * its own name.
 */
data class CartGoods(@SerializedName("id")var id: Int,
                     @SerializedName("cart_id") var cartId: Int,
                     @SerializedName("title") var title: String,
                     @SerializedName("money") var price: String,
                     @SerializedName("img_url") var img: String,
                     @SerializedName("gg_name")var specName: String,
                     @SerializedName("stock") var stock: Int,
                     @SerializedName("num") var count: Int,
                     var isSelect: Boolean)
