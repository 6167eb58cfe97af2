/*
 * Static helpers that set a window's soft input mode and show, hide or query the on-screen
 * keyboard through InputMethodManager. Mode helpers that take a Context act only when it is an
 * Activity and otherwise do nothing; getWindowSoftInputMode returns -1 in that case. Overloads
 * that take a Window skip a null window. The single-mode setters read the current mode first and
 * write only when it differs, while the combined-mode setters always write.
 */
package com.lorvelix.qdmobile.postartist.ui.tool;

import android.app.Activity;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Abstract and holding only static methods, it is used without an instance.
 */
public abstract class InputManagerController {

    // --------软键盘调整为平移----------
    /**
     * 软键盘调整为平移(SOFT_INPUT_ADJUST_PAN)
     * @param context
     */
    public static void adjustPanSoftInput(Context context){
        if (context instanceof Activity) {
            int mode = ((Activity) context).getWindow().getAttributes().softInputMode;
            // The whole mode value is compared, so a mode that combines ADJUST_PAN with a state
            // flag counts as different and is replaced by plain ADJUST_PAN, dropping the state
            // flag.
            if(mode!=WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN){
                ((Activity) context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            }
        }

    }

    /**
	 * 软键盘调整为平移(SOFT_INPUT_ADJUST_PAN)
	 * @param win
	 */
	public static void adjustPanSoftInput(Window win){
		if(win!=null){
			int mode = win.getAttributes().softInputMode;
			if(mode!=WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN){
				win.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			}
		}
		
	}
    // -----------软键盘隐藏状态为一直隐藏--------
    /**
     * 软键盘隐藏状态设置为一直隐藏 (SOFT_INPUT_STATE_ALWAYS_HIDDEN)
     * @param context
     */
    public static void alwaysHiddenSoftInput(Context context) {
    	if (context instanceof Activity) {
    		int mode = ((Activity) context).getWindow().getAttributes().softInputMode;
    		// Setting ALWAYS_HIDDEN alone replaces the whole mode, clearing any adjust flag such
    		// as ADJUST_RESIZE.
    		if(mode!=WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN){
    			((Activity) context).getWindow().setSoftInputMode(
    					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    		}
        }
    }
    // ----------软键盘调整为大小可改变------------
    /**
	 * 软键盘调整为大小可改变(SOFT_INPUT_ADJUST_RESIZE)
	 * @param win
	 */
	public static void adjustResizeSoftInput(Window win){
		if(win!=null){
			int mode = win.getAttributes().softInputMode;
			// With no braces, only the following setSoftInputMode call is under this if.
			if(mode!=WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
			win.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		}
	}
	/**
	 * 软键盘调整为大小可改变(SOFT_INPUT_ADJUST_RESIZE)
	 * @param context
	 */
	public static void adjustResizeSoftInput(Context context) {
		if (context instanceof Activity) {
			int mode = ((Activity) context).getWindow().getAttributes().softInputMode;
			if(mode!=WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE){
				((Activity) context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			}
		}
	}
	/**
	 * 软键盘调整为大小可改变或者一直隐藏(SOFT_INPUT_ADJUST_RESIZE|SOFT_INPUT_STATE_ALWAYS_HIDDEN)
	 * @param win
	 */
	public static void adjustResizeSoftInputOrAlwaysHiddenSoftInput(Window win) {
		if (win != null) {
			// Bitwise OR packs an adjust flag and a state flag into one mode value; there is no
			// current-mode check, so this always writes.
			win.setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
							|WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}
	}
	/**
	 * 软键盘调整为大小可改变或者一直隐藏(SOFT_INPUT_ADJUST_RESIZE|SOFT_INPUT_STATE_ALWAYS_HIDDEN)
	 * @param context
	 */
	public static void adjustResizeSoftInputOrAlwaysHiddenSoftInput(Context context){
		if (context instanceof Activity) {
			((Activity) context).getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
							|WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}
	}
	/**
	 * 软键盘调整为平移或者一直隐藏(SOFT_INPUT_ADJUST_PAN|SOFT_INPUT_STATE_ALWAYS_HIDDEN)
	 * @param context
	 */
	public static void adjustPanSoftInputOrAlwaysHiddenSoftInput(Context context){
		if (context instanceof Activity) {
			((Activity) context).getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
							|WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}
	}
	/**
	 * 获取窗口SoftInput模式
	 * @param context
	 * @return
	 */
	public static int getWindowSoftInputMode(Context context){
		if (context instanceof Activity) {
			int mode = ((Activity) context).getWindow().getAttributes().softInputMode;
			return mode;
		}
		// A return of -1 marks a non-Activity context; callers must check for it before treating
		// the result as a mode.
		return -1;
		
	}
    /**
     * 显示或隐藏InputKeyboard
     * 
     * @param context
     */
    public static void showOrHideInputKeyboard(Context context) {
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0,
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 强制显示InputKeyboard
     * 
     * @param context
     */
    public static void forceShowInputKeyboardImplicit(Context context) {
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0,
                InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * 强制隐藏InputKeyboard
     * 
     * @param context
     */
    public static void forceHideInputKeyboardImplicit(Context context) {
        // Hides through the decor view's window token, so no focused view is needed; a
        // non-Activity context does nothing.
        if (context instanceof Activity) {
            ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                    ((Activity) context).getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    /**
     * 显示Key
     * 
     * @param et
     */
    public static void showInputKeyboard(EditText et) {
        InputMethodManager imm = (InputMethodManager) et.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The boolean result of showSoftInput is ignored, so a refused request fails silently.
        imm.showSoftInput(et, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * 判断keyboard是否存活
     * 
     * @param et
     * @return
     */
    public static boolean isInputkeyboardActive(EditText et) {
        InputMethodManager imm = (InputMethodManager) et.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Reports whether the input method is serving this view, not whether the keyboard is
        // visible on screen.
        return imm.isActive(et);
    }

    /**
     * 隐藏Key
     * 
     * @param context
     * @param et
     */
    public static void hideInputKeyboard(Context context, EditText et) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS leaves the keyboard up if it was shown with SHOW_FORCED.
        imm.hideSoftInputFromWindow(et.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 强制隐藏INput
     * 
     * @param context
     * @param et
     */
    public static void forceHideInputKeyboard(Context context, EditText et) {
        // Focus is cleared first, then the keyboard is hidden through the field's window token.
        et.clearFocus();
        hideInputKeyboard(context, et);
    }
}
