/*
 * Builds one EasyHttp POST request per call for login, registration, user profile, messages,
 * wallet and the "jion" endpoints, and returns the Observable that execute produces, with the
 * response parsed into the class passed to execute. The object holds no state apart from the route
 * constants. The only outside value it reads is the imported userId, which goes into two of the
 * requests. Numbers are turned into text with string templates before they are sent, so page 3
 * goes out as "3". File arguments arrive as paths and are wrapped in java.io.File for upload.
 */
package net.torberex.user.api

import com.zhouyou.http.EasyHttp

import io.reactivex.Observable

import java.io.File

import net.torberex.common.userId
import net.torberex.user.bean.User
import net.torberex.user.bean.UserIndexBean

object UserApi {

    /**
     * Each route constant below is used by exactly one method, so changing a path touches only
     * that constant.
     */
    private const val URL_USER_LOGIN = "/app/login/login"
    private const val URL_USER_LOGIN_WX = "/app/login/wechat_login"
    private const val URL_USER_SEND_SMS = "/app/login/send_code"
    private const val URL_USER_REG_WX = "/app/login/wechat_reg"
    private const val URL_USER_REG = "/app/login/reg"
    private const val URL_COMPANY_REG = "/app/login/mer_reg"
    private const val URL_USER_FIND_PASS = "/app/login/back_pass"

    private const val URL_USER_GET_INFO = "/app/user/user_info"
    private const val URL_USER_INDEX = "/app/user/index"
    private const val URL_CHANGE_NAME = "/app/user/upd_user_name"
    private const val URL_TICKET_LIST = "/app/user/user_ticket"
    private const val URL_SCORE_LIST = "/app/user/user_point"
    private const val URL_MSG_LIST = "/app/user/user_notice"
    private const val URL_MY_POP_LIST = "/app/user/user_group"
    private const val URL_CHANGE_AVATER = "/app/user/upd_user_img"

    /**
     * The message detail route sits under /app/index while the message list sits under /app/user,
     * so the two message calls use different path prefixes.
     */
    private const val URL_MSG_DETAIL = "/app/index/notice"

    private const val URL_WALLET_USERDATA = "/app/wallet/user_data"
    private const val URL_WALLET_SHOURU_LIST = "/app/wallet/income_list"
    private const val URL_WALLET_TIXIAN_LIST = "/app/wallet/withdraw_list"
    private const val URL_WALLET_TIXIAN = "/app/wallet/withdraw"

    private const val URL_JION_APPLY = "/app/user/ruzhi_save"
    private const val URL_JION_INFO = "/app/user/ruzhi"

    /**
     * Sends the mobile number and password under the keys mobile and pass, and parses the reply
     * into User.
     */
    fun login(mobile: String, pass: String): Observable<User> {
        return EasyHttp
                .post(URL_USER_LOGIN)
                .params("mobile", mobile)
                .params("pass", pass)
                .execute(User::class.java)
    }

    fun loginWx(unionid: String): Observable<User> {
        return EasyHttp
                .post(URL_USER_LOGIN_WX)
                .params("unionid", unionid)
                .execute(User::class.java)
    }

    /**
     * The SmsType value is sent as text through a template, and the reply is kept as a raw String
     * rather than a bean.
     */
    fun getVcode(tel: String, type: SmsType): Observable<String> {
        return EasyHttp
                .post(URL_USER_SEND_SMS)
                .params("tel", tel)
                .params("type", "${type.value}")
                .execute(String::class.java)
    }

    fun regByWX(unionid: String, user_name: String, user_img: String, mobile: String, code: String):
            Observable<User> {
        return EasyHttp
                .post(URL_USER_REG_WX)
                .params("unionid", unionid)
                .params("user_name", user_name)
                .params("user_img", user_img)
                .params("mobile", mobile)
                .params("code", code)
                .execute(User::class.java)
    }

    fun regByUser(mobile: String, pass: String, pass2: String, code: String):
            Observable<User> {
        return EasyHttp
                .post(URL_USER_REG)
                .params("mobile", mobile)
                .params("pass", pass)
                .params("pass2", pass2)
                .params("code", code)
                .execute(User::class.java)
    }

    /**
     * The companyName argument goes out under user_name. The img path is uploaded as a file under
     * zizhi_img_url, and the fourth argument is null. A path such as "/sdcard/a/lic.jpg" uploads
     * the file under the name "lic.jpg". Unlike the other two registrations, the reply is a
     * String, not a User.
     */
    fun regByCompany(mobile: String, pass: String, pass2: String, code: String, companyName: String, img: String):
            Observable<String> {
        return EasyHttp
                .post(URL_COMPANY_REG)
                .params("mobile", mobile)
                .params("pass", pass)
                .params("pass2", pass2)
                .params("code", code)
                .params("user_name", companyName)
                .params("zizhi_img_url", File(img), File(img).name, null)
                .execute(String::class.java)
    }

    fun findPass(mobile: String, pass: String, pass2: String, code: String):
            Observable<String> {
        return EasyHttp
                .post(URL_USER_FIND_PASS)
                .params("mobile", mobile)
                .params("pass", pass)
                .params("pass2", pass2)
                .params("code", code)
                .execute(String::class.java)
    }

    /**
     * The user_id parameter is built from the shared userId at the moment of the call, so if
     * userId is 42 the request sends "42".
     */
    fun getUserInfoByNet(): Observable<User> {
        return EasyHttp
                .post(URL_USER_GET_INFO)
                .params("user_id", "$userId")
                .execute(User::class.java)
    }

    fun getUserIndexInfo(): Observable<UserIndexBean> {
        return EasyHttp
                .post(URL_USER_INDEX)
                .params("user_id", "$userId")
                .execute(UserIndexBean::class.java)
    }

    /**
     * Sends only the new name, with no user_id, unlike the two profile calls above.
     */
    fun changUserName(name: String): Observable<String> {
        return EasyHttp
                .post(URL_CHANGE_NAME)
                .params("user_name", name)
                .execute(String::class.java)
    }

    /**
     * Both integers go out as text, so type 1 and page 2 are sent as "1" and "2".
     */
    fun getTicketList(type: Int, page: Int): Observable<TicketListData> {
        return EasyHttp
                .post(URL_TICKET_LIST)
                .params("type", "$type")
                .params("page", "$page")
                .execute(TicketListData::class.java)
    }

    fun getScoreList(page: Int): Observable<ScoreData> {
        return EasyHttp
                .post(URL_SCORE_LIST)
                .params("page", "$page")
                .execute(ScoreData::class.java)
    }

    fun getMsgList(page: Int): Observable<MsgData> {
        return EasyHttp
                .post(URL_MSG_LIST)
                .params("page", "$page")
                .execute(MsgData::class.java)
    }

    /**
     * The userId parameter shadows the imported userId, so the uid sent is the argument, not the
     * shared value.
     */
    fun getPopUsers(page: Int, userId: String): Observable<PopUserData> {
        return EasyHttp
                .post(URL_MY_POP_LIST)
                .params("page", "$page")
                .params("uid", userId)
                .execute(PopUserData::class.java)
    }

    fun getMsgDetail(id: Int): Observable<MsgDetailData> {
        return EasyHttp
                .post(URL_MSG_DETAIL)
                .params("id", "$id")
                .execute(MsgDetailData::class.java)
    }

    /**
     * One File instance supplies both the upload body and its name under upload_file, with the
     * fourth argument null, as in regByCompany.
     */
    fun changeAvater(path: String): Observable<String> {
        val file = File(path)
        return EasyHttp
                .post(URL_CHANGE_AVATER)
                .params("upload_file", file, file.name, null)
                .execute(String::class.java)
    }

    /**
     * Sends no parameters and maps the reply onto WalletData.
     */
    fun getWalletData(): Observable<WalletData> {
        return EasyHttp
                .post(URL_WALLET_USERDATA)
                .execute(WalletData::class.java)
    }

    fun getWalletShouruList(page: Int): Observable<WalletShouruListData> {
        return EasyHttp
                .post(URL_WALLET_SHOURU_LIST)
                .params("page", "$page")
                .execute(WalletShouruListData::class.java)
    }

    fun getWalletTixianList(page: Int): Observable<WalletTixianListData> {
        return EasyHttp
                .post(URL_WALLET_TIXIAN_LIST)
                .params("page", "$page")
                .execute(WalletTixianListData::class.java)
    }

    /**
     * Posts with no parameters, and the reply stays a raw String.
     */
    fun tixian(): Observable<String> {
        return EasyHttp
                .post(URL_WALLET_TIXIAN)
                .execute(String::class.java)
    }

    fun getJionData(): Observable<JionData> {
        return EasyHttp
                .post(URL_JION_INFO)
                .execute(JionData::class.java)
    }

    /**
     * The request keys differ from the parameter names: bank is sent as card_user_name and card as
     * card_number.
     */
    fun jionApply(name: String, address: String, bank: String, card: String): Observable<String> {
        return EasyHttp
                .post(URL_JION_APPLY)
                .params("name", name)
                .params("address", address)
                .params("card_user_name", bank)
                .params("card_number", card)
                .execute(String::class.java)
    }
}
