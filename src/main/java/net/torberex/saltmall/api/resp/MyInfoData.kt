/*
 * Holds the follow, collect and forum counts read from the identically named JSON keys.
 */
package net.torberex.saltmall.api.resp

import com.google.gson.annotations.SerializedName

data class MyInfoData(@SerializedName("follow") var follow: Int,
                      @SerializedName("collect") var collect: Int,
                      @SerializedName("forum") var forum: Int)
