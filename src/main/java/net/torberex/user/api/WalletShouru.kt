/*
 * One income row; Gson fills each field from its SerializedName key, so add_time lands in time and
 * img_url in image.
 */
package net.torberex.user.api

import com.google.gson.annotations.SerializedName

data class WalletShouru(@SerializedName("user_name") var name: String,
                        @SerializedName("img_url") var image: String,
                        @SerializedName("title") var title: String,
                        @SerializedName("money") var money: String,
                        @SerializedName("add_time") var time: String)
