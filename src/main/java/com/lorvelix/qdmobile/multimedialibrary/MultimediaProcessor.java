/*
 * Builds ffmpeg argument lists for common media jobs and passes them to
 * VideoKit.getInstance().runStringCommand. The jobs are cropping, frame extraction, audio
 * extraction, images-to-video, audio mixing and GIF conversion. getVideoSize is the exception: it
 * reads a video's dimensions through MediaMetadataRetriever instead. The command builders share no
 * state; each assembles a fresh list with the inputs first, then the codec and filter options, and
 * the output path last. The class is a lazily created singleton.
 */
package com.lorvelix.qdmobile.multimedialibrary;

import android.content.Context;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.lorvelix.qdmobile.commonlibrary.log.CommonLogger;
import com.lorvelix.qdmobile.videokit.VideoKit;

import java.io.File;
import java.util.ArrayList;

/**
 * 单例模式
 */

public class MultimediaProcessor {
    private static final String TAG = "MultimediaProcessor";
    /**
     * volatile is what makes the double-checked locking in getInstance correct: without it,
     * another thread could see a non-null reference before construction has finished.
     */
    private static volatile MultimediaProcessor sMultimediaProcessor;

    /**
     * The private constructor leaves getInstance as the only way to obtain an instance.
     */
    private MultimediaProcessor() {
    }

    /**
     * The outer null check skips locking once the instance exists. The inner check stops two
     * threads that both saw null from each creating an instance.
     */
    public static MultimediaProcessor getInstance() {
        if (sMultimediaProcessor == null) {
            synchronized (MultimediaProcessor.class) {
                if (sMultimediaProcessor == null) {
                    sMultimediaProcessor = new MultimediaProcessor();
                }
            }
        }

        return sMultimediaProcessor;
    }

    /**
     * 获取视频的宽高
     *
     * @param context
     * @param uri
     * @return
     */
    public int[] getVideoSize(Context context, Uri uri) {
        // The result is {width, height}, and a null uri returns {0, 0}.
        int[] size = new int[2];
        if (uri != null) {
            MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
            try {
            // The finally block releases the retriever even when setDataSource or parseInt throws.
            // Such an exception still reaches the caller after the release.
            metadataRetriever.setDataSource(context, uri);
            String strWidth = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String strHeight = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            int width = Integer.parseInt(strWidth);
            int height = Integer.parseInt(strHeight);
            size[0] = width;
            size[1] = height;
            } finally {
            try {
                // On SDK 29+ release() declares IOException.
                metadataRetriever.release();
            } catch (java.io.IOException e) {
                e.printStackTrace();
            }
            }
        }
        return size;
    }

    /**
     * 裁剪视频
     * @param strSrcVideoFilePath
     * @param strDstVideoFilePath
     * @param rect
     */
    public void cropVideo(String strSrcVideoFilePath, String strDstVideoFilePath, Rect rect) {
        // Order matters to ffmpeg: options placed after -i apply to the output, and the output
        // path must come last.
        ArrayList<String> commandList = new ArrayList<>();
        commandList.add("ffmpeg");
        commandList.add("-i");
        commandList.add(strSrcVideoFilePath);
        commandList.add("-vf");
        // The crop filter takes width:height:x:y. For example, Rect(10, 20, 110, 220) yields
        // crop=100:200:10:20.
        commandList.add("crop=" + rect.width() + ":" + rect.height() + ":" + rect.left + ":" + rect.top);
        commandList.add("-threads");
        commandList.add("10");
        commandList.add("-preset");
        commandList.add("ultrafast");
        commandList.add("-strict");
        // "-strict -2" lets ffmpeg use encoders it marks as experimental.
        commandList.add("-2");
        commandList.add(strDstVideoFilePath);

        VideoKit.getInstance().runStringCommand(commandList);
    }

    /**
     * 从视频中截图
     *
     * @param strSrcVideoFilePath
     * @param extractFrameRate
     * @param strDstDir
     * @param imgName
     */
    public void generateBitmapByVideo(String strSrcVideoFilePath, int extractFrameRate, String strDstDir, String imgName) {
        ArrayList<String> commandList = new ArrayList<>();
        commandList.add("ffmpeg");
        commandList.add("-i");
        CommonLogger.d(TAG, "src video path >>> " + strSrcVideoFilePath);
        commandList.add(strSrcVideoFilePath);
        commandList.add("-r");
        // Because -r comes after the input, it sets the output rate. A value of 1 writes one image
        // per second of video.
        commandList.add(String.valueOf(extractFrameRate));
        commandList.add("-f");
        commandList.add("image2");
        CommonLogger.d(TAG, "dst path >>> " + strDstDir + File.separator + imgName);
        // The image2 muxer expands a printf-style pattern such as %03d in imgName into sequential
        // frame numbers.
        commandList.add(strDstDir + File.separator + imgName);

        VideoKit.getInstance().runStringCommand(commandList);
    }

    /**
     * 从视频中分离出音频
     *
     * @param strSrcVideoFilePath
     * @param strDstDir
     * @param audioName
     */
    public void generateAudioByVideo(String strSrcVideoFilePath, String strDstDir, String audioName) {
        ArrayList<String> commandList = new ArrayList<>();
        commandList.add("ffmpeg");
        commandList.add("-i");
        CommonLogger.d(TAG, "src video path >>> " + strSrcVideoFilePath);
        commandList.add(strSrcVideoFilePath);
        commandList.add("-f");
        // The mp4 container is forced whatever the file extension. "-acodec copy" keeps the audio
        // stream without re-encoding, and -vn drops the video.
        commandList.add("mp4");
        commandList.add("-acodec");
        commandList.add("copy");
        commandList.add("-vn");
        CommonLogger.d(TAG, "dst path >>> " + strDstDir + File.separator + audioName);
        commandList.add(strDstDir + File.separator + audioName);

        VideoKit.getInstance().runStringCommand(commandList);
    }

    /**
     * 图片生成视频并添加多个音频
     *
     * @param fileSrcDir       目标图片所在目录
     * @param dstImgNameFormat 目标图片名称格式
     * @param strAudioFilePaths
     * @param strDstDir        生成的视频存储目录
     * @param videoName        生成的视频名称
     */
    public void genarateVideoByImagesWithMultiAudio(String fileSrcDir, String dstImgNameFormat,
                                                    ArrayList<String> strAudioFilePaths, String strDstDir, String videoName) {
        ArrayList<String> commandList = new ArrayList<>();
        commandList.add("ffmpeg");
        commandList.add("-framerate");
        // Placed before -i, -framerate sets the read rate of the image sequence, so 25 images make
        // one second of video.
        commandList.add("25");
        commandList.add("-i");
        CommonLogger.d(TAG, "input >>> " + fileSrcDir + File.separator + dstImgNameFormat);
        commandList.add(fileSrcDir + File.separator + dstImgNameFormat);

        // 添加音频输入
        for (String audioPath : strAudioFilePaths) {
            commandList.add("-i");
            commandList.add(audioPath);
        }

        commandList.add("-c:v");
        commandList.add("libx264");
        commandList.add("-pix_fmt");
        // The yuv420p pixel format keeps the H.264 output playable by common decoders.
        commandList.add("yuv420p");
        commandList.add("-c:a");
        commandList.add("aac");
        if (!strAudioFilePaths.isEmpty()) {
        commandList.add("-filter_complex");
        // amix is added only when there is at least one audio input, and its input count equals
        // the list size. The mix lasts as long as the longest track and rebalances volume over 2
        // s when a track ends.
        commandList.add("amix=inputs=" + strAudioFilePaths.size() + ":duration=longest:dropout_transition=2");
        }
        CommonLogger.d(TAG, "output >>> " + strDstDir + File.separator + videoName);
        commandList.add(strDstDir + File.separator + videoName);

        VideoKit.getInstance().runStringCommand(commandList);
    }

    /**
     * 图片生成视频并添加音频
     *
     * @param strImgFilePaths
     * @param strAudioFilePaths
     */
    public void generateVideoByImagesWithSingleAudio(String strImgFilePaths, String strAudioFilePaths) {

    }

    /**
     * 图片生成视频
     *
     * @param fileSrcDir       目标图片所在目录
     * @param dstImgNameFormat 目标图片名称格式
     * @param strDstDir        生成的视频存储目录
     * @param videoName        生成的视频名称
     */
    public void generateVideoByImages(String fileSrcDir, String dstImgNameFormat, String strDstDir, String videoName) {
        ArrayList<String> commandList = new ArrayList<>();
        commandList.add("ffmpeg");
        commandList.add("-r");
        // Here -r comes before -i, so it applies to the image input as its frame rate, with 25
        // images per second.
        commandList.add("25");
        commandList.add("-i");
        CommonLogger.d(TAG, "input >>> " + fileSrcDir + File.separator + dstImgNameFormat);
        commandList.add(fileSrcDir + File.separator + dstImgNameFormat);
        commandList.add("-c:v");
        commandList.add("libx264");
        commandList.add("-pix_fmt");
        commandList.add("yuv420p");
        CommonLogger.d(TAG, "output >>> " + strDstDir + File.separator + videoName);
        commandList.add(strDstDir + File.separator + videoName);

        VideoKit.getInstance().runStringCommand(commandList);
    }

    /**
     * 往一个无声视频中添加多个音频
     *
     * @param strVideoSrcPath
     * @param strAudioSrcPaths
     * @param strDstVideoDir
     * @param strDstVideoName
     */
    public void mergeAudioToVideo(String strVideoSrcPath, ArrayList<String> strAudioSrcPaths,
                                  String strDstVideoDir, String strDstVideoName) {
        ArrayList<String> commandList = new ArrayList<>();

        commandList.add("ffmpeg");
        commandList.add("-i");
        commandList.add(strVideoSrcPath);

        // The video source is input 0, and the audio paths follow as inputs 1 through n in list
        // order.
        for (String audioPath : strAudioSrcPaths) {
            commandList.add("-i");
            commandList.add(audioPath);
        }

        commandList.add("-preset");
        commandList.add("ultrafast");
        commandList.add("-threads");
        commandList.add("10");

        // 单个音频不进行join处理
        if (strAudioSrcPaths.size() > 1) {
            // With a single audio path no filter is added and ffmpeg's default stream selection
            // applies. With three paths the filter becomes amix=inputs=3.
            commandList.add("-filter_complex");
            commandList.add("amix=inputs=" + strAudioSrcPaths.size() + ":duration=longest:dropout_transition=2");
        }

        CommonLogger.d(TAG, "output >>> " + strDstVideoDir + File.separator + strDstVideoName);
        commandList.add(strDstVideoDir + File.separator + strDstVideoName);

        VideoKit.getInstance().runStringCommand(commandList);
    }

    /**
     * 将多个音频进行合并
     *
     * @param strSrcAudioFilePaths 音频合并前的源文件地址数组
     * @param strDstAudioDir       合成后的音频存放目录
     * @param strDstAudioFileName  合成后的音频名称
     */
    public void mixAudios(ArrayList<String> strSrcAudioFilePaths, String strDstAudioDir, String strDstAudioFileName) {
        ArrayList<String> commandList = new ArrayList<>();

        commandList.add("ffmpeg");

        // An empty list produces a command with no input at all.
        for (String audioPath : strSrcAudioFilePaths) {
            commandList.add("-i");
            commandList.add(audioPath);
        }

        commandList.add("-f");
        // The mp4 container is forced regardless of the extension of strDstAudioFileName.
        commandList.add("mp4");
        commandList.add("-preset");
        commandList.add("ultrafast");
        commandList.add("-threads");
        commandList.add("10");

        // 单个音频不进行join处理
        if (strSrcAudioFilePaths.size() > 1) {
            commandList.add("-filter_complex");
            commandList.add("amix=inputs=" + strSrcAudioFilePaths.size() + ":duration=longest:dropout_transition=2");
        }

        CommonLogger.d(TAG, "output >>> " + strDstAudioDir + File.separator + strDstAudioFileName);
        commandList.add(strDstAudioDir + File.separator + strDstAudioFileName);

        VideoKit.getInstance().runStringCommand(commandList);
    }

    /**
     * In mp4ToGif each value picks both the output frame rate and the clip length.
     */
    public enum FPS {
        FPS_25,
        FPS_30,
        FPS_60
    }

    /**
     * 将mp4转换为gif
     *
     * @param fps            生成gif帧率
     * @param sourceVideoUrl 视频源地址
     * @param dstImageUrl    生成的gif地址
     * @param model          生成gif的宽度
     */
    public void mp4ToGif(FPS fps, String sourceVideoUrl, String dstImageUrl, int model) {
        ArrayList<String> commandList = new ArrayList<>();

        commandList.add("ffmpeg");
        // -ss and -t sit before -i, so they limit reading to a clip of videoTime starting at the
        // beginning of the source.
        commandList.add("-ss");
        commandList.add("00:00:00");
        commandList.add("-t");
        String videoTime = "00:00:03";
        String frameFromVideo = "30";
        // The cases give FPS_25 a 4 s clip at 25 fps (100 frames), FPS_30 a 3 s clip at 30 fps (90
        // frames), and FPS_60 a 2 s clip at 60 fps (120 frames). The initial 3 s / 30 values stay
        // in place if no case matches, and a null fps throws NullPointerException at the switch.
        switch (fps) {
            case FPS_25: {
                videoTime = "00:00:04"; // video playing time
                frameFromVideo = "25"; // frames per second
                break;
            }
            case FPS_30: {
                videoTime = "00:00:03";
                frameFromVideo = "30";
                break;
            }

            case FPS_60: {
                videoTime = "00:00:02";
                frameFromVideo = "60";
                break;
            }
        }

        commandList.add(videoTime);
        commandList.add("-i");
        commandList.add(sourceVideoUrl);
        commandList.add("-r");
        commandList.add(frameFromVideo);
        commandList.add("-filter_complex");
        // scale=model:-1 sets the width to model and lets ffmpeg derive a height that keeps the
        // aspect ratio. For example, 320 on a 1280x720 source gives 320x180.
        commandList.add("scale=" + model + ":-1");
        commandList.add(dstImageUrl);

        VideoKit.getInstance().runStringCommand(commandList);
    }

}
