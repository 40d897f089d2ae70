/*
 * Region id-and-name pair read from JSON by Gson and parcelable for passing between Android
 * components.
 */
package net.torberex.order.bean

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class AddrRegion(
        @SerializedName("id") var id: Int,
        @SerializedName("name") var name: String
) : Parcelable {

    /**
     * The string form is only the name, with no id.
     */
    override fun toString(): String {
        return name
    }
}
