package com.lorvelix.qdmobile.postartist.ui.tool;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Static helpers that post to the main looper through one shared handler.
 */
public class UiThreadHandler {
    private static Handler uiHandler = new Handler(Looper.getMainLooper());
	
	/**
	 * Tags posts made by postOnceDelayed, so they can be dropped without touching plain posts of
	 * the same runnable.
	 */
	private static Object token = new Object();

    /**
     * Causes the Runnable r to be added to the message queue.
     * The runnable will be run on the user interface thread.
     * @param r The Runnable that will be executed.
     * @return Returns true if the Runnable was successfully placed in to the message queue.  Returns false on failure, usually because the looper processing the message queue is exiting.
     */
    public static final boolean post(Runnable r){
        return uiHandler == null ? false : uiHandler.post(r);
    }

	/**
     * Causes the Runnable r to be added to the message queue, to be run
     * after the specified amount of time elapses.
     * The runnable will be run on the user interface thread.
     * @param r The Runnable that will be executed.
     * @param delayMillis The delay (in milliseconds) until the Runnable
     * 	        will be executed.
     * @return true if the Runnable was successfully placed in to the 
     * 	        message queue.  Returns false on failure, usually because the
     *         	looper processing the message queue is exiting.  Note that a
     *         	result of true does not mean the Runnable will be processed -- if
     *         	the looper is quit before the delivery time of the message
     *         	occurs then the message will be dropped.
     */
	public static final boolean postDelayed(Runnable r,long delayMillis){
        return uiHandler == null ? false : uiHandler.postDelayed(r, delayMillis);
    }
  
    
   public static  final Handler getUiHandler(){
        return uiHandler;
    }

    /**
     * Posts r after the delay, dropping any pending post of r made through this method.
     */
    public static final boolean postOnceDelayed(Runnable r,long delayMillis){
    	if(uiHandler == null){
    		return  false;
    	}else{
			uiHandler.removeCallbacks(r, token);
			// postAtTime is used instead of postDelayed because only this form takes the token.
			// The uptime base matches postDelayed.
			return  uiHandler.postAtTime(r, token, SystemClock.uptimeMillis() + delayMillis);
		}
    }

    /**
     * No token is given, so this removes every pending post of runnable, tagged or not.
     */
    public static void removeCallbacks(Runnable runnable) {
        if (uiHandler != null) {
            uiHandler.removeCallbacks(runnable);
        }
    }

    /**
     * Clears every pending callback and message on the shared handler, including ones posted by
     * other callers.
     */
    public static void recyle() {
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
    }
}
