/*
 * Text-entry panel: an EditText with a bottom button bar that is lifted by the soft-keyboard
 * height, followed by opening the keyboard. The height comes from ConfigPrefs under "keyboard".
 * While that value is 0, onShow registers a global layout listener that measures the height,
 * stores it and applies it as the bar's bottom margin. OK passes non-empty text to OnAddListener
 * and dismisses; cancel only dismisses. show(String) sets the text placed in the field on the next
 * onShow.
 */
package com.lorvelix.qdmobile.postartist.ui.controller;

import android.graphics.Rect;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.Toast;

import com.lorvelix.qdmobile.commonlibrary.utils.SystemTool;
import com.lorvelix.qdmobile.postartist.R;
import com.lorvelix.qdmobile.postartist.prefs.ConfigPrefs;
import com.lorvelix.qdmobile.postartist.ui.tool.InputManagerController;
import com.lorvelix.qdmobile.postartist.utils.AnimationUtil;

public class AddTxtViewController extends AbsDynamicViewController implements ViewTreeObserver.OnGlobalLayoutListener {

    private EditText etContent;
    private int mCurrentKeyboardHeight = 0;
    private int mMaxKeyboardHeight = 0;
    private int mStatusBarheight;
    private String cTxt;
    private OnAddListener addListener;
    private View bottomLayout;
    private OnToEditMenu toEditMenu;

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup parentView) {
        return inflater.inflate(R.layout.pa_layout_add_txt, parentView, false);
    }

    @Override
    protected void initViews() {
        etContent = (EditText) findViewById(R.id.et_content);
        findViewById(R.id.btn_ok).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        bottomLayout = findViewById(R.id.bottom_buttons);
        // The default of dip2px(0) is 0, and onShow treats 0 as "height not yet known".
        mMaxKeyboardHeight = ConfigPrefs.getInstance().readInt("keyboard", SystemTool.dip2px(mContext, 0));
    }

    @Override
    protected void onShow() {
        // Once a height has been stored, later panels skip measuring and reuse it.
        if (mMaxKeyboardHeight == 0) {
            registGlobalListener();
        }
        etContent.setText(cTxt);
        setBottomMarging(mMaxKeyboardHeight);
        AnimationUtil.bottomIn(mView, 300, 0);
        // The keyboard is requested 200 ms after onShow rather than at once.
        mView.postDelayed(new Runnable() {
            @Override
            public void run() {
                showKeyBoard();
            }
        }, 200);
    }

    @Override
    protected void onDismiss() {
        // On API 16 and later the listener is removed with the newer method name; older APIs use
        // the deprecated one.
        if (SystemTool.getSDKVersion() >= 16) {
            mView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        } else
            mView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        // The two fadeOut calls differ only in their numeric arguments, chosen by whether the
        // keyboard was open.
        if (InputManagerController.isInputkeyboardActive(etContent)) {
            InputManagerController.hideInputKeyboard(mContext, etContent);
            AnimationUtil.fadeOut(mView, 50, 200);
        } else {
            AnimationUtil.fadeOut(mView, 100, 0);
        }
    }

    public void showKeyBoard() {
        etContent.requestFocus();
        InputManagerController.showInputKeyboard(etContent);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_ok:
                // Only an empty field is rejected; text made only of spaces is accepted.
                if (etContent.length() == 0) {
                    Toast.makeText(mContext, "请输入文字", Toast.LENGTH_SHORT).show();
                } else {
                    if (addListener != null)
                        addListener.onAdd(etContent.getText().toString());
                    dismiss();
                }
                break;
            case R.id.btn_cancel:
                dismiss();
                break;
        }
    }

    public void setOnAddListener(OnAddListener addListener) {
        this.addListener = addListener;
    }


    @Override
    public void onGlobalLayout() {
        Rect r = new Rect();
        mView.getWindowVisibleDisplayFrame(r);
        // Keyboard height is the root view's height minus the bottom of the visible frame. For
        // example, a root of 1920 and a visible bottom of 1200 give 720 px.
        mCurrentKeyboardHeight = mView.getRootView().getMeasuredHeight() - r.bottom;
        mCurrentKeyboardHeight += mStatusBarheight; // 获取键盘高度
        // Anything at or below 100 dp counts as no keyboard, so a small gap such as a navigation
        // bar is not stored. A taller value overwrites the stored height each time.
        if (mCurrentKeyboardHeight > SystemTool.dip2px(mContext, 100)) {
            Log.i("jjjjjj", "onKeyShow");
            mMaxKeyboardHeight = mCurrentKeyboardHeight;
            ConfigPrefs.getInstance().write("keyboard", mMaxKeyboardHeight);
            setBottomMarging(mMaxKeyboardHeight);
        } else {
            Log.i("jjjjjj", "onKeyDismiss");
            mCurrentKeyboardHeight = 0;
        }
    }

    public void show(String s) {
        cTxt = s;
        show();
    }

    public void setBottomMarging(int margin) {
        // Re-layout happens only when the margin actually changes. Otherwise requestLayout from
        // onGlobalLayout would trigger another global layout pass, and so on without end.
        if (((ViewGroup.MarginLayoutParams) bottomLayout.getLayoutParams()).bottomMargin != margin) {
            ((ViewGroup.MarginLayoutParams) bottomLayout.getLayoutParams()).bottomMargin = margin;
            bottomLayout.requestLayout();
        }
    }

    private void registGlobalListener() {
        if (SystemTool.getSDKVersion() >= 16) {
            // Removing first keeps the listener from being registered twice across repeated shows.
            mView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        } else
            mView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        mView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public interface OnAddListener {
        void onAdd(String s);
    }

    public interface OnToEditMenu {
        void toEditMenu();
    }
}
