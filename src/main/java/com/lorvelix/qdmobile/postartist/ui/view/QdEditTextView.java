/*
 * A full-screen text editor that slides up from the bottom, loads a text element for adding or
 * editing, and hands the edited element back through IEditTxtCallback. The constructor inflates
 * the layout and finds the child views, then uses post() to defer building
 * VEditTxtInputManagerPresenter until the activity's content view is measured. setData,
 * setVisibility(VISIBLE), onResume, setFinish and onCancelCallback's bottomOut all use that
 * presenter, so they must run after the posted task. setData chooses add or edit mode from the
 * bundle, and bottomIn shows the view and animates it in. onOkCallback copies the presenter's
 * current styling into the element and reports it, while onCancelCallback reverses the slide-in
 * animation created by bottomIn.
 */
package com.lorvelix.qdmobile.postartist.ui.view;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lorvelix.qdmobile.commonlibrary.log.CommonLogger;
import com.lorvelix.qdmobile.commonlibrary.utils.SystemTool;
import com.lorvelix.qdmobile.postartist.R;
import com.lorvelix.qdmobile.postartist.model.TxtElement;
import com.lorvelix.qdmobile.postartist.presenter.IEditArtistView;
import com.lorvelix.qdmobile.postartist.presenter.IEditTxtView;
import com.lorvelix.qdmobile.postartist.presenter.VEditTxtInputManagerPresenter;
import com.lorvelix.qdmobile.postartist.ui.tool.InputManagerController;
import com.lorvelix.qdmobile.postartist.ui.tool.UiThreadHandler;

public class QdEditTextView extends LinearLayout implements IEditTxtView {

    private static String TAG = QdEditTextView.class.getSimpleName();
    private EditText mEtContent;
    private ImageView mKeyboardView;
    private ImageView mFontFamilyView;
    private ImageView mStaticFontFamilyView;
    private ImageView mFontColorView;
    private ImageView mFontReduceView;
    private ImageView mFontIncreaseView;
    private ImageView mCancelLayout;
    private RelativeLayout mOkLayout;
    private ImageView mBelowArrowView;
    private LinearLayout mBottomMainLayout;
    private View mBottomButtonsLayout;

    /**
     * Element being edited, replaced on every setData call: a fresh default element in add mode,
     * or the bundle's parcelable in edit mode. setFinish overwrites its fields and passes this
     * same object to the callback.
     */
    private TxtElement mCurrentTxtElement;
    /**
     * True when setData found no element in the bundle; set together with the presenter's add-mode
     * flag.
     */
    private boolean mIsAddTxt;
    private VEditTxtInputManagerPresenter mVInputManagerPresenter;

    private View mMainView;
    /**
     * Scrolled by setData's delayed runnable to keep the edited element visible, and reset to the
     * top by bottomOut. The delayed runnable uses it without a null check, so set it before
     * calling setData in edit mode.
     */
    private View mContentsView;

    private ViewStub mFontFamilyViewStub;
    private ViewStub mStaticFontFamilyViewStub;
    private ViewStub mFontColorViewStub;
    /**
     * Created lazily on the first bottomIn and reused afterwards; bottomOut plays it in reverse to
     * slide the view back down.
     */
    private ObjectAnimator mBottomInAnimator;
    private IEditArtistView.IEditTxtCallback mEditTextCallback;

    public QdEditTextView(Context context) {
        super(context);
        init();
    }

    public QdEditTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public QdEditTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Inflating with this as root attaches the layout to this view and returns this view, so
        // mMainView is the editor itself.
        mMainView = LayoutInflater.from(getContext()).inflate(R.layout.pa_edit_txt_activity, this);
        initViews();
        // The presenter stays null until the posted runnable inside initPresenter runs.
        initPresenter();
    }

    public void setContentsView(View contentsView) {
        mContentsView = contentsView;
    }

    private void initViews() {
        mEtContent = (EditText) mMainView.findViewById(R.id.et_content);
        mKeyboardView = (ImageView) mMainView.findViewById(R.id.iv_keyboard);
        mFontFamilyView = (ImageView) mMainView.findViewById(R.id.iv_font_family);
        mStaticFontFamilyView = (ImageView) mMainView.findViewById(R.id.iv_static_font_family);
        mFontColorView = (ImageView) mMainView.findViewById(R.id.iv_font_color);
        mFontReduceView = (ImageView) mMainView.findViewById(R.id.iv_font_reduce);
        mFontIncreaseView = (ImageView) mMainView.findViewById(R.id.iv_font_increase);
        mCancelLayout = (ImageView) mMainView.findViewById(R.id.cancel_layout);
        mOkLayout = (RelativeLayout) mMainView.findViewById(R.id.ok_layout);
        mBelowArrowView = (ImageView) mMainView.findViewById(R.id.below_arrow_view);
        mBottomMainLayout = (LinearLayout) mMainView.findViewById(R.id.bottom_main_layout);
        mBottomButtonsLayout = mMainView.findViewById(R.id.bottom_buttons);
        mFontFamilyViewStub = (ViewStub) mMainView.findViewById(R.id.bottom_font_family_view_stub);
        mStaticFontFamilyViewStub = (ViewStub) mMainView.findViewById(R.id.bottom_static_font_family_view_stub);
        mFontColorViewStub = (ViewStub) mMainView.findViewById(R.id.bottom_font_color_view_stub);

        setListeners();
    }

    private void setListeners() {

    }

    public void setEditTextCallback(IEditArtistView.IEditTxtCallback callback) {
        mEditTextCallback = callback;
    }

    /**
     * Add mode (null bundle or no "extra_txt_element") starts from a new TxtElement with empty
     * text, default color and typeface, and hidden bottom buttons. Edit mode restores the text,
     * applies the color only if it is non-empty, and applies the typeface only when the stored
     * font size is positive. Both modes finish by applying the element's font size.
     */
    public void setData(final Bundle extras) {
        if (extras == null || extras.getParcelable("extra_txt_element") == null) {
            mIsAddTxt = true;
            mVInputManagerPresenter.setIsAddMode(true);
            mCurrentTxtElement = new TxtElement();
            mEtContent.setText("");
            mVInputManagerPresenter.setFontColor(mCurrentTxtElement.mTxtFontColor);
            mVInputManagerPresenter.setTypeFace(mCurrentTxtElement.font_family);
            mVInputManagerPresenter.setBottomButtonsVisiable(false);
        } else {
            mIsAddTxt = false;
            mVInputManagerPresenter.setIsAddMode(false);
            mCurrentTxtElement = extras.getParcelable("extra_txt_element");
            if (mCurrentTxtElement != null) {
                mEtContent.setText(mCurrentTxtElement.mTxtContent);
                if (!TextUtils.isEmpty(mCurrentTxtElement.mTxtFontColor)) {
                    mVInputManagerPresenter.setFontColor(mCurrentTxtElement.mTxtFontColor);
                }
                if (mCurrentTxtElement.mTxtFontSize > 0) {
                    mVInputManagerPresenter.setTypeFace(mCurrentTxtElement.font_family);
                }
            }

            // Scroll the contents so the edited element stays visible above the input
            mEtContent.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The measured height is read one second after setData, once layout has run.
                    // Example: elementPos 1500, edit text height 600 and status bar 72 give
                    // bottomPosLocal 672, so the contents scroll by 828; an element at or above
                    // 672 causes no scroll.
                    int elementPos = extras.getInt("extra_element_position");
                    int etHeight = mEtContent.getMeasuredHeight();

                    int bottomPosLocal = etHeight + SystemTool.getStatusBarHeight(getContext());

                    if (elementPos > bottomPosLocal) {
                        mContentsView.scrollTo(0, elementPos - bottomPosLocal);
                    }
                }
            }, 1000);
            // Absent key defaults to false, which shows the bottom buttons and lets the presenter
            // pick the font family or static font panel; a double tap opens with the buttons
            // hidden.
            boolean isDoubleTap = extras.getBoolean("extra_txt_double_tap", false);
            if (!isDoubleTap) {
                mVInputManagerPresenter.setBottomButtonsVisiable(true);
                mVInputManagerPresenter.initSelectFontFamilyOrStaticFont();
            } else {
                mVInputManagerPresenter.setBottomButtonsVisiable(false);
            }
        }
        // Runs in both modes, so an add starts from the default TxtElement font size.
        mVInputManagerPresenter.setFontSize(mCurrentTxtElement.mTxtFontSize);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            mVInputManagerPresenter.resetKeyboardState();
            mVInputManagerPresenter.resetKeybordImg();
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
            lp.topMargin = 0;
            requestLayout();
            mEtContent.setVisibility(View.VISIBLE);
            mEtContent.requestFocus();
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    InputManagerController.forceShowInputKeyboardImplicit(getContext());
                }
            });
        }
    }

    @Override
    public void initPresenter() {
        // post() runs once the view is attached and laid out, so the content view's measured
        // height is real; the context must be an Activity for the cast.
        post(new Runnable() {
            @Override
            public void run() {
                View androidContentView = ((Activity) getContext()).findViewById(android.R.id.content);
                mVInputManagerPresenter = new VEditTxtInputManagerPresenter(QdEditTextView.this, androidContentView, mEtContent, mBottomButtonsLayout,
                        mBottomMainLayout, mFontFamilyViewStub, mStaticFontFamilyViewStub, mFontColorViewStub, mCancelLayout, mOkLayout, mKeyboardView,
                        mFontFamilyView, mStaticFontFamilyView, mFontColorView, mFontReduceView,
                        mFontIncreaseView, mBelowArrowView);
                mVInputManagerPresenter.setFullScreen(true);
                mVInputManagerPresenter.setScreenHeight(androidContentView.getMeasuredHeight());
                mVInputManagerPresenter.setViewListener(QdEditTextView.this);
            }
        });
    }

    @Override
    public void onOkCallback() {
        setFinish();
    }

    /**
     * Slides the editor out before telling the callback, so the animation starts even when no
     * callback is set.
     */
    @Override
    public void onCancelCallback() {
        bottomOut();
        if (mEditTextCallback != null)
            mEditTextCallback.onCancelCallback();
    }

    /**
     * Collects the presenter's current size, color, family, static font, frame and bubble into the
     * element. The add-or-update flag comes from the presenter, which setData keeps in step with
     * mIsAddTxt.
     */
    private void setFinish() {
        mCurrentTxtElement.mTxtContent = mEtContent.getText().toString();
        mCurrentTxtElement.mTxtFontSize = mVInputManagerPresenter.getCurrentFontSize();
        mCurrentTxtElement.mTxtFontColor = mVInputManagerPresenter.getCurrentFontColor();
        mCurrentTxtElement.font_family = mVInputManagerPresenter.getCurrentFontFamily();
        mCurrentTxtElement.fontStatic = mVInputManagerPresenter.getCurrentFontStatic();
        mCurrentTxtElement.mTxtFrameUrl = mVInputManagerPresenter.getCurrentFontFrame();
        mCurrentTxtElement.bubble_img = mVInputManagerPresenter.getCurrentBubble();

        CommonLogger.d(TAG, "setFinish >>> " + mCurrentTxtElement.toString());
        if (mEditTextCallback != null)
            mEditTextCallback.onAddOrUpdateCallback(mVInputManagerPresenter.getIsAddMode(), mCurrentTxtElement);
    }

    private void finishWithIntent() {
        Intent data = new Intent();
        TxtElement txtElement = new TxtElement();
        txtElement.mTxtContent = mEtContent.getText().toString();
        txtElement.mTxtFontSize = mVInputManagerPresenter.getCurrentFontSize();
        txtElement.mTxtFontColor = mVInputManagerPresenter.getCurrentFontColor();
        txtElement.font_family = mVInputManagerPresenter.getCurrentFontFamily();
        txtElement.mTxtFrameUrl = mVInputManagerPresenter.getCurrentFontFrame();
        txtElement.bubble_img = mVInputManagerPresenter.getCurrentBubble();
        data.putExtra("extra_txt_element", txtElement);
        data.putExtra("extra_is_edit_menu_txt_element", !mIsAddTxt);
    }


    /**
     * Only resets the keyboard state while the editor is shown, because a hidden editor has no
     * keyboard to track.
     */
    public void onResume() {
        if (getVisibility() == View.VISIBLE)
            mVInputManagerPresenter.resetKeyboardState();
    }

    /**
     * setVisibility(VISIBLE) runs first so focus and the keyboard request start at once. The
     * translation then goes from the display height to 0 over 300 ms.
     */
    public void bottomIn() {
        setVisibility(VISIBLE);
        if (mBottomInAnimator == null) {
            mBottomInAnimator = ObjectAnimator.ofFloat(this, TRANSLATION_Y, SystemTool.getDisplayMetricsHeight(getContext()), 0).setDuration(300);
            mBottomInAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        }
        mBottomInAnimator.start();
    }

    /**
     * Does exactly what bottomIn does and shares the same animator.
     */
    public void bottomInWithNoEditText() {
        setVisibility(VISIBLE);
        if (mBottomInAnimator == null) {
            mBottomInAnimator = ObjectAnimator.ofFloat(this, TRANSLATION_Y, SystemTool.getDisplayMetricsHeight(getContext()), 0).setDuration(300);
            mBottomInAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        }
        mBottomInAnimator.start();
    }

    /**
     * Hides the keyboard, then reverses the slide-in, which takes 300 ms back to the display
     * height. The GONE step is delayed by the same 300 ms so the view stays visible until the
     * animation ends. If bottomIn never ran, nothing animates, an error is logged, and the view
     * still turns GONE after the delay.
     */
    public void bottomOut() {
        InputManagerController.forceHideInputKeyboard(getContext(), mEtContent);
        if (mBottomInAnimator != null)
            mBottomInAnimator.reverse();
        else CommonLogger.e(TAG, "mBottomAnimator is null");
        postDelayed(new Runnable() {
            @Override
            public void run() {
                setVisibility(GONE);
            }
        }, 300);

        if (mContentsView != null)
            mContentsView.scrollTo(0, 0);
    }
}
