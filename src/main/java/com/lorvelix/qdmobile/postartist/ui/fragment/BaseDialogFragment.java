/*
 * Base class for dialog fragments that collects Retrofit calls registered through addCall and
 * cancels them when the fragment is destroyed. onCreate sets a no-title style, onCreateDialog sets
 * a 0.5 background dim, and onActivityCreated stops outside taps from dismissing the dialog.
 * Subclasses reshape the window with the protected style helpers once getDialog() returns a
 * dialog; the three animation helpers apply their change later, in a runnable posted through
 * UiThreadHandler. On dismissal the target fragment, if one is set, gets onActivityResult with
 * RESULT_OK, and show(manager) tags the fragment with its runtime class name.
 */
package com.lorvelix.qdmobile.postartist.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.lorvelix.qdmobile.commonlibrary.log.CommonLogger;
import com.lorvelix.qdmobile.postartist.R;
import com.lorvelix.qdmobile.postartist.ui.tool.UiThreadHandler;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * 增加异步访问的清理功能
 */
public abstract class BaseDialogFragment extends DialogFragment implements DialogInterface.OnDismissListener {

    /**
     * Calls to cancel in onDestroy; onDestroy sets this to null only when it held calls, and after
     * that addCall drops anything passed to it.
     */
    private List<Call<?>> mCalls = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle takes effect only when it runs before onCreateDialog builds the dialog, which
        // is why it is called here.
        setStyle(STYLE_NO_TITLE, R.style.pa_BaseDialog);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        CommonLogger.d(BaseDialogFragment.class.getSimpleName(), "onActivityCreated");
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Runs after super, by which point the dialog has been created; only outside taps are
            // blocked, while setCancelable is left untouched.
            dialog.setCanceledOnTouchOutside(false);
        }
    }

    /**
     * Registers a call so that onDestroy cancels it; calls added after the list has been nulled
     * are neither stored nor cancelled.
     */
    protected void addCall(Call<?> call) {
        if (mCalls != null) {
            mCalls.add(call);
        }
    }

    @SuppressWarnings("unused")
    private void doSomethingOnScreenOn() {
        CommonLogger.i(BaseDialogFragment.class.getSimpleName(), "Screen is on");
    }

    @SuppressWarnings("unused")
    private void doSomethingOnScreenOff() {
        CommonLogger.i(BaseDialogFragment.class.getSimpleName(), "Screen is off");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CommonLogger.d(BaseDialogFragment.class.getSimpleName(),"onDestroy");
        // Cancels each call that is not already cancelled, then empties and drops the list; an
        // empty list is left in place, so calls added afterwards are kept in it but not cancelled
        // here.
        if (mCalls != null && !mCalls.isEmpty()) {
            for (Call<?> call : mCalls) {
                if (call != null && !call.isCanceled()) {
                    call.cancel();
                }
            }
            mCalls.clear();
            mCalls = null;
        }
    }

    @Override
    public void onPause() {
        CommonLogger.d(BaseDialogFragment.class.getSimpleName(), "onPause");
        super.onPause();
    }

    @Override
    public void onResume() {
        CommonLogger.d(BaseDialogFragment.class.getSimpleName(), "onResume");
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CommonLogger.d(BaseDialogFragment.class.getSimpleName(), "onActivityResult");
    }

    /**
     * 设置灰色背景层样式
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        CommonLogger.d(BaseDialogFragment.class.getSimpleName(), "onCreateDialog");
        // Dims the activity behind the dialog to half strength; the bottom-style helpers later
        // lower this to 0.3.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog != null) {
            Window window = dialog.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            params.dimAmount = 0.5f;
            window.setAttributes(params);
        }
        return dialog;
    }


    /**
     * 关闭时回调给目标Fragment
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // isAdded guards the getActivity() call, which supplies the host activity's intent as
        // result data; the code is RESULT_OK on every dismissal, including a cancel.
        if (getTargetFragment() != null && isAdded()) {
            // 携带一个intent传递过去
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, getActivity().getIntent());
        }
    }

    /**
     * 设置底部弹出框样式
     */
    protected void setBottomDialogStyle() {
        // Does nothing until onCreateDialog has produced a dialog, so subclasses call it from
        // onActivityCreated or later.
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            // Zero decor padding lets the MATCH_PARENT width reach the screen edges instead of
            // stopping at the theme's inset.
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.BOTTOM;
            params.dimAmount = 0.3f;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            params.windowAnimations = R.style.pa_CustomAnimationDialog;
            window.setAttributes(params);
        }
    }

    /**
     * 设置底部弹出框，wrap height
     */
    protected void setBottomDialogStyleWrapHeight() {
        // Same as setBottomDialogStyle, except that the height follows the content, so the panel
        // sits at the bottom with the dim showing above it.
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.BOTTOM;
            params.dimAmount = 0.3f;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.windowAnimations = R.style.pa_CustomAnimationDialog;
            window.setAttributes(params);
        }
    }

    /**
     * 清除Dialog的标准样式
     */
    protected void setRotateDialogStyle() {
        Dialog dialog = getDialog();
        if (dialog != null) {
            // make dialog itself transparent
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
    }

    /**
     * 设置自定义缩放样式
     */
    protected void setDialogScaleNoEnterAnimation() {
        final Dialog dialog = getDialog();
        if (dialog != null) {
            // The change is applied on a later message; each of these three helpers overwrites
            // windowAnimations, so the last one to run replaces both the others and the
            // bottom-style animation.
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    Window window = dialog.getWindow();
                    WindowManager.LayoutParams params = window.getAttributes();
                    params.windowAnimations = R.style.pa_ScaleEnterAnimationDialog;
                    window.setAttributes(params);

                }
            });
        }
    }

    /**
     * 修改window 样式：定义不需要默认显示的动画的样式
     */
    protected void setDialogWindowNoEnterAnimation() {
        final Dialog dialog = getDialog();
        if (dialog != null) {
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    Window window = dialog.getWindow();
                    WindowManager.LayoutParams params = window.getAttributes();
                    params.windowAnimations = R.style.pa_CustomNoEnterAnimationDialog;
                    window.setAttributes(params);
                }
            });
        }
    }

    /**
     * 修改window 样式：定义不需要默认关闭的动画的样式
     */
    protected void setDialogWindowNoExitAnimation() {
        final Dialog dialog = getDialog();
        if (dialog != null) {
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    Window window = dialog.getWindow();
                    WindowManager.LayoutParams params = window.getAttributes();
                    params.windowAnimations = R.style.pa_CustomNoExitAnimationDialog;
                    window.setAttributes(params);
                }
            });
        }
    }

    /**
     * 以类名作为Tag
     */
    protected String getFragmentTag(){
        // Uses the runtime subclass name, so two instances of the same subclass share a tag in the
        // FragmentManager.
        return this.getClass().getSimpleName();
    }

    /**
     * 以getFragmentTag()作为Tag显示
     */
    public void show(FragmentManager manager) {
        super.show(manager, getFragmentTag());
    }

}
