/*
 * Callback that receives a located position as a latitude and longitude pair.
 */
package net.torberex.saltmall

interface OnLocSuccListener {
    fun onLatlng(lat: Double, lng: Double)
}
