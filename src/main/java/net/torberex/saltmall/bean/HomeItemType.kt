/*
 * Numbers the three home item kinds; HomeItemEntity.getItemType returns these values.
 */
package net.torberex.saltmall.bean

enum class HomeItemType(val value: Int) {
    BANNER(1),
    ACT(2),
    GOODS(3),
}
