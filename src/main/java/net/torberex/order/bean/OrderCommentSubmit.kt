/*
 * Parcelable pairing of one OrderGoods with comment text and images, initially empty.
 */
package net.torberex.order.bean

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class OrderCommentSubmit(
    val goods: OrderGoods,
    var comment: String = "",
    var imgs: ArrayList<String> = arrayListOf()
) : Parcelable
