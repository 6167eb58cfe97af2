/*
 * Streams a list of image files as decoded bitmaps in an endless loop: producer threads decode
 * frames ahead, and one consumer thread hands them out in index order at a fixed pace. A producer
 * takes a reusable bitmap, or null, from tempBitmaps, claims the next index from savePoint,
 * decodes that file into it and stores it in list under that index. The consumer removes the frame
 * at getPoint, passes it to the callback, and puts the bitmap the callback returns back into
 * tempBitmaps. Both indices wrap to 0 after the last path, and the consumer adds producers when
 * list runs dry.
 */
package com.lorvelix.qdmobile.postartist.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lorvelix.qdmobile.commonlibrary.log.CommonLogger;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.NoSuchElementException;

public class FrameBitmapManager2 {

    public static final String TAG = FrameBitmapPool.class.getSimpleName();

    private int width;
    private int height;
    /**
     * Capacity of list. createProductThread sets it to the producer count plus one, and producers
     * wait when list reaches it.
     */
    private volatile int maxPoolSize;
    private volatile int getPoint;
    /**
     * Next index to decode. It is read and advanced under the tempBitmaps lock, so two producers
     * never claim the same index.
     */
    private volatile int savePoint;
    private volatile int maxSourcePoint;
    /**
     * Pause in milliseconds after each consumer pass; the default of 35 gives at most about 28
     * frames per second.
     */
    private volatile long perDuration = 35;
    /**
     * Decoded frames keyed by path index. It is also the monitor that producers and the consumer
     * wait and notify on.
     */
    private volatile LinkedHashMap<Integer, Bitmap> list = new LinkedHashMap<>();
    /**
     * Bitmaps ready for reuse. A null entry makes the next decode allocate a new bitmap.
     */
    private volatile LinkedList<Bitmap> tempBitmaps = new LinkedList<>();
    private volatile onTakeCallBack callback;
    private ArrayList<Thread> productList = new ArrayList<>();
    private ArrayList<String> pathList = new ArrayList<>();
    private volatile boolean exit = false;
    private volatile boolean clear = false;
    private volatile int limitPoint;

    public static final int MAX_LIMIT_POINT = 3;

    private Thread mThreadConsumer;


    public FrameBitmapManager2(ArrayList<String> list, int width, int height) {
        this.width = width;
        this.height = height;
        pathList.clear();
        pathList.addAll(list);
        // Last valid index, where both getPoint and savePoint wrap back to 0; three paths give 2.
        maxSourcePoint = list.size() - 1;
    }

    /**
     * A Thread can only be started once, so an already started consumer is interrupted and
     * replaced. The consumer then creates its own producers.
     */
    public void start() {
        exit = false;
        if (mThreadConsumer == null) {
            mThreadConsumer = new Thread(new Consumer());
        } else {
            if (mThreadConsumer.getState() != Thread.State.NEW) {
                try {
                    mThreadConsumer.interrupt();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mThreadConsumer = new Thread(new Consumer());
            }
        }
        mThreadConsumer.start();
    }

    /**
     * clear标识停止后是否通过回调清除缓存
     *
     * @param clear
     */
    private void stop(boolean clear) {
        // Read by initParam when each thread exits, to decide whether clearCache is called.
        this.clear = clear;
        exit = true;
        try {
            // Producers are joined before the consumer, and the list is emptied so the next start
            // begins again with one producer.
            for (Thread temp : productList) {
                temp.interrupt();
                temp.join();
            }
            productList.clear();
            mThreadConsumer.interrupt();
            mThreadConsumer.join();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stop() {
        CommonLogger.d(TAG, "stop");
        stop(false);
    }

    /**
     * 重新启动
     */
    public void restart() {
        stop();
        start();
    }

    /**
     * 停止并清除缓存，建议调用stop代替该方法
     */
    @Deprecated
    public void release() {
        CommonLogger.d(TAG, "release");
        stop(true);
    }

    public void setOnCallback(onTakeCallBack callback) {
        this.callback = callback;
    }

    public void setTakeTime(long time) {
        this.perDuration = time;
    }

    public int getMAX_SIZE() {
        return maxPoolSize;
    }

    public class Consumer implements Runnable {

        @Override
        public void run() {
            // Seeds one null slot, so the first producer can decode without waiting for a bitmap
            // to recycle.
            tempBitmaps.add(null);
            while (!exit) {
                try {
                    synchronized (list) {
                        if (list.size() == 0) {
                            if (productList.size() == 0) {
                                createProductThread();
                            } else {
                                // Trace: the first dry spell sets 3, and each frame consumed
                                // lowers it by one. Running dry after exactly two frames (value 1)
                                // adds a producer. After three frames (value 0), it starts the
                                // count again at 3.
                                if (limitPoint == 0) {
                                    limitPoint = MAX_LIMIT_POINT;
                                } else if (limitPoint < MAX_LIMIT_POINT - 1) {
                                    createProductThread();
                                }
                                CommonLogger.d(TAG, "等待下一次到达，看是否符合临界值" + limitPoint);
                            }
                            // Wakes a producer that is waiting on a full list before this thread
                            // waits for a new frame.
                            list.notify();
                            list.wait();
                        } else {
                            if (limitPoint > 0)
                                limitPoint--;
                            // Producers decode in parallel, so a later index can arrive first; the
                            // consumer waits until the frame at getPoint is present.
                            if(list.containsKey(getPoint)) {
                            if (callback != null) {
                                // The callback returns the bitmap to recycle, which may be null,
                                // and it goes back to the producers.
                                Bitmap bmp = callback.onTake(list.remove(getPoint));
                                synchronized (tempBitmaps) {
                                    tempBitmaps.add(bmp);
                                    CommonLogger.d(TAG, "addTempBitmap------->" + tempBitmaps.size());
                                    tempBitmaps.notifyAll();
                                }
                            }
                                CommonLogger.d(TAG, "消费了" + getPoint);
                                // With maxSourcePoint 2, getPoint runs 0, 1, 2, 0.
                                getPoint = getPoint == maxSourcePoint ? 0 : ++getPoint;
                                list.notify();
                            } else {
                                list.wait();
                                CommonLogger.d(TAG, "当前point不存在，等待" + getPoint);
                            }
                        }
                    }
                    // Sleeps outside the list lock, so producers can keep filling the list
                    // meanwhile.
                    Thread.sleep(perDuration);
                } catch (InterruptedException e) {
                    // An interrupt from stop lands here, and the loop then sees exit and ends.
                    CommonLogger.d(TAG, "consumer线程终止===" + list.size());
                }
            }
            initParam();
            CommonLogger.d(TAG, "consumer循环退出===");
        }

    }

    public class Product implements Runnable {

        @Override
        public void run() {
            while (!exit) {
                Bitmap bitmap = null;
                try {
                    int point;
                    synchronized (tempBitmaps) {
                        // Blocks until the consumer or createProductThread supplies a bitmap slot.
                        while (tempBitmaps.size() == 0) {
                            tempBitmaps.wait();
                        }
                        if (tempBitmaps.size() > 0) {
                            bitmap = tempBitmaps.remove(0);
                        }
                        point = savePoint;
                        savePoint = savePoint == maxSourcePoint ? 0 : ++savePoint;
                    }
                    long durtion = System.currentTimeMillis();
                    // Decoding runs outside both locks, so producers work in parallel.
                    bitmap = loadBitmap(pathList.get(point), width, height, bitmap);
                    CommonLogger.d(TAG, "耗时====" + (System.currentTimeMillis() - durtion));
                    synchronized (list) {
                        // Waits before adding when the list is full.
                        if (list.size() == maxPoolSize) {
                            CommonLogger.d(TAG, "生产线程的size已满");
                            list.wait();
                        }
                        list.put(point, bitmap);
                        list.notifyAll();
                        CommonLogger.d(TAG, "生产线程生产第" + point + "个位置");
                        // Waiting after a put that fills the list holds this producer back until
                        // the consumer takes a frame.
                        if (list.size() == maxPoolSize) {
                            CommonLogger.d(TAG, "生产线程的size已满");
                            list.wait();
                        }
                    }
                } catch (InterruptedException e) {
                    CommonLogger.d(TAG, "product线程终止");
                } catch (NoSuchElementException e) {
                    CommonLogger.d(TAG, "NoSuchElementException");
                }
            }
            CommonLogger.d(TAG, "product循环退出===");
            initParam();
        }

    }

    public interface onTakeCallBack {

        Bitmap onTake(Bitmap bitmap);

        void clearCache();
    }


    /**
     * Each new producer brings its own null slot and raises maxPoolSize by one; two producers give
     * a capacity of 3.
     */
    private void createProductThread() {
        synchronized (tempBitmaps) {
            tempBitmaps.add(null);
            tempBitmaps.notifyAll();
        }
        maxPoolSize = productList.size() + 1;
        // 如果list的长度为0了，创建线程新增size数量
        Thread product = new Thread(new Product());
        product.start();
        productList.add(product);
        limitPoint = 0;
        CommonLogger.d(TAG, "无数据可消费========当前线程数" + productList.size());
    }

    /**
     * Runs when each thread leaves its loop and resets both indices. It empties the reuse queue
     * and the frame list, and, after release, asks the callback to drop its cache.
     */
    private void initParam() {
        try {
            savePoint = 0;
            getPoint = 0;
            if(tempBitmaps != null)
                synchronized (tempBitmaps) {
                    tempBitmaps.clear();
                }
            if (list != null)
                synchronized (list) {
                    if (list.size() > 0)
                        list.clear();
                }
            if (clear && callback != null) {
                callback.clearCache();
            }
        }catch (Exception e){
            CommonLogger.d(TAG, "initParam exception====="+e.getMessage());
        }

    }

    /**
     * Decodes twice: first only the bounds, to pick inSampleSize, then the pixels into bmp when
     * one is given. Any exception during decoding leaves the result null, and that null is what
     * the producer stores.
     */
    private Bitmap loadBitmap(String drawableResPath, int width, int heitght, Bitmap bmp) {
        Bitmap frameBitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(drawableResPath, options);
            options.inSampleSize = calculateInSampleSize(options, width, heitght); // 计算inSampleSize:
            options.inJustDecodeBounds = false; // 设置inJustDecodeBounds为false
            // 设置为可变，以便复用inBitmap
            options.inMutable = true;
            if (bmp != null) {
                options.inBitmap = bmp;
            } else {
                CommonLogger.d(TAG, "inbitmap is not coming");
            }
            frameBitmap = BitmapFactory.decodeFile(drawableResPath, options);
        } catch (Exception e) {
            CommonLogger.d(TAG, "线程中断异常 loadBitmap！");
            e.printStackTrace();
        }
        return frameBitmap;
    }

    /**
     * Divides the smaller source side by its requested side and rounds. For example, a 1920x1080
     * source with a 960x540 request has width greater than height, so 1080/540 gives 2. A 1000x800
     * source with 600x500 gives 800/500 = 1.6, which rounds to 2.
     */
    public int calculateInSampleSize(BitmapFactory.Options options,  // 设置压缩比
                                     int reqWidth, int reqHeight) {
        // 源图片的高度和宽度
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1; // 初始化为 1
        if (height > reqHeight || width > reqWidth) {
            // 计算出高度宽度实际和需要的比值
            if (width > height) {
                inSampleSize = Math.round((float) height / (float) reqHeight);
            } else {
                inSampleSize = Math.round((float) width / (float) reqWidth);
            }
        }
        return inSampleSize;
    }

}
