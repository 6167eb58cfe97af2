/*
 * Static helpers that share local images, GIFs and video links through ShareAction and send a
 * local video file through an IWXAPI request. Each image overload builds a UMImage from a decoded
 * file, a File or a resource id and passes it to the private shareLocalImage, which sets media,
 * target platform and callback and calls share. The two watermark overloads attach a UMImageMark
 * holding a resource bitmap at the bottom-right corner, and every image overload except the plain
 * resource-id one requests SCALE compression with PNG output. GIF and video-link shares use the
 * launcher icon as thumbnail when the thumbnail file check fails.
 */
package com.umeng.soexample;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;

import com.lorvelix.qdmobile.commonlibrary.utils.FileUtils;
import com.lorvelix.qdmobile.postartist.R;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXFileObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.social.tool.UMImageMark;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMEmoji;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMVideo;
import com.umeng.socialize.utils.ContextUtil;

import java.io.File;

public final class UMshareUtil {

    /**
     * 分享本地图片
     */
    public static void shareLocalImageWithMark(Activity activity, UMShareListener mShareListener, String imagePath, int markResId, SHARE_MEDIA media) {
        UMImageMark mark = new UMImageMark();
        // The combined Gravity bits place the mark at the bottom-right corner of the shared image.
        mark.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
        mark.setMarkBitmap(BitmapFactory.decodeResource(activity.getResources(), markResId));
        UMImage umImage = new UMImage(activity, BitmapFactory.decodeFile(imagePath), mark);
        umImage.compressStyle = UMImage.CompressStyle.SCALE;
        umImage.compressFormat = Bitmap.CompressFormat.PNG;
        shareLocalImage(activity, mShareListener, umImage, media);
    }

    /**
     * 分享本地图片
     */
    public static void shareLocalImageWithMark(Activity activity, UMShareListener mShareListener, int resId, int markResId, SHARE_MEDIA media) {
        UMImageMark mark = new UMImageMark();
        mark.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
        mark.setMarkBitmap(BitmapFactory.decodeResource(activity.getResources(), markResId));
        UMImage umImage = new UMImage(activity, resId, mark);
        umImage.compressStyle = UMImage.CompressStyle.SCALE;
        umImage.compressFormat = Bitmap.CompressFormat.PNG;
        shareLocalImage(activity, mShareListener, umImage, media);
    }

    /**
     * 分享本地图片
     */
    public static void shareLocalImage(Activity activity, UMShareListener mShareListener, String imagePath, SHARE_MEDIA media) {
        // Passed as a File rather than a decoded Bitmap, and without a mark.
        UMImage umImage = new UMImage(activity, new File(imagePath));
        umImage.compressStyle = UMImage.CompressStyle.SCALE;
        umImage.compressFormat = Bitmap.CompressFormat.PNG;
        shareLocalImage(activity, mShareListener, umImage, media);
    }

    public static void shareGIFImage(Activity activity, UMShareListener mShareListener,String thumPath, String imagePath, SHARE_MEDIA media) {
        UMEmoji emoji = new UMEmoji(activity,new File(imagePath));
        // The given thumbnail is used only when FileUtils.isFileUrlExit accepts thumPath;
        // otherwise the app launcher icon stands in.
        if(FileUtils.isFileUrlExit(thumPath)) {
            UMImage umImageThu = new UMImage(activity, new File(thumPath));
            emoji.setThumb(umImageThu);
        }else {
            emoji.setThumb(new UMImage(activity, R.mipmap.ic_launcher));
        }
        new ShareAction(activity).withMedia(emoji).setPlatform(media).setCallback(mShareListener).share();
    }


    /**
     * 分享本地图片
     */
    public static void shareLocalImage(Activity activity, UMShareListener mShareListener, int resId, SHARE_MEDIA media) {
        // No compression style or format is set here, so UMImage keeps its own defaults.
        UMImage umImage = new UMImage(activity, resId);
        shareLocalImage(activity, mShareListener, umImage, media);
    }

    private static void shareLocalImage(Activity activity, UMShareListener mShareListener, UMImage umImage, SHARE_MEDIA media) {
        // Every image overload ends here; platform and listener are attached to the ShareAction
        // just before share is called.
        new ShareAction(activity).withMedia(umImage).setPlatform(media).setCallback(mShareListener).share();
    }

    public static void shareVideoUrl(Activity activity, UMShareListener mShareListener, String videoUrl, String thumbPath,String title,String description,SHARE_MEDIA media) {
        // The video is shared as a link to videoUrl, not as file data.
        UMVideo umVideo = new UMVideo(videoUrl);
        if(FileUtils.isFileUrlExit(thumbPath)) {
            UMImage umImageThu = new UMImage(activity, new File(thumbPath));
            umVideo.setThumb(umImageThu);
        }else {
            umVideo.setThumb(new UMImage(activity,R.mipmap.ic_launcher));
        }
        umVideo.setTitle(title);
        umVideo.setDescription(description);
        new ShareAction(activity).withMedia(umVideo).setCallback(mShareListener).setPlatform(media).share();
    }

    /**
     * Goes straight to IWXAPI instead of ShareAction: the file path travels in a WXFileObject, the
     * title comes from a string resource and the description is a single space.
     */
    public static void shareVideo(Activity activity, UMShareListener mShareListener, String vieoPath, SHARE_MEDIA media) {
        WXFileObject file = new WXFileObject();
        file.filePath = vieoPath;
        WXMediaMessage msg = new WXMediaMessage(file);
        Context context = ContextUtil.getContext();
        msg.title = context.getString(R.string.pa_share_video_title);
        msg.description = " ";
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = msg;
        // Tags the request with a transaction id built from the type and the current time.
        req.transaction = buildTransaction("video");
        req.scene = 0;
        IWXAPI api = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID", true);
        api.sendReq(req);
    }

    private static String buildTransaction(final String type) {
        // For type "video" at 1234 ms this yields "video1234"; a null type yields just "1234".
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}
