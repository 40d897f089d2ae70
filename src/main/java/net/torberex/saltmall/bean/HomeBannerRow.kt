/*
 * Bundles the banner, notice and category lists for one banner-type home item; any of the lists
 * may be null.
 */
package net.torberex.saltmall.bean

data class HomeBannerRow(
    var banners: List<HomeBanner>?,
    var notices: List<HomeNotice>?,
    var categorys: List<HomeCategory>?,
)
