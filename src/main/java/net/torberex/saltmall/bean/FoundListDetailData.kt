/*
 * Gson model of a post detail: content_img image strings, the forum post, its author under user,
 * and Goods entries read from pro.
 */
package net.torberex.saltmall.bean

import com.google.gson.annotations.SerializedName
import net.torberex.goods.bean.Goods

data class FoundListDetailData(
    @SerializedName("content_img")
    var imgs: List<String>,
    @SerializedName("forum")
    var forum: FoundForumInfo,
    @SerializedName("user")
    var user: FoundForumUser,
    @SerializedName("pro")
    var goods: List<Goods>
)
