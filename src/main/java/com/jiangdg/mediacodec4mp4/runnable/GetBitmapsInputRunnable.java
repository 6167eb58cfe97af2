/*
 * Captures bitmaps from a caller-supplied source about every 30 ms and hands each one, stamped
 * with System.nanoTime, to the shared RecordMp4 muxer for MP4 encoding. start configures the
 * encoder (LOW bit rate, 30 fps, optional audio path), allocates EncoderKit memory and launches
 * both addThread and the muxer thread, whose codec-start callback then reports onInitDone. Capture
 * runs on the thread that owns handler: madeBitmap grabs a frame, queues it to addHandler on
 * addThread and reschedules itself. addThread feeds the muxer, saves the frame tagged 1 as a JPEG
 * thumbnail and recycles each bitmap. exit stops the loop through the shared volatile isExit flag
 * and then tears the threads down.
 */
package com.jiangdg.mediacodec4mp4.runnable;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.fundurmobile.encode.EncoderKit;
import com.jiangdg.mediacodec4mp4.RecordMp4;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

public class GetBitmapsInputRunnable {


    /**
     * Written by exit and read on both the capture thread and addThread, hence volatile; once
     * true, queued frames are dropped and the capture loop stops rescheduling.
     */
    private volatile boolean isExit = false;
    /**
     * JPEG target for the frame tagged what == 1; cleared once the muxer reports success or
     * failure.
     */
    private String thumbnalPath;

    private OnResultListener resultListener;

    private OnIntiDoneListener intiDoneListener;


    /**
     * madeBitmap does nothing while this is null, so set it before startGetBitmap or
     * notifyStartRecord.
     */
    public void setBitmapInterface(GetBitmapInterface getBitmapInterface) {
        this.mGetBitmapInterface = getBitmapInterface;
    }

    public void exit(){
        isExit = true;
        intiDoneListener = null;
        // Posted to handler so teardown runs on the capture thread behind messages already due
        // there; the muxer is stopped before EncoderKit memory is released, and quitting addThread
        // drops frames still waiting on its queue.
        handler.post(new Runnable() {
            @Override
            public void run() {
                RecordMp4.getMuxerRunnableInstance().stopMuxerThread();
                EncoderKit.releaseMemo();
                addThread.quit();
            }
        });
    }


    public interface OnIntiDoneListener {
        void onInitDone();
    }

    private HandlerThread addThread = new HandlerThread("addThread") {
        @Override
        protected void onLooperPrepared() {
            // addHandler exists only once this looper is prepared, which follows addThread.start()
            // in start(), so frames can be queued only after that.
            addHandler = new Handler(addThread.getLooper()) {

                @Override
                public void handleMessage(Message msg) {
                    if (!isExit){
                        AddData data = (AddData) msg.obj;
                        Log.i("encode","addData:"+data.time/1000);
                        RecordMp4.getMuxerRunnableInstance().addVideoFrameData(data.bm, data.time);
                        // Only frames sent with what == 1 become the thumbnail, written at JPEG
                        // quality 60; this must happen before the recycle below.
                        if(msg.what == 1){
                            FileOutputStream out = null;
                            try {
                                out = new FileOutputStream(thumbnalPath);
                                data.bm.compress(Bitmap.CompressFormat.JPEG, 60, out);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } finally {
                                if (out != null) {
                                    try {
                                        out.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                        // Recycled after both the muxer call and the thumbnail write have used it,
                        // so getNewBitmap must return a bitmap this class may recycle.
                        data.bm.recycle();
                        data.bm = null;
                        Log.i("encode","addData---finish:"+data.time/1000);
                    }
                }

            };
        }
    };

    private Handler addHandler;


    private class AddData {
        Bitmap bm;
        long time;
    }


    /**
     * what is 1 only for the frame started by startGetBitmap and 0 for every rescheduled frame.
     */
    private void madeBitmap(int what) {
        if (!isExit && mGetBitmapInterface != null) {
            Message msg = new Message();
            AddData addData = new AddData();
            // The stamp is taken before getNewBitmap runs, so it marks when the frame was
            // requested.
            addData.time = System.nanoTime();
            long time = System.currentTimeMillis();
            addData.bm = mGetBitmapInterface.getNewBitmap();
            msg.obj = addData;
            msg.what = what;
            addHandler.sendMessage(msg);

            if (lastTime == 0) {
                lastTime = System.currentTimeMillis();
            }
            curTime = System.currentTimeMillis();
            // Spaces capture starts about 30 ms apart: with lastTime 1000 and curTime 1012, 12 ms
            // have passed and the delay is 18 ms; 30 ms or more gives 0. On the first call
            // lastTime was just set, so the delay is close to 30 ms.
            handler.sendEmptyMessageDelayed(0, curTime - lastTime < 30 ? 30 - (curTime - lastTime) : 0);
            lastTime = curTime;
        }
    }

    private long curTime;
    private long lastTime;
    private GetBitmapInterface mGetBitmapInterface;

    public interface OnResultListener {
        void onFailed(String tipMsg);

        void onSuccuss(String path, String thumbPath);
    }

    public interface GetBitmapInterface {
        Bitmap getNewBitmap();
    }


    /**
     * Created without a looper, so it runs on the thread that constructs this object; madeBitmap,
     * the teardown in exit and onInitDone all execute there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            madeBitmap(msg.what);
        }
    };

    /**
     * Sets startState to 1 so a single notifyStartRecord starts the loop; because addThread is a
     * Thread and can start only once, each instance supports one start.
     */
    public void start(String path, String thumbnalPath, boolean hasAudio, String filePath, int width, int height, OnResultListener resultListener, OnIntiDoneListener intiDoneListener) {
        startState.set(1);
        this.thumbnalPath = thumbnalPath;
        RecordMp4 mMuxerUtils = RecordMp4.getMuxerRunnableInstance();
        EncoderParams encoderParams = new EncoderParams();
        encoderParams.setPath(path);
        encoderParams.setFrameWidth(width);
        encoderParams.setFrameHeight(height);
        encoderParams.setHasAudio(hasAudio);
        encoderParams.setAudioPath(filePath);
        // Paired with EncoderKit.releaseMemo in exit.
        EncoderKit.allocateMemo(width, height);
        this.resultListener = resultListener;
        this.intiDoneListener = intiDoneListener;
        encoderParams.setBitRateQuality(EncoderVideoRunnable.Quality.LOW);
        encoderParams.setFrameRateDegree(EncoderVideoRunnable.FrameRate._30fps);

        addThread.start();
        mMuxerUtils.startMuxerThread(encoderParams, new RecordMp4.OnRecordResultListener() {
            @Override
            public void onSuccuss(String tipMsg) {
                if (GetBitmapsInputRunnable.this.resultListener != null) {
                    // The muxer's tipMsg is passed on as the output path together with the
                    // thumbnail path; both fields are then cleared so each start delivers one
                    // result.
                    GetBitmapsInputRunnable.this.resultListener.onSuccuss(tipMsg, GetBitmapsInputRunnable.this.thumbnalPath);
                }
                GetBitmapsInputRunnable.this.thumbnalPath = null;
                GetBitmapsInputRunnable.this.resultListener = null;
            }

            @Override
            public void onFailed(String tipMsg) {
                if (GetBitmapsInputRunnable.this.resultListener != null) {
                    GetBitmapsInputRunnable.this.resultListener.onFailed(tipMsg);
                }
                GetBitmapsInputRunnable.this.thumbnalPath = null;
                GetBitmapsInputRunnable.this.resultListener = null;
            }
        }, new EncoderVideoRunnable.MediaCodecStartListener() {
            @Override
            public void onMediaCodecStart() {
                // Posted so onInitDone runs on handler's thread rather than the codec thread,
                // reading intiDoneListener there after exit may have cleared it.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (GetBitmapsInputRunnable.this.intiDoneListener != null) {
                            GetBitmapsInputRunnable.this.intiDoneListener.onInitDone();
                        }
                    }
                });
            }
        });

    }

    public void startGetBitmap() {
        // Starts capture with what = 1, so this first frame is also saved as the thumbnail; each
        // later frame is rescheduled with what = 0.
        handler.sendEmptyMessageDelayed(1,0);
    }

    public void notifyStartRecord(){
        // Only the call that takes startState from 1 to 0 starts a capture loop; later calls drive
        // it negative and are ignored until start resets it.
        if(startState.decrementAndGet()==0){
            handler.sendEmptyMessage(0);
            Log.i("startTime","startRecord");
        }
    }

    private AtomicInteger startState = new AtomicInteger();

    public void addAudioPath(String audioPath) {
        RecordMp4.getMuxerRunnableInstance().setAudioPath(audioPath);
    }
}
