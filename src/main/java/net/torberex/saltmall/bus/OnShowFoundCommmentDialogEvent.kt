/*
 * Carries comment_id, reply_user_id and pid to the comment dialog, each defaulting to 0.
 */
package net.torberex.saltmall.bus

data class OnShowFoundCommmentDialogEvent(val comment_id: Int = 0, val reply_user_id: Int = 0, val pid: Int = 0) {

}
