/*
 * Saves a user's id and JSON-encoded info to SPUtils preferences and reads that info back as a
 * UserInfo.
 */
package net.torberex.user.utils

import com.blankj.utilcode.util.SPUtils
import net.torberex.common.utils.JsonUtil
import net.torberex.user.bean.User
import net.torberex.user.bean.UserInfo

object UserUtil{
    val sp : SPUtils by lazy { 
        SPUtils.getInstance() 
    }
    
    fun putUserInfo(user: User?){
        sp.put("user_id",user?.id ?: 0)
        // A missing user or missing nested info is stored as an empty string, just as the id falls
        // back to 0.
        sp.put("user_info",if (user?.user == null) "" else JsonUtil.toJson(user.user ?: ""))
    }
    fun getUserInfo() :UserInfo{
        return JsonUtil.fromJson<UserInfo>(sp.getString("user_info"),UserInfo::class.java)
    }
}
