/*
 * Builds the app's backend requests: each function starts an EasyHttp POST to one of the private
 * relative paths, adds form fields with every number turned into a string, and returns an RxJava
 * Observable that parses the response into the requested class. Endpoints that have no response
 * model parse the body as a plain String. The functions share no state except the path constants,
 * so calls can be made in any order. The delete functions join their ids into one comma-separated
 * field, and adding a post attaches image files as indexed upload parts.
 */
package net.torberex.saltmall.api

import com.zhouyou.http.EasyHttp
import io.reactivex.Observable
import net.torberex.common.adapter.ImageItem
import net.torberex.saltmall.api.resp.HomeResp
import net.torberex.saltmall.api.resp.MyInfoData
import net.torberex.saltmall.api.resp.ShopDetailData
import net.torberex.saltmall.api.resp.ShopListData
import net.torberex.saltmall.bean.FoundCommentListData
import net.torberex.saltmall.bean.FoundDynamicListData
import net.torberex.saltmall.bean.FoundFollowListData
import net.torberex.saltmall.bean.FoundListDetailData
import net.torberex.saltmall.bean.FoundListInfoData
import net.torberex.saltmall.bean.FoundListTabData
import net.torberex.saltmall.bean.FoundVideoListData

/**
 * Stateless singleton; each function builds a new request on every call, so callers subscribe to
 * the returned Observable to get the result.
 */
object Apis {

    /**
     * Paths are relative and hold no host, so the same constants work for whatever base address
     * EasyHttp is set up with.
     */
    private const val URL_HOME_DATA = "/app/index/index"

    private const val URL_SHOP_LIST = "/app/store/index"
    private const val URL_SHOP_DETAIL = "/app/store/store_info"

    private const val URL_FOUND_FOUND_LIST_TAB = "/app/find/forum_type"
    private const val URL_FOUND_FOUND_LIST_INFO = "/app/find/forum_index"
    private const val URL_FOUND_MY_FOUND_LIST_INFO = "/app/find/my_forum_index"
    private const val URL_FOUND_MY_COLLECT_LIST_INFO = "/app/find/forum_collect_list"
    private const val URL_FOUND_FOLLOW_LIST = "/app/find/follow_index"
    private const val URL_FOUND_DYNAMIC_LIST = "/app/find/dynamic_index"
    private const val URL_FOUND_VIDEO_LIST = "/app/find/video_index"
    private const val URL_FOUND_ZAN = "/app/find/forum_zan"
    private const val URL_FOUND_COLLECT = "/app/find/forum_collect"
    private const val URL_FOUND_FOUND_DEL_INFO = "/app/find/forum_del"
    private const val URL_FOUND_COLLECT_DEL = "/app/find/forum_collect_del"
    private const val URL_FOUND_ZAN_COMMENT = "/app/find/comment_zan"
    private const val URL_FOUND_USER_FOLLOW = "/app/find/user_follow_add"
    private const val URL_FOUND_COMMENT_LIST = "/app/find/forum_comment"
    private const val URL_FOUND_COMMENT_SEND = "/app/find/forum_comment_save"
    private const val URL_FOUND_DYNAMIC_DEL = "/app/find/dynamic_del"
    private const val URL_FOUND_FOUND_LIST_DETAIL = "/app/find/forum_info"
    private const val URL_FOUND_FOUND_ADD_INFO = "/app/find/forum_add"

    /**
     * Despite its FOUND prefix, this path is used only by getMyInfo.
     */
    private const val URL_FOUND_MY_INFO = "/app/find/my_total"

    /**************************  首页 start  *******************************/

    fun getHomeData(): Observable<HomeResp> = EasyHttp.post(URL_HOME_DATA)
        .execute(HomeResp::class.java)

    /**************************  首页 end  *******************************/

    /**************************  全部门店 start  *******************************/

    fun getShopList(lng: String, lat: String, area_id: Int, store_name: String, page: Int): Observable<ShopListData> =
        EasyHttp.post(URL_SHOP_LIST)
            .params("lng", lng)
            .params("lat", lat)
            .params("area_id", area_id.toString())
            .params("store_name", store_name)
            .params("page", page.toString())
            .execute(ShopListData::class.java)

    /**************************  全部门店 end  *******************************/

    /**************************  门店详情 start  *******************************/

    fun getShopDetail(id: Int): Observable<ShopDetailData> = EasyHttp.post(URL_SHOP_DETAIL)
        .params("st_id", id.toString())
        .execute(ShopDetailData::class.java)
    /**************************  门店详情 end  *******************************/

    /**************************  发现 start  *******************************/

    fun getFoundListTab(): Observable<FoundListTabData> = EasyHttp.post(URL_FOUND_FOUND_LIST_TAB)
        .execute(FoundListTabData::class.java)

    /**
     * page and ft_id go out as decimal strings, e.g. page 2 becomes "2"; title defaults to empty,
     * so the field is sent even when the caller gives no search text.
     */
    fun getFoundListInfo(page: Int, ft_id: Int, title: String = ""): Observable<FoundListInfoData> =
        EasyHttp.post(URL_FOUND_FOUND_LIST_INFO)
            .params("page", page.toString())
            .params("ft_id", ft_id.toString())
            .params("title", title)
            .execute(FoundListInfoData::class.java)

    /**
     * Same paging and title rules as getFoundListInfo, but without a type id.
     */
    fun getMyFoundListInfo(page: Int, title: String = ""): Observable<FoundListInfoData> =
        EasyHttp.post(URL_FOUND_MY_FOUND_LIST_INFO)
            .params("page", page.toString())
            .params("title", title)
            .execute(FoundListInfoData::class.java)

    /**
     * Returns the same response model as the post lists, so the same parsing code handles
     * collected posts.
     */
    fun getMyCollectListInfo(page: Int): Observable<FoundListInfoData> =
        EasyHttp.post(URL_FOUND_MY_COLLECT_LIST_INFO)
            .params("page", page.toString())
            .execute(FoundListInfoData::class.java)

    /**
     * title defaults to empty and is always sent, as in the other list calls.
     */
    fun getFoundFollowList(page: Int, title: String = ""): Observable<FoundFollowListData> =
        EasyHttp.post(URL_FOUND_FOLLOW_LIST)
            .params("page", page.toString())
            .params("title", title)
            .execute(FoundFollowListData::class.java)

    /**
     * Only the page number is sent; any other filtering is not set by this call.
     */
    fun getFoundDynamicList(page: Int): Observable<FoundDynamicListData> =
        EasyHttp.post(URL_FOUND_DYNAMIC_LIST)
            .params("page", page.toString())
            .execute(FoundDynamicListData::class.java)

    fun getFoundVideoList(page: Int): Observable<FoundVideoListData> =
        EasyHttp.post(URL_FOUND_VIDEO_LIST)
            .params("page", page.toString())
            .execute(FoundVideoListData::class.java)

    /**
     * The response is returned as an unparsed String, so callers handle success checks themselves.
     */
    fun delFoundDynamic(id: Int): Observable<String> = EasyHttp.post(URL_FOUND_DYNAMIC_DEL)
        .params("id", id.toString())
        .execute(String::class.java)

    /**
     * Fetches one post by id and parses it into FoundListDetailData.
     */
    fun getFoundListDetail(id: Int): Observable<FoundListDetailData> = EasyHttp.post(URL_FOUND_FOUND_LIST_DETAIL)
        .params("id", id.toString())
        .execute(FoundListDetailData::class.java)

    /**
     * Sends only the post id; whether the call likes or unlikes is not chosen here.
     */
    fun zan(id: Int): Observable<String> = EasyHttp.post(URL_FOUND_ZAN)
        .params("id", id.toString())
        .execute(String::class.java)

    fun collect(id: Int): Observable<String> = EasyHttp.post(URL_FOUND_COLLECT)
        .params("id", id.toString())
        .execute(String::class.java)

    /**
     * vararg ids are joined with commas, e.g. delFoundInfo(3, 7, 12) sends ids="3,7,12"; with no
     * arguments the field is sent as an empty string.
     */
    fun delFoundInfo(vararg ids: Int): Observable<String> = EasyHttp
        .post(URL_FOUND_FOUND_DEL_INFO)
        .params("ids", StringBuffer().also { buffer ->
            ids.forEachIndexed { index, i ->
                if (index != 0) buffer.append(",")
                // A comma goes before every element except the first, so the result never has a
                // leading or trailing separator.
                buffer.append(i)
            }
        }.toString())
        .execute(String::class.java)

    /**
     * Joins ids the same way as delFoundInfo; a single id, e.g. delCollect(5), sends "5".
     */
    fun delCollect(vararg ids: Int): Observable<String> = EasyHttp
        .post(URL_FOUND_COLLECT_DEL)
        .params("ids", StringBuffer().also { buffer ->
            ids.forEachIndexed { index, i ->
                if (index != 0) buffer.append(",")
                buffer.append(i)
            }
        }.toString())
        .execute(String::class.java)

    /**
     * Takes a comment id rather than a post id, but otherwise matches zan.
     */
    fun zanComment(id: Int): Observable<String> = EasyHttp
        .post(URL_FOUND_ZAN_COMMENT)
        .params("id", id.toString())
        .execute(String::class.java)

    /**
     * type is forwarded unchanged; this function does not check or restrict its values.
     */
    fun followUser(follow_user_id: Int, type: Int): Observable<String> = EasyHttp
        .post(URL_FOUND_USER_FOLLOW)
        .params("follow_user_id", follow_user_id.toString())
        .params("type", type.toString())
        .execute(String::class.java)

    /**
     * Paged comments for one post; both numbers are sent as strings.
     */
    fun getFoundCommentList(forum_id: Int, page: Int): Observable<FoundCommentListData> = EasyHttp
        .post(URL_FOUND_COMMENT_LIST)
        .params("forum_id", forum_id.toString())
        .params("page", page.toString())
        .execute(FoundCommentListData::class.java)

    /**
     * All five fields are always sent, so for a plain comment the caller must still pass values
     * for comment_id, reply_user_id and pid.
     */
    fun sendFoundComment(
        forum_id: Int,
        content: String,
        comment_id: Int,
        reply_user_id: Int,
        pid: Int
    ): Observable<String> = EasyHttp
        .post(URL_FOUND_COMMENT_SEND)
        .params("forum_id", forum_id.toString())
        .params("content", content)
        .params("comment_id", comment_id.toString())
        .params("reply_user_id", reply_user_id.toString())
        .params("pid", pid.toString())
        .execute(String::class.java)

    /**
     * The name argument is sent under the "title" key, not "name"; text fields are added before
     * the image parts.
     */
    fun addFoundInfo(
        ft_id: Int,
        content_str: String,
        name: String,
        remark: String,
        imgs: List<ImageItem>
    ): Observable<String> = EasyHttp
        .post(URL_FOUND_FOUND_ADD_INFO)
        .params("ft_id", ft_id.toString())
        .params("content_str", content_str)
        .params("title", name)
        .params("remark", remark)
        .apply {
            // Inside apply the calls go to the same request builder, so the chain keeps going;
            // each image becomes a part keyed upload_img[0], upload_img[1] and so on, named after
            // its file, and an empty list adds no parts.
            imgs.forEachIndexed { index, imageItem ->
                params(
                    "upload_img[$index]", imageItem.file, imageItem.file.name, null
                )
            }
        }
        .execute(String::class.java)

    /**************************  发现 end  *******************************/

    /**************************  我的 start  *******************************/

    fun getMyInfo(): Observable<MyInfoData> = EasyHttp.post(URL_FOUND_MY_INFO)
        .execute(MyInfoData::class.java)

    /**************************  我的 end  *******************************/

}
