/*
 * Builds WeChat OpenSDK share requests and sends each through the caller's IWXAPI: web links to a
 * chat or Moments, mini-program cards to a chat, and images to Moments. Links and cards are built
 * at once, with a 200x200 thumbnail scaled from a bitmap. The three Moments image shares first ask
 * the server through getwxacodeunlimit for a mini-program code image returned as a string, merge
 * it onto a background drawable and share the merged bitmap. That happens later, in the request's
 * success callback, and only when the response code is 0. The id each method takes goes into the
 * card's path query for chats and into the request's scene for the code image.
 */
package cn.sh.company.jianrenwang.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import cn.sh.company.jianrenwang.R;
import cn.sh.company.jianrenwang.module.reponse.BaseBeen;
import cn.sh.company.jianrenwang.net.JianRenApi;
import cn.sh.company.jianrenwang.net.MyDataObserver;

import com.allen.library.RxHttpUtils;
import com.allen.library.interceptor.Transformer;
import com.allen.library.interfaces.ILoadingView;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.util.HashMap;
import java.util.Map;

public class WXShareUtil {

    /**
     * 网页分享到对话
     */
    public static void shareWebToWechat(IWXAPI mIWXAPI, Context context, String webpageUrl, String title) {
        //1、创建 WXWebpageObject 对象
        WXWebpageObject webpage = new WXWebpageObject();
        //2、设置URL
        webpage.webpageUrl = webpageUrl;
        //3、创建 WXMediaMessage 对象，该对象用于描述一个消息的对象。
        WXMediaMessage msg = new WXMediaMessage(webpage);
        //4、设置缩略信息。
        msg.title = title;
        msg.description = "";
        // Only the 200x200 copy is encoded into thumbData; the full-size decode is recycled right
        // after scaling because nothing else uses it.
        Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), R.drawable.mini_speed_bg);
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(thumb, 200, 200, true);
        thumb.recycle();
        msg.thumbData = WXUtil.bmpToByteArray(scaledBitmap, true);
        //5、构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());  //transaction字段用于唯一标识一个请求
        req.message = msg;
        // 分享到朋友会话
        req.scene = SendMessageToWX.Req.WXSceneSession;
        //6、调用微信接口发送消息到微信
        mIWXAPI.sendReq(req);
    }

    /**
     * 网页分享到朋友圈
     */
    public static void shareWebToTimeLine(IWXAPI mIWXAPI, Context context, String webpageUrl, String title) {
        //1、创建 WXWebpageObject 对象
        WXWebpageObject webpage = new WXWebpageObject();
        //2、设置URL
        webpage.webpageUrl = webpageUrl;
        //3、创建 WXMediaMessage 对象，该对象用于描述一个消息的对象。
        WXMediaMessage msg = new WXMediaMessage(webpage);
        //4、设置缩略信息。
        msg.title = title;
        // From here on the body matches shareWebToWechat; only the scene differs, WXSceneTimeline
        // instead of WXSceneSession.
        msg.description = "";
        Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), R.drawable.mini_speed_bg);
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(thumb, 200, 200, true);
        thumb.recycle();
        msg.thumbData = WXUtil.bmpToByteArray(scaledBitmap, true);
        //5、构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());  //transaction字段用于唯一标识一个请求
        req.message = msg;
        // 分享到朋友圈
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        //6、调用微信接口发送消息到微信
        mIWXAPI.sendReq(req);
    }


    /**
     * 加速分享到对话
     */
    public static void speedToWechat(IWXAPI api, Context context, int id) {
        WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
        miniProgramObj.webpageUrl = "http://www.shareapp.example"; // 兼容低版本的网页链接
        miniProgramObj.userName = "gh_xxxxxxxxxxxx";     // 小程序原始id
        // The id goes into the query, e.g. id 42 gives pages/index/speed/index?id=42.
        miniProgramObj.path = "pages/index/speed/index?id="+id;            //小程序页面路径；对于小游戏，可以只传入 query 部分，来实现传参效果，如：传入 "?foo=bar"
        // 小程序主页路径，长度不超过1024字节
        WXMediaMessage mediaMessage = new WXMediaMessage(miniProgramObj);
        mediaMessage.title = "帮我加速，这次旅行能否结伴成功就靠你们了。";          // 小程序消息title
        mediaMessage.description = "加速";   // 小程序消息desc
        // Same thumbnail handling as the web shares, from the same drawable: scale to 200x200,
        // recycle the full decode, encode the copy.
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.mini_speed_bg);
        Bitmap scaleBitmap = Bitmap.createScaledBitmap(bitmap, 200, 200, true);
        bitmap.recycle();
        mediaMessage.thumbData = WXUtil.bmpToByteArray(scaleBitmap, true);  // 小程序消息封面图片，小于128k

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "";  //transaction字段用于唯一标识一个请求
        req.scene = SendMessageToWX.Req.WXSceneSession;  // 目前只支持会话
        req.message = mediaMessage;
        api.sendReq(req);
    }

    /**
     * 加速分享到朋友圈，小程序码方案，用带有小程序二维码的 图片 分享到朋友圈
     */
    public static void speedToTimeLine(IWXAPI api, Context context, int id, ILoadingView iLoadingView) {

        // Body of the code-image request: scene carries the id that the chat card puts in its
        // query, and page is the same page path without a query; type and width are sent as given.
        Map<String, Object> map = new HashMap<>();
        map.put("type", 2);
        map.put("width", 280);
        map.put("scene", id);
        map.put("page", "pages/index/speed/index");
        RxHttpUtils.createApi(JianRenApi.class)
                .getwxacodeunlimit(map)
                .compose(Transformer.switchSchedulers(iLoadingView))
                .subscribe(new MyDataObserver<BaseBeen<String>>() {
                    @Override
                    protected void onSuccess(BaseBeen<String> data) {
                        if (data.getCode() == 0) {
                            //获取到二维码图片
                            String imageData = data.getData();
                            // The response string is decoded into a bitmap by
                            // BitMapUtil.stringToBitmap and then scaled to 300x300, whatever size
                            // the width of 280 produced.
                            Bitmap qrBitmap = BitMapUtil.stringToBitmap(imageData);
                            Bitmap scaledQr = Bitmap.createScaledBitmap(qrBitmap, 300, 300, true);
                            Bitmap background = BitmapFactory.decodeResource(context.getResources()
                                    , R.drawable.mini_share_timeline_bg);

                            // The background and the 300x300 code are combined into one bitmap,
                            // and that merged bitmap, not the background, is what gets shared.
                            Bitmap bitmap = BitMapUtil.mergeBitmap(background, scaledQr);
                            // WXImageObject(Bitmap) encodes the bitmap into its imageData when
                            // constructed, so recycling bitmap a few steps later leaves the shared
                            // image intact.
                            WXImageObject imageObject = new WXImageObject(bitmap);

                            WXMediaMessage msg = new WXMediaMessage();
                            msg.mediaObject = imageObject;

                            // The thumbnail is scaled before bitmap is recycled, since scaling a
                            // recycled bitmap fails.
                            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
                            bitmap.recycle();
                            msg.thumbData = WXUtil.bmpToByteArray(scaledBitmap, true);

                            SendMessageToWX.Req req = new SendMessageToWX.Req();
                            req.transaction = WXUtil.buildTransaction("img");
                            req.message = msg;
                            req.scene = SendMessageToWX.Req.WXSceneTimeline;
                            api.sendReq(req);

                        } else {
                            // A non-zero code shows the server's message and nothing is shared.
                            Toast.makeText(context, data.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    protected void onError(String errorMsg) {

                    }
                });

    }


    /**
     * 组团分享到对话
     */
    public static void groupToWechat(IWXAPI api, Bitmap shareBitmap, int travelingGroupId, String nickName) {

        WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
        miniProgramObj.webpageUrl = "http://www.shareapp.example";// 兼容低版本的网页链接
        miniProgramObj.userName = "gh_xxxxxxxxxxxx";     // 小程序原始id
        // e.g. travelingGroupId 7 gives pages/index/index?TZID=7.
        miniProgramObj.path = "pages/index/index?TZID=" + travelingGroupId;            //小程序页面路径；对于小游戏，可以只传入 query 部分，如：传入 "?foo=bar"
        // 小程序主页路径，长度不超过1024字节
        WXMediaMessage mediaMessage = new WXMediaMessage(miniProgramObj);
        // The caller's nickName is placed at the start of the card title.
        mediaMessage.title = nickName + "想去旅游邀请你组团抽取捡人APP会员卡，100%中奖";          // 小程序消息title
        mediaMessage.description = "拼团";   // 小程序消息desc

        // Unlike the other chat cards, the thumbnail comes from the caller's bitmap, and that
        // bitmap is recycled here, so the caller must not draw or reuse shareBitmap after this
        // call.
        Bitmap scaleBitmap = Bitmap.createScaledBitmap(shareBitmap, 200, 200, true);
        shareBitmap.recycle();
        mediaMessage.thumbData = WXUtil.bmpToByteArray(scaleBitmap, true);  // 小程序消息封面图片，小于128k

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "";  //transaction字段用于唯一标识一个请求
        req.scene = SendMessageToWX.Req.WXSceneSession;  // 目前只支持会话
        req.message = mediaMessage;
        api.sendReq(req);
    }

    /**
     * 组团分享到朋友圈，小程序码方案，用带有小程序二维码的 图片 分享到朋友圈
     */
    public static void groupToTimeLine(IWXAPI api, Context context, int travelingGroupId, ILoadingView iLoadingView) {

        // Same flow as speedToTimeLine; only the scene id, the page pages/index/index and the
        // background drawable differ.
        Map<String, Object> map = new HashMap<>();
        map.put("type", 2);
        map.put("width", 280);
        map.put("scene", travelingGroupId);
        map.put("page", "pages/index/index");
        RxHttpUtils.createApi(JianRenApi.class)
                .getwxacodeunlimit(map)
                .compose(Transformer.switchSchedulers(iLoadingView))
                .subscribe(new MyDataObserver<BaseBeen<String>>() {
                    @Override
                    protected void onSuccess(BaseBeen<String> data) {
                        if (data.getCode() == 0) {
                            //获取到二维码图片
                            String imageData = data.getData();
                            Bitmap qrBitmap = BitMapUtil.stringToBitmap(imageData);
                            Bitmap scaledQr = Bitmap.createScaledBitmap(qrBitmap, 300, 300, true);
                            Bitmap background = BitmapFactory.decodeResource(context.getResources()
                                    , R.drawable.mini_share_group_found);

                            Bitmap bitmap = BitMapUtil.mergeBitmap(background, scaledQr);

                            WXImageObject imageObject = new WXImageObject(bitmap);

                            WXMediaMessage msg = new WXMediaMessage();
                            msg.mediaObject = imageObject;

                            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
                            bitmap.recycle();
                            msg.thumbData = WXUtil.bmpToByteArray(scaledBitmap, true);

                            SendMessageToWX.Req req = new SendMessageToWX.Req();
                            req.transaction = WXUtil.buildTransaction("img");
                            req.message = msg;
                            req.scene = SendMessageToWX.Req.WXSceneTimeline;
                            api.sendReq(req);

                        } else {
                            Toast.makeText(context, data.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    protected void onError(String errorMsg) {

                    }
                });
    }

    /**
     * 通证分享到对话
     */
    public static void currencyToWechat(IWXAPI api, Context context, int coin_id) {
        WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
        miniProgramObj.webpageUrl = "http://www.shareapp.example";// 兼容低版本的网页链接
        miniProgramObj.userName = "gh_xxxxxxxxxxxx";     // 小程序原始id
        // e.g. coin_id 3 gives pages/index/coin/index?coin_id=3.
        miniProgramObj.path = "pages/index/coin/index?coin_id=" + coin_id;            //小程序页面路径；对于小游戏，可以只传入 query 部分，来实现传参效果，如：传入 "?foo=bar"
        // 小程序主页路径，长度不超过1024字节
        WXMediaMessage mediaMessage = new WXMediaMessage(miniProgramObj);
        mediaMessage.title = "捡人APP会员限时免费领取";          // 小程序消息title
        mediaMessage.description = "领取会员";   // 小程序消息desc
        // Same 200x200 thumbnail handling as speedToWechat, but from a different drawable.
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.mini_currency_bg);
        Bitmap scaleBitmap = Bitmap.createScaledBitmap(bitmap, 200, 200, true);
        bitmap.recycle();
        mediaMessage.thumbData = WXUtil.bmpToByteArray(scaleBitmap, true);  // 小程序消息封面图片，小于128k

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "";  //transaction字段用于唯一标识一个请求
        req.scene = SendMessageToWX.Req.WXSceneSession;  // 目前只支持会话
        req.message = mediaMessage;
        api.sendReq(req);
    }

    /**
     * 通证分享到朋友圈，小程序码方案，用带有小程序二维码的 图片 分享到朋友圈
     */
    public static void currencyToTimeLine(IWXAPI api, Context context, int coin_id, ILoadingView iLoadingView) {

        // Same request shape as speedToTimeLine, with coin_id as scene and the coin page; the
        // success branch differs in sizes and in how the code is merged.
        Map<String, Object> map = new HashMap<>();
        map.put("type", 2);
        map.put("width", 280);
        map.put("scene", coin_id);
        map.put("page", "pages/index/coin/index");
        RxHttpUtils.createApi(JianRenApi.class)
                .getwxacodeunlimit(map)
                .compose(Transformer.switchSchedulers(iLoadingView))
                .subscribe(new MyDataObserver<BaseBeen<String>>() {
                    @Override
                    protected void onSuccess(BaseBeen<String> data) {
                        if (data.getCode() == 0) {
                            //获取到二维码图片
                            String imageData = data.getData();
                            Bitmap qrBitmap = BitMapUtil.stringToBitmap(imageData);
                            // The code is scaled to 500x500 here instead of 300x300 and placed
                            // with mergeBitmapLeftBottom instead of mergeBitmap.
                            Bitmap scaledQr = Bitmap.createScaledBitmap(qrBitmap, 500, 500, true);
                            Bitmap background = BitmapFactory.decodeResource(context.getResources()
                                    , R.drawable.mini_share_currency);

                            Bitmap bitmap = BitMapUtil.mergeBitmapLeftBottom(background, scaledQr);

                            WXImageObject imageObject = new WXImageObject(bitmap);

                            WXMediaMessage msg = new WXMediaMessage();
                            msg.mediaObject = imageObject;

                            // The thumbnail is 150 wide by 200 tall instead of the 150x150 used by
                            // the other Moments shares.
                            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, 150, 200, true);
                            bitmap.recycle();
                            msg.thumbData = WXUtil.bmpToByteArray(scaledBitmap, true);

                            SendMessageToWX.Req req = new SendMessageToWX.Req();
                            req.transaction = WXUtil.buildTransaction("img");
                            req.message = msg;
                            req.scene = SendMessageToWX.Req.WXSceneTimeline;
                            // As in the other Moments shares, the transaction comes from
                            // WXUtil.buildTransaction with the prefix img.
                            api.sendReq(req);

                        } else {
                            Toast.makeText(context, data.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    protected void onError(String errorMsg) {

                    }
                });
    }


}
