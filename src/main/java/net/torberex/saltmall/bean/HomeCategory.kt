/*
 * Holds one home category parsed by Gson; the JSON field "type_name" fills name.
 */
package net.torberex.saltmall.bean

import com.google.gson.annotations.SerializedName

data class HomeCategory(
    @SerializedName("id")
    var id: Int,
    @SerializedName("img_url")
    var img: String,
    @SerializedName("type_name")
    var name: String,
)
