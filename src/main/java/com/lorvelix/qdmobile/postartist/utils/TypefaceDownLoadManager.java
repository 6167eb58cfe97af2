/*
 * Keeps a registry of download tasks by key, each with a list of listeners. addDownLoadTask
 * installs a state callback on the task that passes every state change to the key's current
 * listeners, so setDownloadListener only takes effect after addDownLoadTask for that key.
 * removeDownLoadTask drops both entries, after which the task's callback does nothing.
 */
package com.lorvelix.qdmobile.postartist.utils;

import com.lorvelix.qdmobile.commonlibrary.network.box.download.DownloadState;
import com.lorvelix.qdmobile.commonlibrary.network.box.download.DownloadStateCallback;
import com.lorvelix.qdmobile.commonlibrary.network.box.download.DownloadTask;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 字体下载线程管理
 */

public class TypefaceDownLoadManager {

    /**
     * Both maps use the same keys; taskListeners holds the listeners notified for the task of that
     * key.
     */
    private HashMap<String, DownloadTask> taskList;
    private HashMap<String, ArrayList<onDownloadListener>> taskListeners;

    private TypefaceDownLoadManager() {
        taskList = new HashMap<>();
        taskListeners = new HashMap<>();
    }

    private static TypefaceDownLoadManager typefaceDownLoadManager;

    /**
     * Creates the instance on the first call and returns the stored one afterwards.
     */
    public static TypefaceDownLoadManager getInstance() {
        if (typefaceDownLoadManager == null) {
            synchronized (TypefaceDownLoadManager.class) {
                typefaceDownLoadManager = new TypefaceDownLoadManager();
            }
        }
        return typefaceDownLoadManager;
    }

    public void addDownLoadTask(final String key, DownloadTask task) {
        taskList.put(key, task);
        // Adding a key again replaces its task and discards the listeners already registered for
        // it.
        taskListeners.put(key, new ArrayList<onDownloadListener>());
        task.setDownloadStateCallback(new DownloadStateCallback() {
            @Override
            public void onDownloadStateChanged(DownloadState downloadState) {
                // Looked up at callback time, so listeners added later still receive later states,
                // and a removed key makes the callback return early.
                ArrayList<onDownloadListener> listeners = taskListeners.get(key);
                if (listeners == null) {
                    return;
                }
                for (onDownloadListener listener : listeners) {
                    listener.onDownloadStateChanged(downloadState);
                }

            }
        });
    }

    /**
     * The task and the listener list for the key are both removed.
     */
    public void removeDownLoadTask(String key) {
        if (taskList.containsKey(key)) {
            taskList.remove(key);
        }
        taskListeners.remove(key);
    }

    public DownloadTask getTaskByKey(String key) {
        return taskList.containsKey(key) ? taskList.get(key) : null;
    }

    public boolean isExitTask(String key) {
        return taskList.containsKey(key);
    }

    /**
     * Ignored when the key has no registered task.
     */
    public void setDownloadListener(final String key, onDownloadListener listener) {
        if (taskListeners.containsKey(key)) {
            taskListeners.get(key).add(listener);
        }
    }

    public interface onDownloadListener {
        void onDownloadStateChanged(DownloadState state);
    }
}
