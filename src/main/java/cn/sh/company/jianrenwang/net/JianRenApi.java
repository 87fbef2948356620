/*
 * Declares the app's backend HTTP endpoints as a Retrofit service interface, which Retrofit turns
 * into a working implementation at runtime, with each path resolved against the base URL of the
 * Retrofit instance that creates it. Arguments travel as URL query parameters even on POST;
 * imageFileUpload is the one multipart call, and it sends its parts in the request body. Every
 * method returns an RxJava 2 Observable of BaseBeen, typed with the parsed payload where one is
 * expected or left raw where only the envelope matters, so the Retrofit instance needs an RxJava 2
 * call adapter. No request is sent until a caller subscribes, and subscribing again sends it
 * again. The interface holds no state; most calls carry the caller's id explicitly as cId.
 */
package cn.sh.company.jianrenwang.net;

import cn.sh.company.jianrenwang.module.reponse.BaseBeen;
import cn.sh.company.jianrenwang.module.reponse.CityBeen;
import cn.sh.company.jianrenwang.module.reponse.CommentDetail;
import cn.sh.company.jianrenwang.module.reponse.CommentReply;
import cn.sh.company.jianrenwang.module.reponse.CurrencyDetail;
import cn.sh.company.jianrenwang.module.reponse.CustomerImages;
import cn.sh.company.jianrenwang.module.reponse.FollowBeen;
import cn.sh.company.jianrenwang.module.reponse.GroupCity;
import cn.sh.company.jianrenwang.module.reponse.GroupInfo;
import cn.sh.company.jianrenwang.module.reponse.GroupMember;
import cn.sh.company.jianrenwang.module.reponse.JianTourismBeen;
import cn.sh.company.jianrenwang.module.reponse.LeftMenu;
import cn.sh.company.jianrenwang.module.reponse.LevelInfoBeen;
import cn.sh.company.jianrenwang.module.reponse.MchPayApp;
import cn.sh.company.jianrenwang.module.reponse.MyReplyList;
import cn.sh.company.jianrenwang.module.reponse.NavigationBeen;
import cn.sh.company.jianrenwang.module.reponse.NearbyBeen;
import cn.sh.company.jianrenwang.module.reponse.QuestionChatDetail;
import cn.sh.company.jianrenwang.module.reponse.ReplyList;
import cn.sh.company.jianrenwang.module.reponse.ResVipPrice;
import cn.sh.company.jianrenwang.module.reponse.ShareBeen;
import cn.sh.company.jianrenwang.module.reponse.ShareDetailBeen;
import cn.sh.company.jianrenwang.module.reponse.SplashBeen;
import cn.sh.company.jianrenwang.module.reponse.SubscribeBeen;
import cn.sh.company.jianrenwang.module.reponse.SystemMessage;
import cn.sh.company.jianrenwang.module.reponse.TourismGroup;
import cn.sh.company.jianrenwang.module.reponse.TourismGroupDetail;
import cn.sh.company.jianrenwang.module.reponse.TourismMineBeen;
import cn.sh.company.jianrenwang.module.reponse.TourismTag;
import cn.sh.company.jianrenwang.module.reponse.User;
import cn.sh.company.jianrenwang.module.reponse.UserInfo;

import io.reactivex.Observable;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;

import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * 简人的网络请求接口
 */
public interface JianRenApi {
    /**
     * 获取城市数据
     *
     * @return
     */
    @GET("getCityData")
    Observable<BaseBeen<List<CityBeen>>> getCityData();

    /**
     * 上传图片
     *
     * @param partList
     * @return
     */
    @Multipart
    @POST("imageFileUpload")
    Observable<BaseBeen<List<String>>> imageFileUpload(@Part List<MultipartBody.Part> partList);

    /**
     * 绑定微信
     *
     * @param cId
     * @param code
     * @return
     */
    @POST("bindWechat")
    Observable<BaseBeen> bindWechat(@Query("cId") int cId,
                                    @Query("code") String code);

    /**
     * 重新绑定微信号
     *
     * @param cId
     * @return
     */
    @POST("reBindWechat")
    Observable<BaseBeen> reBindWechat(@Query("cId") int cId);

    /**
     * 绑定手机号码
     *
     * @param cId
     * @param phone
     * @return
     */
    @POST("bindPhone")
    Observable<BaseBeen> bindPhone(@Query("cId") int cId,
                                   @Query("phone") String phone,
                                   @Query("code") String code);

    /**
     * 重新绑定手机号码
     *
     * @param cId
     * @param phone
     * @return
     */
    @POST("reBindPhone")
    Observable<BaseBeen> reBindPhone(@Query("cId") int cId,
                                     @Query("phone") String phone,
                                     @Query("code") String code);

    /**
     * 微信登录
     *
     * @param code
     * @return
     */
    @POST("weixin/appLogin")
    Observable<BaseBeen<User>> appLogin(@Query("code") String code, @Query("source") int source);

    /**
     * Sends phone, code and source as query parameters on a POST, with the same source parameter
     * and the same User payload type as appLogin. Retrofit leaves out a String query whose value
     * is null, so a null phone or code drops that key from the URL instead of sending the text
     * "null".
     */
    @POST("weixin/phoneLogin")
    Observable<BaseBeen<User>> phoneLogin(@Query("phone") String phone, @Query("code") String code, @Query("source") int source);

    /**
     * 用户注销
     *
     * @param cId
     * @return
     */
    @POST("customer/clearAccount")
    Observable<BaseBeen> clearAccount(@Query("cId") int cId);

    /**
     * 获取播放页相关数据
     *
     * @return
     */
    @GET("getAdSplash")
    Observable<BaseBeen<SplashBeen>> getAdSplash();

    /**
     * 获取侧边路导航、或旅途图
     *
     * @return
     */
    @GET("getNav")
    Observable<BaseBeen<List<NavigationBeen>>> getNavigation();

    /**
     * 获取用户发布的旅途
     *
     * @param cId
     * @param ccid
     * @return
     */
    @GET("getTourismByCId")
    Observable<BaseBeen<List<TourismMineBeen>>> getTourismByCId(@Query("cId") int cId,
                                                                @Query("ccid") int ccid,
                                                                @Query("limit") int limit,
                                                                @Query("page") int page);

    /**
     * 是否需要身份认证
     *
     * @param cId
     * @return
     */
    @GET("postNeedVerify")
    Observable<BaseBeen> postNeedVerify(@Query("cId") int cId);

    /**
     * 根据ID删除旅途
     *
     * @param cId
     * @param id
     * @return
     */
    @POST("delTourismById")
    Observable<BaseBeen> delTourismById(@Query("cId") int cId, @Query("id") int id);

    /**
     * 获取关注、粉丝、黑名单用户
     *
     * @param id    用户ID
     * @param type  所求类型
     * @param limit
     * @param page
     * @return
     */
    @GET("customer/getFollows")
    Observable<BaseBeen<List<FollowBeen>>> getFollows(@Query("cId") int id,
                                                      @Query("type") int type,
                                                      @Query("limit") int limit,
                                                      @Query("page") int page);


    /**
     * Sends the coordinates as doubles, which Retrofit's default conversion renders with toString,
     * so a latitude of 31.23 goes out as "31.23". The sex, limit and page values are primitive
     * ints, so all six parameters are always present in the URL, even when they are zero.
     */
    @GET("getPeopleNearby")
    Observable<BaseBeen<List<NearbyBeen>>> getPeopleNearby(@Query("cId") int cId,
                                                           @Query("sex") int sex,
                                                           @Query("lng") double lng,
                                                           @Query("lat") double lat,
                                                           @Query("limit") int limit,
                                                           @Query("page") int page);


    /**
     * 根据ID获取用户信息
     *
     * @param cId
     * @param ccid
     * @return
     */
    @GET("getCustomerById")
    Observable<BaseBeen<UserInfo>> getCustomerById(@Query("cId") int cId, @Query("ccid") int ccid);

    /**
     * 获取图片墙
     *
     * @param cId
     * @return
     */
    @GET("getCustomerGallery")
    Observable<BaseBeen<List<CustomerImages>>> getCustomerGallery(@Query("cId") int cId, @Query("limit") int limit,
                                                                  @Query("page") int page);

    /**
     * 获取会员级别相关信息
     *
     * @param cId
     * @return
     */
    @GET("weixin/getLevelInf")
    Observable<BaseBeen<LevelInfoBeen>> getLevelInf(@Query("cId") int cId);

    /**
     * 获取减肥记列表
     *
     * @param cId
     * @param limit
     * @param page
     * @return
     */
    @POST("getTourismByConditions")
    Observable<BaseBeen<List<JianTourismBeen>>> getJianTourism(@Query("cId") int cId,
                                                               @Query("lng") double lng,
                                                               @Query("lat") double lat,
                                                               @Query("conditions['sort']") String sort,
                                                               @Query("conditions['destination']") String destination,
                                                               @Query("conditions['theme']") String theme,
                                                               @Query("limit") int limit,
                                                               @Query("page") int page);

    /**
     * 获取关注的用户发布的减肥记
     *
     * @param cId
     * @return
     */
    @GET("getSubscribeByCId")
    Observable<BaseBeen<SubscribeBeen>> getSubscribeByCId(@Query("cId") int cId);

    /**
     * 获取关注列表
     *
     * @param cId
     * @param lng
     * @param lat
     * @param limit
     * @param page
     * @return
     */
    @GET("getHomeSubscribeByCId")
    Observable<BaseBeen<List<JianTourismBeen>>> getHomeSubscribeByCId(@Query("cId") int cId,
                                                                      @Query("lng") double lng,
                                                                      @Query("lat") double lat,
                                                                      @Query("limit") int limit,
                                                                      @Query("page") int page);

    /**
     * 根据ID删除关注旅途
     *
     * @param id
     * @param cId
     * @return
     */
    @POST("delSubscribeTourismById")
    Observable<BaseBeen> delSubscribeTourismById(@Query("id") int id, @Query("cId") int cId);

    /**
     * 关注用户
     *
     * @param cId
     * @param ccid
     * @return
     */
    @POST("customer/follow")
    Observable<BaseBeen> follow(@Query("cId") int cId, @Query("ccid") int ccid);

    /**
     * 获取用户减币记录
     *
     * @param page
     * @return
     */
    @GET("getCurrencyLogInfo")
    Observable<BaseBeen<List<CurrencyDetail>>> getCurrencyLogInfo(@Query("cId") int cId, @Query("limit") int limit, @Query("page") int page);

    /**
     * 修改个人信息
     *
     * @return
     */
    @POST("editCustomer")
    Observable<BaseBeen> editCustomer(@QueryMap Map<String, Object> map);

    /**
     * 求微信号
     *
     * @param cId
     * @param ccid
     * @return
     */
    @POST("doRequestWeChat")
    Observable<BaseBeen<String>> doRequestWeChat(@Query("cId") int cId,
                                                 @Query("ccid") int ccid);


    /**
     * pushid 已读
     *
     * @param cId
     * @param id
     * @return
     */
    @POST("setPushRead")
    Observable<BaseBeen> setPushRead(@Query("cId") int cId, @Query("id") int id);

    /**
     * 请求微信号
     *
     * @param cId
     * @param ccid
     * @return
     */
    @POST("requestWeChat")
    Observable<BaseBeen<String>> requestWeChat(@Query("cId") int cId,
                                               @Query("ccid") int ccid);


    /**
     * 获取系统消息记录
     *
     * @param cId
     * @param limit
     * @param page
     * @return
     */
    @GET("getPushData")
    Observable<BaseBeen<List<SystemMessage>>> getPushData(@Query("cId") int cId,
                                                          @Query("limit") int limit,
                                                          @Query("page") int page);

    /**
     * 私聊一波
     *
     * @param cId
     * @param ccid
     * @return
     */
    @POST("privateMessageWithDetect")
    Observable<BaseBeen> privateMessageWithDetect(@Query("cId") int cId,
                                                  @Query("ccid") int ccid);

    /**
     * 线下相隔千里
     *
     * @param cId
     * @param ccid
     * @return
     */
    @POST("addImAd")
    Observable<BaseBeen> addImAd(@Query("cId") int cId,
                                 @Query("ccid") int ccid);

    /**
     * 我要反馈
     *
     * @param cId
     * @param ccid
     * @param imagePath
     * @param content
     * @return
     */
    @POST("report")
    Observable<BaseBeen> report(@Query("cId") int cId, @Query("ccid") int ccid, @Query("imagePath") String imagePath,
                                @Query("content") String content);

    /**
     * 加入黑名单
     *
     * @param cId
     * @param ccid
     * @return
     */
    @POST("blacklist")
    Observable<BaseBeen> blacklist(@Query("cId") int cId,
                                   @Query("ccid") int ccid);

    /**
     * 私聊、屏蔽、拉黑一条龙
     *
     * @param cId
     * @param ccid
     * @return
     */
    @POST("doPrivateMessage")
    Observable<BaseBeen> doPrivateMessage(@Query("cId") int cId,
                                          @Query("ccid") int ccid);

    /**
     * 获取会员价格
     */
    @POST("getVipPrice")
    Observable<BaseBeen<List<ResVipPrice>>> getVipPrice();

    /**
     * 删除个人相册信息
     *
     * @param id
     * @param cid
     * @return
     */
    @POST("delCustomerImage")
    Observable<BaseBeen> delCustomerImage(@Query("id") int id,
                                          @Query("cId") int cid);

    /**
     * 上传个人相册信息
     *
     * @param cId
     * @param imagePaths
     * @return
     */
    @POST("uploadCustomerGallery")
    Observable<BaseBeen> uploadCustomerGallery(@Query("cId") int cId, @Query("imagePaths") String imagePaths);

    /**
     * 编辑/删除聊天或提问
     */
    @POST("group/editChat")
    Observable<BaseBeen> editChat(@QueryMap Map<String, Object> map);

    /**
     * 编辑提问
     */
    @POST("group/editQuestion")
    Observable<BaseBeen> editQuestion(@QueryMap Map<String, Object> map);

    /**
     * @param cId
     * @param topType
     */
    @POST("editTourismTopping")
    Observable<BaseBeen> editTourismTopping(@Query("id") int tourismId, @Query("cId") int cId, @Query("topDay") int topDay, @Query("topType") int topType);

    /*
     * 编辑旅途
     */
    @POST("editTourismWidthCurrency")
    Observable<BaseBeen> editTourismWidthCurrency(@QueryMap Map<String, Object> map, @Query("wechat") String wechat);

    /**
     * 发布订阅
     */
    @POST("subscribeTourism")
    Observable<BaseBeen> subscribeTourism(@QueryMap Map<String, Object> map);

    /**
     * Takes a single identifier string and expects a plain String payload inside the envelope. The
     * path literal is used exactly as written when Retrofit resolves it against the base URL, so
     * any edit to it changes the requested URL.
     */
    @POST(" im/getUserSig")
    Observable<BaseBeen<String>> getUserSig(@Query("identifier") String identifier);

    /**
     * 发送短信验证码
     */
    @POST("im/sendSMSCode")
    Observable<BaseBeen> sendSMSCode(@Query("phone") String phone);


    /**
     * The Java name is groupIn but the endpoint path is groupInV2, so searching by method name
     * will not find the path. It pairs with groupQuit below, which takes the same cId and
     * identifier pair.
     */
    @POST("group/groupInV2")
    Observable<BaseBeen> groupIn(@Query("cId") int cId, @Query("identifier") String identifier);


    /**
     * Takes the same cId and identifier query pair as groupIn and returns only the envelope, so a
     * caller learns the outcome from BaseBeen alone.
     */
    @POST("group/groupQuit")
    Observable<BaseBeen> groupQuit(@Query("cId") int cId, @Query("identifier") String identifier);

    /*
     * 支付逻辑
     */
    @POST("pay/vip")
    Observable<BaseBeen> payVip(@Query("payType") int type, @Query("cId") int cId, @Query("id") int wayId);

    /**
     * Expands the map into query parameters on a POST and expects a MchPayApp payload, unlike
     * payVip above, which returns a bare envelope. Retrofit rejects a QueryMap that holds a null
     * key or null value with an IllegalArgumentException when the call is built, so callers must
     * leave out absent entries rather than store null.
     */
    @POST("ali/appPayLevelUpVip")
    Observable<BaseBeen<MchPayApp>> aliPayLevelUpVip(@QueryMap Map<String, Object> map);

    /**
     * Has the same map-driven shape and MchPayApp result as aliPayLevelUpVip but a different path.
     * Keys in the map become query names verbatim, so a misspelt key is sent to the server as it
     * stands.
     */
    @POST("ali/appPayOpenVip")
    Observable<BaseBeen<MchPayApp>> aliPayOpenVip(@QueryMap Map<String, Object> map);

    /**
     * Sits under the weixin prefix but returns the same MchPayApp payload type as the two ali
     * calls above. The map is expanded into query parameters, with the same null rules as those
     * calls.
     */
    @POST("weixin/appPayOpenVipV3")
    Observable<BaseBeen<MchPayApp>> appPayOpenVipV3(@QueryMap Map<String, Object> map);

    /**
     * Sends totalFee through Retrofit's string conversion, which by default is
     * BigDecimal.toString, so the scale is kept: new BigDecimal("6.00") goes out as "6.00", not
     * "6".
     */
    @POST("weixin/appPayJianCurrency")
    Observable<BaseBeen<MchPayApp>> appPayJianCurrency(@Query("cId") int cId, @Query("totalFee") BigDecimal totalFee);


    /**
     * 获取群成员
     */
    @GET("group/getGroupMember")
    Observable<BaseBeen<List<GroupMember>>> getGroupMember(@Query("identifier") String identifier, @Query("limit") int limit,
                                                           @Query("page") int page);

    /**
     * 城市群组。
     */
    @GET("group/getImGroupByCity")
    Observable<BaseBeen<List<GroupCity>>> getImGroupByCity(@Query("city") String city, @Query("limit") int limit,
                                                           @Query("page") int page);

    /**
     * Pages destination-scoped tourism groups by an int id. The same id, limit and page shape
     * appears in getImGroupByDestination, but that call returns GroupCity items rather than
     * TourismGroup.
     */
    @GET("group/getTourismGroupByDestination")
    Observable<BaseBeen<List<TourismGroup>>> getTourismGroupByDestination(@Query("id") int id, @Query("limit") int limit,
                                                                          @Query("page") int page);

    /**
     * Takes the same id, limit and page parameters as getTourismGroupByDestination, but parses
     * GroupCity entries, the same type that getImGroupByCity and getImGroupByLocation return.
     */
    @GET("group/getImGroupByDestination")
    Observable<BaseBeen<List<GroupCity>>> getImGroupByDestination(@Query("id") int id, @Query("limit") int limit,
                                                                  @Query("page") int page);

    /**
     * Takes no parameters, so every subscription requests the same URL, and it returns an unpaged
     * list.
     */
    @GET("group/getTourismGroupRecommend")
    Observable<BaseBeen<List<TourismGroup>>> getTourismGroupRecommend();

    /**
     * Returns LeftMenu entries with no parameters. getImGroupDestination below returns the same
     * type from a different path.
     */
    @GET("group/getTourismGroupDestination")
    Observable<BaseBeen<List<LeftMenu>>> getTourismGroupDestination();

    /**
     * Returns the same LeftMenu type as getTourismGroupDestination, so one adapter type can render
     * either list.
     */
    @GET("group/getImGroupDestination")
    Observable<BaseBeen<List<LeftMenu>>> getImGroupDestination();

    /**
     * Pages the details of one group, chosen by groupId, for the caller cId.
     * getMyTourismGroupDetail and getAllTourismGroupDetail return the same TourismGroupDetail
     * element type without a groupId.
     */
    @GET("group/getTourismGroupDetail")
    Observable<BaseBeen<List<TourismGroupDetail>>> getTourismGroupDetail(@Query("cId") int cId, @Query("groupId") int groupId,
                                                                         @Query("limit") int limit,
                                                                         @Query("page") int page);

    /**
     * Looks a group up by its string identifier rather than an int id and returns a single
     * GroupInfo object, not a list.
     */
    @GET("group/getImGroupDetail")
    Observable<BaseBeen<GroupInfo>> getImGroupDetail(@Query("identifier") String identifier);

    /**
     * The Java parameter is named fromCId, but the query key is fromCid with a lowercase d, unlike
     * the cId key used elsewhere. topicId and topicType together select what is commented on, and
     * tourismGroupId is sent as well.
     */
    @POST("group/comment")
    Observable<BaseBeen> comment(@Query("fromCid") int fromCId, @Query("topicId") int topicId,
                                 @Query("topicType") int topicType,
                                 @Query("tourismGroupId") int tourismGroupId, @Query("content") String content);

    /**
     * Takes the same cId, typeId and type trio as starJian below; only the path differs, this one
     * under the group prefix.
     */
    @POST("group/starJIanGroup")
    Observable<BaseBeen> starJIanGroup(@Query("cId") int cId, @Query("typeId") int typeId, @Query("type") int type);

    /**
     * Has the same parameters as starJIanGroup but a path with no group prefix, so choosing
     * between the two picks a different server endpoint for identical arguments.
     */
    @POST("starJian")
    Observable<BaseBeen> starJian(@Query("cId") int cId, @Query("typeId") int typeId, @Query("type") int type);

    /**
     * Pages replies chosen by the topicId and topicType pair, whereas getReplyDetail selects by a
     * single commentId. cId is sent alongside as the caller's id.
     */
    @GET("group/getCommentReply")
    Observable<BaseBeen<List<CommentReply>>> getCommentReply(@Query("cId") int cId, @Query("topicId") int topicId,
                                                             @Query("topicType") int topicType,
                                                             @Query("limit") int limit,
                                                             @Query("page") int page);

    /**
     * 评论回复。
     */
    @POST("group/reply")
    Observable<BaseBeen> reply(@QueryMap Map<String, Object> map);

    /**
     * Takes no parameters and returns a raw BaseBeen, so any payload is not parsed into a typed
     * object.
     */
    @GET("agreement/privacy")
    Observable<BaseBeen> getAgreementPrivacyData();

    /**
     * Pages ReplyList items under one commentId and, unlike most calls here, sends no cId.
     */
    @GET("group/getReplyDetail")
    Observable<BaseBeen<List<ReplyList>>> getReplyDetail(@Query("commentId") int commentId, @Query("limit") int limit,
                                                         @Query("page") int page);

    /**
     * Returns the caller's groups as an unpaged list with no limit or page, so the whole result
     * arrives in one response.
     */
    @GET("group/getCustomerTourismGroup")
    Observable<BaseBeen<List<TourismGroup>>> getCustomerTourismGroup(@Query("cId") int cId);

    /**
     * Pages TourismGroupDetail entries for the caller alone. getAllTourismGroupDetail takes the
     * same parameters against a different path.
     */
    @GET("group/getMyTourismGroupDetail")
    Observable<BaseBeen<List<TourismGroupDetail>>> getMyTourismGroupDetail(@Query("cId") int cId, @Query("limit") int limit,
                                                                           @Query("page") int page);

    /**
     * Sends the Java groupId under the query key gId, as an int.
     */
    @POST("group/tourismGroupOut")
    Observable<BaseBeen> tourismGroupOut(@Query("cId") int cId, @Query("gId") int groupId);

    /**
     * Sends groupId under the same gId key as tourismGroupOut, but as a String, so a caller
     * holding an int must convert it, and a null string drops gId from the URL.
     */
    @POST("group/tourismGroupIn")
    Observable<BaseBeen> tourismGroupIn(@Query("cId") int cId, @Query("gId") String groupId);

    /**
     * Expands params into query parameters, so the whole share edit travels in the URL, and the
     * returned envelope carries no typed payload.
     */
    @POST("group/editShare")
    Observable<BaseBeen> editShare(@QueryMap Map<String, Object> params);

    /**
     * Has the same cId, limit and page shape and element type as getMyTourismGroupDetail, but a
     * different path.
     */
    @GET("group/getAllTourismGroupDetail")
    Observable<BaseBeen<List<TourismGroupDetail>>> getAllTourismGroupDetail(@Query("cId") int cId, @Query("limit") int limit,
                                                                            @Query("page") int page);

    /**
     * Pages MyReplyList items for cId. This is a different element type from the ReplyList and
     * CommentReply types returned by the other reply queries.
     */
    @GET("group/getMyCommentReply")
    Observable<BaseBeen<List<MyReplyList>>> getMyCommentReply(@Query("cId") int cId, @Query("limit") int limit,
                                                              @Query("page") int page);

    /**
     * A GET whose parameters come from the map and whose payload is a single String. A null key or
     * value in the map fails with an IllegalArgumentException when the call is built.
     */
    @GET("weixin/getwxacodeunlimit")
    Observable<BaseBeen<String>> getwxacodeunlimit(@QueryMap Map<String, Object> map);

    /**
     * The query name conditions['sort'] is a literal key, brackets and quotes included, which
     * Retrofit percent-encodes. getJianTourism uses the same key, so both calls send the sort
     * value in the same form.
     */
    @GET("group/getShare")
    Observable<BaseBeen<List<ShareBeen>>> getShare(@Query("cId") int cId, @Query("lng") double lng,
                                                   @Query("lat") double lat, @Query("conditions['sort']") String sort,
                                                   @Query("limit") int limit,
                                                   @Query("page") int page);

    /**
     * Takes no parameters and returns TourismTag items, the same type getQuestionTag returns from
     * another path.
     */
    @GET("group/getShareTag")
    Observable<BaseBeen<List<TourismTag>>> getShareTag();

    /**
     * Returns the same TourismTag type as getShareTag, so one tag model serves both lists.
     */
    @GET("group/getQuestionTag")
    Observable<BaseBeen<List<TourismTag>>> getQuestionTag();

    /**
     * Fetches a single ShareDetailBeen for shareId, and also sends the caller's cId.
     */
    @GET("group/getShareDetail")
    Observable<BaseBeen<ShareDetailBeen>> getShareDetail(@Query("cId") int cId, @Query("shareId") int shareId);

    /**
     * Returns a single CommentDetail for commentId, with cId sent beside it.
     */
    @GET("group/getCommentDetail")
    Observable<BaseBeen<CommentDetail>> getCommentDetail(@Query("cId") int cId, @Query("commentId") int commentId);

    /**
     * The Java parameter groupType is sent under the query key type. imagePath and content are
     * Strings, so a null one is left out of the URL.
     */
    @POST("group/reportGroup")
    Observable<BaseBeen> reportGroup(@Query("cId") int cId, @Query("identifier") String identifier,
                                     @Query("type") int groupType, @Query("imagePath") String imagePath,
                                     @Query("content") String content);

    /**
     * Selects groups by coordinates alone, with no cId and no paging, so the whole list arrives in
     * one response.
     */
    @GET("group/getImGroupByLocation")
    Observable<BaseBeen<List<GroupCity>>> getImGroupByLocation(@Query("lng") double lng, @Query("lat") double lat);

    /**
     * The Java parameter type is sent as topicType, and the single QuestionChatDetail returned is
     * chosen by the topicId and topicType pair.
     */
    @GET("group/getTourismGroupQuestionOrChat")
    Observable<BaseBeen<QuestionChatDetail>> getTourismGroupQuestionOrChat(@Query("cId") int cId, @Query("topicId") int topicId,
                                                                           @Query("topicType") int type);

    /**
     * @param cId
     * @param topicId
     * @param type
     */
    @POST("group/delQuestionOrChat")
    Observable<BaseBeen> delQuestionOrChat(@Query("cId") int cId, @Query("topicId") int topicId, @Query("topicType") int type);

    /**
     * Returns one TourismGroup for groupId rather than a list, and also sends the caller's cId.
     */
    @GET("group/getTourismGroupById")
    Observable<BaseBeen<TourismGroup>> getTourismGroupById(@Query("cId") int cId, @Query("groupId") int groupId);

    /**
     * Sends the target as id together with cId and type; whatever type selects is left to the
     * server, since the client passes the int through unchanged.
     */
    @POST("group/delCommentReply")
    Observable<BaseBeen> delCommentReply(@Query("id") int id, @Query("cId") int cId, @Query("type") int type);
}
