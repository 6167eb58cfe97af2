/*
 * Runs file downloads on a shared job pool and merges duplicate requests, with one task per
 * destination path and URL pair. Every caller's callback is queued under that pair's key. download
 * registers the task and the callback under one lock. When the task finishes, it removes both
 * entries under that same lock. It then hands the local path, or null on failure, to each queued
 * callback outside the lock. The holder class creates the single instance on the first getInstance
 * call.
 */
package com.lorvelix.qdmobile.postartist.ui.tool;

import android.util.Log;

import com.lorvelix.qdmobile.commonlibrary.network.box.OnProgressUpdateListener;
import com.lorvelix.qdmobile.commonlibrary.network.box.download.DownloadState;
import com.lorvelix.qdmobile.commonlibrary.network.box.download.DownloadStateCallback;
import com.lorvelix.qdmobile.commonlibrary.network.box.download.DownloadTask;
import com.lorvelix.qdmobile.commonlibrary.pool.JobManager;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;

public class DownloadManager {

    private HashMap<String, DownloadTask> taskList;

    private HashMap<String, LinkedList<Callback>> taskListeners;

    /**
     * Guards both maps; every read and write of them in this class happens inside
     * synchronized(lock).
     */
    private Object lock = new Object();

    private DownloadManager() {
        taskList = new HashMap<>();
        taskListeners = new HashMap<>();
    }

    public static DownloadManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        public static DownloadManager INSTANCE = new DownloadManager();
    }


    public void download(String path, String url, Callback callback) {

        String key = getKey(path, url);
        synchronized (lock) {
            // A repeat request for a pair already running only adds its callback, so no second
            // download starts.
            if (!taskList.containsKey(key)) {
                DownloadTask task = new DownloadTaskImpl(path, url);
                taskList.put(key, task);
                JobManager.getInstance().submitRunnable(task);
            }
            putCallback(path + url, callback);
        }

    }

    /**
     * putCallback and sendResult build the same concatenated key, so entries in both maps line up.
     */
    private String getKey(String path, String url) {
        return path + url;
    }

    private void putCallback(String key, Callback callback) {
        if (callback == null) return;
        LinkedList<Callback> list = taskListeners.get(key);
        if (list == null) {
            list = new LinkedList<>();
            taskListeners.put(key, list);
        }
        // Identity check: the same Callback instance registered twice is kept once; push adds at
        // the head, so the newest registration is notified first.
        for (int i = 0 ; i < list.size() ; i++){
            if(callback == list.get(i)){
                return;
            }
        }
        list.push(callback);
    }

    public class DownloadTaskImpl extends DownloadTask implements DownloadStateCallback, OnProgressUpdateListener {

        /**
         * Presets the base task's fields with the target path and URL, turns off 302 location
         * support, and registers this object for its own state and progress events.
         */
        public DownloadTaskImpl(String path, String url) {
            super();
            this.mDownloadFileName = path;
            this.onlyUseFileName = true;
            this.mIsSupport302Location = false;
            this.mDownloadLocation = url;
            setDownloadStateCallback(this);
            setProgressListener(this);
        }

        @Override
        public void setDownloadFileName() {
        }


        @Override
        public void onDownloadStateChanged(DownloadState downloadState) {

            // Only the complete and error states end the task; on completion, whether the file
            // exists decides between its path and null, and other states are ignored.
            if (downloadState == DownloadState.COMPLETE_DOWNLOAD_TASK) {
                if (new File(mDownloadFileName).exists()) {
                    sendResult(mDownloadFileName);
                } else {
                    sendResult(null);
                }
            } else if (downloadState == DownloadState.ERRO_DOWNLOAD_TASK) {
                sendResult(null);
            }


        }

        private void sendResult(String localPath) {

            LinkedList<Callback> callbacks;
            // Both entries are dropped before any callback runs, so a callback that calls download
            // again for the same pair starts a fresh task instead of joining this finished one.
            synchronized (lock) {
                taskList.remove(getKey(mDownloadFileName, mDownloadLocation));
                callbacks = taskListeners.remove(getKey(mDownloadFileName, mDownloadLocation));
            }
            if(callbacks != null){
                for (Callback callback : callbacks) {
                    if (callback != null) {
                        callback.onResult(localPath);
                    }
                }
            }
        }

        @Override
        public void onProgressUpdate(long totalSize, int progress) {
            // Progress is only logged; callers get no progress events.
            Log.i("download", "progress:"+progress+"/"+totalSize);
        }
    }

    public enum FileType {
        File,
        Zip
    }
}
