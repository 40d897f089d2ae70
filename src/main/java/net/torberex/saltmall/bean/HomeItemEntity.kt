/*
 * Wraps one row of the home list for a multi-item adapter. Each constructor copies the fields of
 * one row kind and sets type to match. getItemType then reports that type's number, which the
 * adapter uses to pick the layout.
 */
package net.torberex.saltmall.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

class HomeItemEntity : MultiItemEntity {
    /**
     * Every constructor sets this. Only the fields of that row kind are filled, and the others
     * stay null.
     */
    var type: HomeItemType
    var banners: List<HomeBanner>? = null
    var notices: List<HomeNotice>? = null
    var categorys: List<HomeCategory>? = null

    var act: HomeAct? = null

    var goods: List<HomeGoods>? = null

    /**
     * Returns 1, 2 or 3 from HomeItemType.value; for example, an entity built from a HomeGoodsRow
     * returns 3.
     */
    override fun getItemType(): Int {
        return type.value
    }

    constructor(row: HomeBannerRow) {
        this.banners = row.banners
        this.notices = row.notices
        this.categorys = row.categorys
        type = HomeItemType.BANNER
    }

    /**
     * A null act is accepted and still gives an ACT item whose act is null.
     */
    constructor(row: HomeAct?) {
        this.act = row
        type = HomeItemType.ACT
    }

    constructor(row: HomeGoodsRow) {
        this.goods = row.goods
        type = HomeItemType.GOODS
    }

}
