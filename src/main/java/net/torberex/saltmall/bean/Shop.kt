/*
 * Holds one store record that Gson fills from JSON, each property bound to a key by
 * @SerializedName. The constructor defaults id to 0, only name and addr are non-null, and the
 * coordinates and distance stay strings.
 */
package net.torberex.saltmall.bean

import com.google.gson.annotations.SerializedName

data class Shop(
		@SerializedName("id")
		var id: Int = 0,
		@SerializedName("store_name")
		var name: String,
		@SerializedName("store_address")
		var addr: String,
		@SerializedName("distance")
		var distance: String?,
		@SerializedName("lng")
		var lng: String?,
		@SerializedName("lat")
		var lat: String?,
		@SerializedName("store_logo")
		var img: String?,
		@SerializedName("store_content")
		var content: String?,
		@SerializedName("store_tel")

		var tel: String?) {

}
