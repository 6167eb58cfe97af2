/*
 * Plays a list of image paths as a looping stream of frames, using two threads around a bounded
 * queue. The producer thread loads each path in turn through FrameBitmapPool at the given size and
 * puts the bitmap in the queue, wrapping to the first path after the last. The consumer thread
 * takes frames, hands each to the callback's onTake, and sleeps pertime milliseconds between
 * takes. The volatile fields exit, clear and currentPoint are shared by both threads and by the
 * caller, who calls start and later stop or release.
 */
package com.lorvelix.qdmobile.postartist.utils;

import android.graphics.Bitmap;

import com.lorvelix.qdmobile.commonlibrary.log.CommonLogger;

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;

public class FrameBitmapManager {

    private LinkedBlockingQueue<Bitmap> list;   //仓库
    /**
     * Queue capacity: put blocks the producer once five frames are waiting.
     */
    private final int MAX_SIZE = 5;               //最大存储量
    private Thread mThreadProduct;              //生产者
    private Thread mThreadConsumer;             //消费者
    private ArrayList<String> pathList;         //路径集合
    private volatile int currentPoint;          //当前读取指针
    private volatile int maxPoint;              //最大值指针
    private int width;                          //缩放宽
    private int height;                         //缩放高
    private volatile boolean exit = false;      //结束循环
    private volatile boolean clear = false;     //彻底释放
    /**
     * Pause after each delivered frame, in milliseconds; the default of 35 caps delivery at about
     * 28 frames per second.
     */
    private volatile long pertime = 35;         //取货消费时间

    private FrameBitmapPool frameBitmapPool;
    private volatile onTakeCallBack callback;

    /**
     * Copies the paths, so later changes to the caller's list do not affect playback.
     */
    public FrameBitmapManager(ArrayList<String> mXuLieMaArray, int width, int height) {
        this.list = new LinkedBlockingQueue<>(MAX_SIZE);
        pathList = new ArrayList<>();
        this.width = width;
        this.height = height;
        pathList.clear();
        pathList.addAll(mXuLieMaArray);
        // The producer wraps back to index 0 whenever currentPoint passes this value.
        maxPoint = mXuLieMaArray.size() - 1;
        frameBitmapPool = new FrameBitmapPool();
    }

    /**
     * A Java Thread can be started only once, so a thread that has already run is interrupted and
     * replaced with a new one before starting.
     */
    public void start() {
        exit = false;
        if (mThreadProduct == null) {
            mThreadProduct = new Thread(new Product());
        } else if (mThreadProduct.getState() != Thread.State.NEW) {
            try {
                mThreadProduct.interrupt();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mThreadProduct = new Thread(new Product());
        }
        mThreadProduct.start();
        if (mThreadConsumer == null) {
            mThreadConsumer = new Thread(new Consumer());
        } else if (mThreadConsumer.getState() != Thread.State.NEW) {
            try {
                mThreadConsumer.interrupt();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mThreadConsumer = new Thread(new Consumer());
        }
        mThreadConsumer.start();
    }

    /**
     * The flags are set before interrupting, so a thread woken from put, take or sleep sees exit
     * and leaves its loop; clear decides whether the consumer frees queued bitmaps on the way out.
     */
    private void stop(boolean clear) {
        this.clear = clear;
        exit = true;
        try {
            mThreadProduct.interrupt();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            mThreadConsumer.interrupt();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stop() {
        stop(false);
    }

    /**
     * Rewinds to the first path and drops queued frames; it does not start threads.
     */
    public void restart() {
        exit = false;
        currentPoint = 0;
        list.clear();
    }

    @Deprecated
    public void release() {
        stop(true);
    }

    public int getMAX_SIZE() {
        return MAX_SIZE;
    }

    /**
     * 生产者
     */
    private void product() {
        if (list.size() == MAX_SIZE) {
            CommonLogger.i("当前仓库储量已达最大值");
        }
        while (!exit && !Thread.currentThread().isInterrupted()) {
            if (MAX_SIZE > list.size()) {
                try {
                    // With three paths maxPoint is 2, so after index 2 is loaded currentPoint
                    // becomes 3 and is reset to 0 before the next load.
                    if (currentPoint > maxPoint) {
                        currentPoint = 0;
                    }
                    Bitmap bmp = frameBitmapPool.loadBitmap(pathList.get(currentPoint), width, height);
                    currentPoint++;
                    if (bmp != null) {
                        list.put(bmp);
                    }
                } catch (InterruptedException e) {
                    CommonLogger.i("product线程终止===" + list.size());
                    // Restores the interrupt flag that catching cleared, so the while condition
                    // ends the loop.
                    Thread.currentThread().interrupt();
                }
                CommonLogger.i("当前仓库储量:" + list.size() + "========当前指针：" + currentPoint);
            }
        }
        CommonLogger.i("product循环退出===" + list.size());
    }

    /**
     * 消费者
     * 取货
     */
    public void takeBitmap() {
        while (!exit && !Thread.currentThread().isInterrupted()) {
            if (list.size() == 0) {
                CommonLogger.i("当前仓库储量为零，无法消费");
            }
            try {
                // Blocks until the producer supplies a frame or this thread is interrupted.
                Bitmap bitmap = list.take();
                if (callback != null) {
                    callback.onTake(bitmap);
                }
                CommonLogger.i("消费产品=====当前剩余" + list.size());
                Thread.sleep(pertime);
            } catch (InterruptedException e) {
                CommonLogger.i("consumer线程终止===" + list.size());
                Thread.currentThread().interrupt();
                // Runs on the consumer thread only after stop(true), and only if the interrupt
                // arrives while it waits in take or sleep; it then recycles each queued bitmap and
                // releases the pool.
                if (clear) {
                    if (callback != null) {
                        callback.clearCache();
                    }
                    for (Bitmap bm : list) {
                        if (bm != null && !bm.isRecycled()) {
                            bm.recycle();
                        }
                    }
                    frameBitmapPool.releaseBitmapPool();
                    list.clear();
                }
            }
        }
        CommonLogger.i("consumer循环退出===" + list.size());
    }

    public void setOnCallback(onTakeCallBack callback) {
        this.callback = callback;
    }

    public void setTakeTime(long takeTime) {
        this.pertime = takeTime;
    }

    public class Product implements Runnable {
        @Override
        public void run() {
            product();
        }
    }

    public class Consumer implements Runnable {
        @Override
        public void run() {
            while (!exit && !Thread.currentThread().isInterrupted()) {
                takeBitmap();
            }
        }
    }

    public interface onTakeCallBack {
        void clearCache();

        void onTake(Bitmap bitmap);
    }

}
