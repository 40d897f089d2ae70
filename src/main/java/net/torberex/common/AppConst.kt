/*
 * Holds app-wide constants and two preference-backed properties; curCity and userId read SPUtils
 * on every access and return 0 when nothing is stored.
 */
package net.torberex.common

import android.os.Environment
import com.blankj.utilcode.util.SPUtils

/**
 * Des 全局常量
 */


var curCity: Int
    get() = SPUtils.getInstance().getInt("cur_city", 0)
    set(value) = SPUtils.getInstance().put("cur_city", value)

/**
 * Read-only here; its key equals SP_USER_ID, just as curCity's key equals SP_CUR_CITY.
 */
val userId: Int
    get() = SPUtils.getInstance().getInt("user_id", 0)

object AppConst {
    const val TAG = "demoapp"
    const val HTTP_TAG = "${TAG}_http"

    const val BASE_URL = "https://api.demo-service.example/"

    const val PAY_TYPE_ALIPAY = 1
    const val PAY_TYPE_WX = 2

    const val USER_TYPE_MAN = 1
    const val USER_TYPE_COMPANY = 2

    // Built from the external storage root when AppConst is first initialised, and DISK_PIC nests
    // under it.
    val DISK_ROOT = Environment.getExternalStorageDirectory().path + "/demoapp"
    val DISK_PIC = "$DISK_ROOT/pic"

    const val SP_SEARCH_HISTORY = "search_history"
    const val SP_USER_ID = "user_id"
    const val SP_CUR_CITY = "cur_city"
    const val SP_USER_Info = "user_info"

    const val SP_LOC_LATLNG = "loc_latlng"
    const val SP_LOC_ADDR = "loc_addr"
}
