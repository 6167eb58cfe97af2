/*
 * Detects changes in soft keyboard height for one Activity by watching global layouts of its decor
 * view. create registers this object and destroy removes it. Between them, each layout pass
 * compares the visible frame's bottom edge with the last one seen. On a change, it reports the
 * height hidden below that edge and the new bottom to the listener. The activity must be non-null
 * before create or onGlobalLayout runs.
 */
package com.lorvelix.qdmobile.postartist.ui.tool;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;
import android.view.ViewTreeObserver;

public class KeyboardChangeListener implements ViewTreeObserver.OnGlobalLayoutListener {

    private Activity activity;
    private KeyBoardListener mKeyBoardListen;
    private static final String TAG = "ListenerHandler";
    private int mRectHeight;


    /**
     * 设置键盘监听事件
     */
    public void setKeyBoardListener(KeyBoardListener keyBoardListen) {
        this.mKeyBoardListen = keyBoardListen;
    }


    /**
     * 获取键盘对象
     */
    public KeyBoardListener getKeyBoardListener() {
        return mKeyBoardListen;
    }


    public KeyboardChangeListener(Activity contextObj) {
        if (contextObj == null) {
            Log.i(TAG, "contextObj is null");
        } else {
            activity = contextObj;
        }
    }

    /**
     * 对外提供改变接口
     */
    public void create() {
        activity.getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(this);
    }


    /**
     * 监听视图变化，动态设置键盘显示高度，获得键盘高度
     */
    @Override
    public void onGlobalLayout() {
        Rect r = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        // mRectHeight starts at 0, so the first layout always reports. Example: a root height of
        // 2000 and a visible bottom of 1200 report 800 and 1200.
        if (mRectHeight != r.bottom) {
            mRectHeight = r.bottom;
            int screenHeight = activity.getWindow().getDecorView().getRootView().getHeight();
            int h = screenHeight - mRectHeight;
            if (mKeyBoardListen != null) {
                mKeyBoardListen.onKeyboardChange(h, mRectHeight);
            }
        }
    }

    /**
     * 对外提供不改变接口
     */
    public void destroy() {
        // removeOnGlobalLayoutListener exists only from API 16, so on older devices the listener
        // stays registered.
        if (activity != null && Build.VERSION.SDK_INT >= 16) {
            activity.getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }


    public interface KeyBoardListener {
        void onKeyboardChange(int x, int y);
    }

}
