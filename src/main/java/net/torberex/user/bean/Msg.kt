/*
 * Holds a message record that Gson fills from JSON, and @Parcelize generates its Parcelable code
 * so it can be written into a Parcel.
 */
package net.torberex.user.bean

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

/**
 * Only content is nullable; the other fields are declared non-null.
 */
@Parcelize
data class Msg(
    @SerializedName("id")
    var id: Int,
    @SerializedName("desc")
    var desc: String,
    @SerializedName("title")
    var title: String,
    @SerializedName("add_time")
    var time: String,
    @SerializedName("content")
    var content: String?
):Parcelable
