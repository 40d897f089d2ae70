/*
 * Holds a user's profile as decoded by Gson, mapping snake_case JSON keys onto Kotlin properties.
 */
package net.torberex.user.bean

import com.google.gson.annotations.SerializedName

/**
 * All five properties are non-null and have no defaults, so Kotlin callers must supply each one.
 */
data class UserInfo(
    @SerializedName("user_name") var name: String, //用户昵称
    @SerializedName("mobile") var mobile: String, //用户手机号
    @SerializedName("user_type") var type: Int, //用户类型
    @SerializedName("show_img_url") var avater: String, //用户头像
    @SerializedName("show_zizhi_img_url") var zzImg: String //执业资格证
)
