package net.torberex.saltmall.bus

/**
 * 搜索内容
 */
data class OnSearchFoundListInfo(val keyword: String) {
}
