/*
 * Carries one page of goods comments, and totalPage gives the number of pages.
 */
package net.torberex.goods.api.resp

import com.google.gson.annotations.SerializedName

import net.torberex.goods.bean.GoodsComment

data class GoodsDetailCommentData(
    @SerializedName("totalpage")
    var totalPage: Int,
    @SerializedName("comment")
    var comments: List<GoodsComment>
)
