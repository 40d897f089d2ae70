/*
 * Holds Gson-decoded JSON flags and contact fields, with each property bound to its JSON key by
 * SerializedName.
 */
package net.torberex.user.bean

import com.google.gson.annotations.SerializedName

/**
 * Only isShowNotice and serverQQ have defaults, so serverTels must be passed explicitly even
 * though it may be null.
 */
data class UserIndexBean(
    @SerializedName("dfk") var isShowDfk: Boolean,
    @SerializedName("dfh") var isShowDfh: Boolean,
    @SerializedName("dsh") var isShowDsh: Boolean,
    @SerializedName("dpj") var isShowDpj: Boolean,
    @SerializedName("notice") var isShowNotice: Boolean? = false,
    @SerializedName("server_qq") var serverQQ: String? = null,
    @SerializedName("server_tel_arr") var serverTels: List<String>?
)
