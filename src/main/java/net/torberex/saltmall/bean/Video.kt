/*
 * Holds one Gson-mapped video entry whose img property reads the JSON key video_img_url.
 */
package net.torberex.saltmall.bean

import com.google.gson.annotations.SerializedName

data class Video(
		@SerializedName("id")
		var id: Int,
		@SerializedName("title")
		var title: String,
		@SerializedName("video_img_url")
		var img: String,
		@SerializedName("url")
		var url: String) {

}
