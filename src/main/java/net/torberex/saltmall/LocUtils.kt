/*
 * Requests one Baidu location fix and hands latitude and longitude to a caller's listener.
 * getLocInfo applies the options, stores the listener and starts the client; the inner listener
 * receives the result, reports it only on success codes and stops the client. Client, listener and
 * options are created lazily on first use.
 */
package net.torberex.saltmall

import android.content.Context

import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import com.blankj.utilcode.util.LogUtils

class LocUtils(context: Context) {

    /**
     * Built with the context passed to the constructor the first time initOption touches it.
     */
    private val mLocationClient: LocationClient by lazy { LocationClient(context) }
    private val myListener: MyLocationListener by lazy { MyLocationListener() }
    private val option: LocationClientOption by lazy { LocationClientOption() }
    var listener: OnLocSuccListener? = null

    private fun initOption() {
        mLocationClient.registerLocationListener(myListener)    //注册监听函数

        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy) //高精度定位模式
        option.setCoorType("bd09ll") //返回的定位结果坐标系
        option.setScanSpan(0) //0 表示单次定位
        option.setOpenGps(true)
        option.setLocationNotify(false)
        option.setIgnoreKillProcess(false)
        option.SetIgnoreCacheException(false)
        option.setWifiCacheTimeOut(5 * 60 * 1000) //5分钟
        option.setEnableSimulateGps(false)
        option.setIsNeedAddress(true) //需要地址信息
        mLocationClient.setLocOption(option)
    }


    /**
     * Order matters: the options and the listener registration go in before start(), and the
     * listener is set before any result can arrive; a later call replaces the earlier listener.
     */
    fun getLocInfo(listener: OnLocSuccListener) {
        initOption()
        this.listener = listener
        mLocationClient.start()
    }

    /**
     * Inner so it can read the current listener and stop the outer client.
     */
    inner class MyLocationListener : BDAbstractLocationListener() {
        override fun onReceiveLocation(location: BDLocation) {
            val latitude = location.latitude
            val longitude = location.longitude
            val locType = location.locType

            LogUtils.d("error " + locType)
            listener?.let {
                // 61、161 为定位成功的返回码
                when (locType) {
                    // On any other code the listener gets no call, so the caller hears nothing
                    // about a failure.
                    61, 161 -> {
                        it.onLatlng(latitude, longitude)
                    }
                }
                // The client stops after this single fix, successful or not.
                mLocationClient.stop()
            }
        }
    }
}
