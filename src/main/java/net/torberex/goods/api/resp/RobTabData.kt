package net.torberex.goods.api.resp

import com.google.gson.annotations.SerializedName

import net.torberex.goods.bean.Rob
import net.torberex.goods.bean.RobAct
import net.torberex.goods.bean.RobBanner

/**
 * 抢购数据
 */
data class RobTabData(
    @SerializedName("rob")
    var robs: List<Rob>,
    @SerializedName("act")
    var act: RobAct,
    @SerializedName("banner")
    var banner: List<RobBanner>
)
