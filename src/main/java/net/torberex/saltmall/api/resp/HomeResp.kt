/*
 * Gson reads the home screen JSON into this holder: lists of banners, categories, notices, goods
 * and city entries (key prov), plus one act object.
 */
package net.torberex.saltmall.api.resp

import com.google.gson.annotations.SerializedName
import net.torberex.saltmall.bean.HomeAct
import net.torberex.saltmall.bean.HomeBanner
import net.torberex.saltmall.bean.HomeCategory
import net.torberex.saltmall.bean.HomeCity
import net.torberex.saltmall.bean.HomeGoods
import net.torberex.saltmall.bean.HomeNotice

/**
 * Every property is nullable and defaults to null, so any key absent from the response leaves that
 * property null and callers must check each one.
 */
data class HomeResp(@SerializedName("banner") var banners: List<HomeBanner>? = null,
                    @SerializedName("type") var categorys: List<HomeCategory>? = null,
                    @SerializedName("notice") var notices: List<HomeNotice>? = null,
                    @SerializedName("act") var act: HomeAct? = null,
                    @SerializedName("pro_list") var goods: List<HomeGoods>? = null,
                    @SerializedName("prov") var citys: List<HomeCity>? = null)
