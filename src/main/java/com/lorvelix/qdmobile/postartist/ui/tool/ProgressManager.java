/*
 * Process-wide registry of progress listeners: callers add or remove callbacks, and
 * notifyProgressCallback passes one value to each callback in registration order. The instance is
 * created lazily with double-checked locking on a volatile field.
 */
package com.lorvelix.qdmobile.postartist.ui.tool;

import java.util.ArrayList;

public class ProgressManager  {


    private static volatile ProgressManager sProgressManager = null;

    private ArrayList<OnProgressCallback> mProgressCallbacks;

    private ProgressManager() {
        mProgressCallbacks = new ArrayList<OnProgressCallback>();
    }

    public static ProgressManager getInstance() {

        if (sProgressManager == null) {
            synchronized (ProgressManager.class) {
                if (sProgressManager == null) {
                    sProgressManager = new ProgressManager();
                }
            }
        }
        return sProgressManager;

    }

    public void addProgressCallback(OnProgressCallback callback) {
        // Duplicates are not filtered, so a callback added twice is notified twice; each remove
        // call drops one occurrence.
        mProgressCallbacks.add(callback);
    }

    public void removeProrgessCallback(OnProgressCallback callback) {
        if (mProgressCallbacks.contains(callback))
            mProgressCallbacks.remove(callback);
    }

    public void notifyProgressCallback(int progress) {
        for (OnProgressCallback callback : mProgressCallbacks) {
            callback.onProgressCallback(progress);
        }
    }
}
