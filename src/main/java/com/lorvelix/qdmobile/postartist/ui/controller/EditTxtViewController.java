/*
 * Drives the bottom text-editing panel for a TxtElement taken from a TxtElementView: a keyboard
 * button, three option panels (font family, preset "static" font styles, and color/bubble) and
 * font size buttons. Each panel lives in a ViewStub and is inflated lazily the first time it is
 * needed; choosing a panel hides the other two and resets their flags and icons, so at most one is
 * open at a time. Every edit is written straight into the shared element and followed by
 * notifyElementChange() on the view. Callers must use show(TxtElementView) so that element is set
 * before onShow runs. The panel height grows from 0 to a stored keyboard height on show and
 * shrinks back on dismiss.
 */
package com.lorvelix.qdmobile.postartist.ui.controller;

import android.animation.ValueAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorvelix.qdmobile.commonlibrary.log.CommonLogger;
import com.lorvelix.qdmobile.commonlibrary.utils.SystemTool;
import com.lorvelix.qdmobile.postartist.R;
import com.lorvelix.qdmobile.postartist.model.BubbleImg;
import com.lorvelix.qdmobile.postartist.model.FontStatic;
import com.lorvelix.qdmobile.postartist.model.ResourceBubble;
import com.lorvelix.qdmobile.postartist.model.ResourceFont;
import com.lorvelix.qdmobile.postartist.model.TxtElement;
import com.lorvelix.qdmobile.postartist.prefs.ConfigPrefs;
import com.lorvelix.qdmobile.postartist.ui.tool.UiHelper;
import com.lorvelix.qdmobile.postartist.ui.view.FontColorAndBubbleStubView;
import com.lorvelix.qdmobile.postartist.ui.view.FontFamilyStubView;
import com.lorvelix.qdmobile.postartist.ui.view.StaticFontFamilyStubView;
import com.lorvelix.qdmobile.postartist.ui.view.viewmodel.TxtElementView;

public class EditTxtViewController extends AbsDynamicViewController {
    private static final String TAG = "EditTxtViewController";

    /**
     * Inclusive bounds for mTxtFontSize as clamped by the reduce and increase buttons.
     */
    private static final int MIN_FONT_SIZE = 10;
    private static final int MAX_FONT_SIZE = 50;

    /**
     * Length of the bottom panel's grow and shrink animation, and also the delay before the view
     * is set to GONE after dismiss, so the two stay in step.
     */
    public static final int DURATION = 200; // 200ms

    /**
     * Lets the host respond to the keyboard button, which this controller does not handle itself
     * beyond forwarding the click.
     */
    public interface OnClickShowTxtViewListener {
        void onClickShowTxtView();
    }

    private ImageView mKeyboardView, mFontFamilyView,mStaticFontFamilyView, mFontColorView, mFontReduceView, mFontIncreaseView, mBelowArrowView;
    private ViewStub mFontFamilyViewStub, mFontColorViewStub,mStaticFontFamilyViewStub;
    private View mFontFamilyContentView, mFontColorContentView, mStaticFontFamilyContentView;
    /**
     * Set when the matching panel is shown by a performClick method and cleared when another panel
     * takes over or onShow resets them; with the stub visibility check they keep a second click on
     * the same button from re-showing its panel.
     */
    private boolean mIsDisplayFontFamily = false, mIsDisplayFontColor = false,mIsDisplayStaticFontFamily = false;
    private LinearLayout mBottomMainLayout;
    private View mBottomButtonsLayout;
    private OnClickShowTxtViewListener showTxtListener;
    private TxtElementView elementView;
    private TxtElement element;
    private ValueAnimator mBottomInAnimator;
    private Runnable mHideRunnable;

    /**
     * Target height for the bottom layout, read from ConfigPrefs on each show.
     */
    private int bottomHeight;

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup parent) {

        return inflater.inflate(R.layout.pa_layout_edit_txt, parent, false);
    }

    @Override
    protected void initViews() {
        mKeyboardView = (ImageView) findViewById(R.id.iv_keyboard);
        mFontFamilyView = (ImageView) findViewById(R.id.iv_font_family);
        mStaticFontFamilyView = (ImageView) findViewById(R.id.iv_static_font_family);
        mFontColorView = (ImageView) findViewById(R.id.iv_font_color);
        mFontReduceView = (ImageView) findViewById(R.id.iv_font_reduce);
        mFontIncreaseView = (ImageView) findViewById(R.id.iv_font_increase);

        mBelowArrowView = (ImageView) findViewById(R.id.below_arrow_view);
        mFontFamilyViewStub = (ViewStub) findViewById(R.id.bottom_font_family_view_stub);
        mStaticFontFamilyViewStub = (ViewStub) findViewById(R.id.bottom_static_font_family_view_stub);
        mFontColorViewStub = (ViewStub) findViewById(R.id.bottom_font_color_view_stub);
        mBottomMainLayout = (LinearLayout) findViewById(R.id.bottom_main_layout);
        mBottomButtonsLayout = findViewById(R.id.bottom_buttons);

        mKeyboardView.setOnClickListener(this);
        mFontFamilyView.setOnClickListener(this);
        mStaticFontFamilyView.setOnClickListener(this);
        mFontColorView.setOnClickListener(this);
        mFontReduceView.setOnClickListener(this);
        mFontIncreaseView.setOnClickListener(this);
        findViewById(R.id.btn_ok).setOnClickListener(this);

        // Starts the bottom layout collapsed at height 0, so the show animation can grow it from
        // there.
        setBottomMainLayoutParams(0);
        initFontFamilyContentView();
        initStaticFontFamilyContentView();
    }

    private void updateBelowArrowView(boolean needVisiable, View targetView) {

    }

    @Override
    protected void onShow() {
        // Drops a hide still pending from a recent dismiss; without this a quick dismiss-then-show
        // would set the view to GONE 200 ms after it reappeared.
        mView.removeCallbacks(mHideRunnable);
        // Clears all flags and hides all stubs so the performClick call below always reaches its
        // show branch instead of treating its panel as already open.
        mIsDisplayFontFamily = mIsDisplayFontColor = mIsDisplayStaticFontFamily = false;
        UiHelper.hide(mFontFamilyViewStub);
        UiHelper.hide(mStaticFontFamilyViewStub);
        UiHelper.hide(mFontColorViewStub);
        // Opens the preset-style panel when the element already carries a static font, otherwise
        // the plain font family panel.
        if (element.fontStatic != null) {
            onClick(mStaticFontFamilyView);
        } else {
            onClick(mFontFamilyView);
        }
        mView.setVisibility(View.VISIBLE);
        // Falls back to 324dp converted to pixels when no "keyboard" height has been stored.
        bottomHeight = ConfigPrefs.getInstance().readInt("keyboard",
                SystemTool.dip2px(mContext, 324));

        // The animator is built only on the first show; its end value is updated to the
        // bottomHeight read on each show.
        if (mBottomInAnimator == null) {
            mBottomInAnimator = ValueAnimator.ofFloat(0f, bottomHeight);
            mBottomInAnimator.setDuration(DURATION);
            mBottomInAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            mBottomInAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    mBottomMainLayout.getLayoutParams().height = (int) value;
                    mBottomMainLayout.requestLayout();
                }
            });
        }
        mBottomInAnimator.setFloatValues(0f, bottomHeight);
        mBottomInAnimator.start();
    }

    @Override
    protected void onDismiss() {
        // Runs the grow animation backwards, shrinking the layout height to 0 over DURATION; this
        // relies on onShow having created mBottomInAnimator first.
        mBottomInAnimator.reverse();
        // The runnable is kept in a field so onShow can cancel it.
        mView.postDelayed(mHideRunnable = new Runnable() {
            @Override
            public void run() {
                mView.setVisibility(View.GONE);
            }
        }, DURATION);
    }

    @Override
    public void onClick(View v) {
        if (v == mKeyboardView) {
            updateBelowArrowView(false, mKeyboardView);
            if (showTxtListener != null) {
                showTxtListener.onClickShowTxtView();
            }
        } else if (v == mFontFamilyView) {
            updateBelowArrowView(true, mFontFamilyView);
            mKeyboardView.setImageResource(R.mipmap.input_button_normal);
            performClickFontFamilyButton();
        } else if (v == mStaticFontFamilyView) {
            updateBelowArrowView(true, mStaticFontFamilyView);
            mKeyboardView.setImageResource(R.mipmap.input_button_normal);
            performClickStaticFontFamilyButton();
        } else if (v == mFontColorView) {
            updateBelowArrowView(true, mFontColorView);
            mKeyboardView.setImageResource(R.mipmap.input_button_normal);
            performClickFontColorButton();
        } else if (v == mFontReduceView) {
            // Clamps only at the lower bound, e.g. 10 becomes 9 and is raised back to 10.
            element.mTxtFontSize--;
            element.mTxtFontSize = Math.max(element.mTxtFontSize, MIN_FONT_SIZE);
            elementView.notifyElementChange();
        } else if (v == mFontIncreaseView) {
            element.mTxtFontSize++;
            // Clamps both ways, so 50 becomes 51 and drops back to 50, and a size below range such
            // as 5 goes to 6 and is raised to 10.
            element.mTxtFontSize = Math.min(Math.max(element.mTxtFontSize, MIN_FONT_SIZE), MAX_FONT_SIZE);
            elementView.notifyElementChange();
        } else if (v.getId() == R.id.btn_ok) {
            dismiss();
        }
    }

    public void setOnClickShowTxtViewListener(OnClickShowTxtViewListener lis) {
        this.showTxtListener = lis;
    }

    /**
     * 初始化字体颜色列表View
     */
    protected void initFontColorContentView() {
        // Inflates at most once, since a ViewStub can only be inflated once; later calls leave the
        // existing content view alone.
        if (mFontColorViewStub != null && mFontColorContentView == null) {
            mFontColorContentView = mFontColorViewStub.inflate();
            if (mFontColorContentView instanceof FontColorAndBubbleStubView) {
                ((FontColorAndBubbleStubView) mFontColorContentView).setCallBack(new FontColorAndBubbleStubView.TxtColorAndBubbleCallback() {
                    @Override
                    public void colorCallback(String color) {
                        element.mTxtFontColor = color;
                        elementView.notifyElementChange();
                    }

                    @Override
                    public void bubbleCallback(ResourceBubble txtResourceBubble) {
                        // Each bubble choice replaces the element's bubble_img with a new
                        // BubbleImg holding only the chosen ResourceBubble.
                        element.bubble_img = new BubbleImg();
                        element.bubble_img.android = txtResourceBubble;
                        elementView.notifyElementChange();
                    }
                });
            }
        }
    }

    /**
     * 处理点击字体颜色按钮事件
     */
    private void performClickFontColorButton() {
        // Hides the other two panels and resets their flags and icons before showing the color
        // panel.
        UiHelper.hide(mFontFamilyViewStub);
        UiHelper.hide(mStaticFontFamilyViewStub);
        mIsDisplayFontFamily = false;
        mIsDisplayStaticFontFamily = false;
        mFontFamilyView.setImageResource(R.mipmap.worda_button_normal);
        mStaticFontFamilyView.setImageResource(R.mipmap.newworda_button_normal);
        if (mFontColorContentView == null) {
            CommonLogger.d(TAG, "init font color view");
            initFontColorContentView();
        }
        CommonLogger.d(TAG, "mIsDisplayFontColor >>> " + mIsDisplayFontColor);
        // Shows the panel only if it is not already marked open and the stub is not already
        // visible, then selects the element's current color in the list.
        if (!mIsDisplayFontColor && !UiHelper.isViewVisiable(mFontColorViewStub)) {
            mIsDisplayFontColor = true;
            UiHelper.show(mFontColorViewStub);
            if (mFontColorContentView instanceof FontColorAndBubbleStubView) {
                ((FontColorAndBubbleStubView) mFontColorContentView).setSelectColor(element.mTxtFontColor);
            }
            mFontColorView.setImageResource(R.mipmap.color_button_selected);
        }
    }

    /**
     * 初始化字体样式列表View
     */
    protected void initStaticFontFamilyContentView() {
        if (mStaticFontFamilyViewStub != null && mStaticFontFamilyContentView == null) {
            mStaticFontFamilyContentView = mStaticFontFamilyViewStub.inflate();
            if (mStaticFontFamilyContentView instanceof StaticFontFamilyStubView) {
                ((StaticFontFamilyStubView) mStaticFontFamilyContentView).setCurrentFontStatic(element.fontStatic);
                ((StaticFontFamilyStubView) mStaticFontFamilyContentView).setStaticTxtCallback(new StaticFontFamilyStubView.StaticTxtFamilyCallback() {
                    @Override
                    public void callback(FontStatic fontStatic) {
                        // A null style clears only fontStatic and leaves color and font family as
                        // they were.
                        element.fontStatic = fontStatic;
                        if (fontStatic != null) {
                            // Picking a style also sets the element's color and font family to
                            // that style's defaults, and updates the font family panel's selection
                            // when that panel has been inflated.
                            element.mTxtFontColor = fontStatic.mDefaultTextColorHex;
                            if (mFontFamilyContentView != null) {
                                ((FontFamilyStubView) mFontFamilyContentView).setCurrentFontAndNotify(fontStatic.mDefaultTextfont);
                            }
                            element.font_family = fontStatic.mDefaultTextfont;
                        }

                        elementView.notifyElementChange();
                    }
                });
            }
        }
    }

    /**
     * 处理点击静态字体按钮事件
     */
    private void performClickStaticFontFamilyButton() {
        UiHelper.hide(mFontFamilyViewStub);
        UiHelper.hide(mFontColorViewStub);
        mIsDisplayFontColor = false;
        mIsDisplayFontFamily = false;
        mFontColorView.setImageResource(R.mipmap.color_button_normal);
        mFontFamilyView.setImageResource(R.mipmap.worda_button_normal);
        if (mStaticFontFamilyContentView == null) {
            CommonLogger.d(TAG, "init static font family view");
            initStaticFontFamilyContentView();
        }
        CommonLogger.d(TAG, "mIsDisplayFontFamily >>> " + mIsDisplayStaticFontFamily);
        // As in the other panels, shows only when not already open; with an element set it selects
        // the element's current style, otherwise it just refreshes the list.
        if (!mIsDisplayStaticFontFamily && !UiHelper.isViewVisiable(mStaticFontFamilyViewStub)) {
            mIsDisplayStaticFontFamily = true;
            UiHelper.show(mStaticFontFamilyViewStub);
            if (mStaticFontFamilyContentView instanceof StaticFontFamilyStubView) {
                if (element != null) {
                    ((StaticFontFamilyStubView) mStaticFontFamilyContentView).setCurrentFontStaticAndNotify(element.fontStatic);
                } else {
                    ((StaticFontFamilyStubView) mStaticFontFamilyContentView).refreshAdaterView();
                }
            }
            mStaticFontFamilyView.setImageResource(R.mipmap.newworda_button_selected);
        }
    }

    private void performClickFontFamilyButton() {
        UiHelper.hide(mFontColorViewStub);
        UiHelper.hide(mStaticFontFamilyViewStub);
        mIsDisplayFontColor = false;
        mIsDisplayStaticFontFamily = false;
        mFontColorView.setImageResource(R.mipmap.color_button_normal);
        mStaticFontFamilyView.setImageResource(R.mipmap.newworda_button_normal);
        if (mFontFamilyContentView == null) {
            CommonLogger.d(TAG, "init font family view");
            initFontFamilyContentView();
        }
        CommonLogger.d(TAG, "mIsDisplayFontFamily >>> " + mIsDisplayFontFamily);
        // Shows the font family panel only when it is not already open, marking the element's
        // current font as selected, or just refreshing when there is no element.
        if (!mIsDisplayFontFamily && !UiHelper.isViewVisiable(mFontFamilyViewStub)) {
            mIsDisplayFontFamily = true;
            UiHelper.show(mFontFamilyViewStub);
            if (mFontFamilyContentView instanceof FontFamilyStubView) {
                if (element != null) {
                    ((FontFamilyStubView) mFontFamilyContentView).setCurrentFontAndNotify(element.font_family);
                } else {
                    ((FontFamilyStubView) mFontFamilyContentView).refreshAdaterView();
                }
            }
            mFontFamilyView.setImageResource(R.mipmap.worda_button_selected);
        }
    }

    public void setTypeFace(ResourceFont fontFamily) {

    }

    /**
     * 初始化字体样式列表View
     */
    protected void initFontFamilyContentView() {
        // Inflated once; the initial selection is taken from element.font_family, so element must
        // be set by then.
        if (mFontFamilyViewStub != null && mFontFamilyContentView == null) {
            mFontFamilyContentView = mFontFamilyViewStub.inflate();
            if (mFontFamilyContentView instanceof FontFamilyStubView) {
                ((FontFamilyStubView) mFontFamilyContentView).setmCurrentFont(element.font_family);
                ((FontFamilyStubView) mFontFamilyContentView).setTxtCallback(new FontFamilyStubView.TxtFamilyCallback() {
                    @Override
                    public void callback(ResourceFont fontFamily) {
                        // Keeps the panel's selected font in step with the element before the view
                        // is told to redraw.
                        if (mFontFamilyContentView != null)
                            ((FontFamilyStubView) mFontFamilyContentView).setmCurrentFont(fontFamily);
                        element.font_family = fontFamily;
                        elementView.notifyElementChange();
                    }
                });
            }
        }
    }

    /**
     * Binds the element to edit before showing, since onShow and the panel callbacks all read
     * element and elementView.
     */
    public void show(TxtElementView ev) {
        this.elementView = ev;
        this.element = elementView.getCurrentElement();
        show();
    }

    public void setBottomMainLayoutParams(int height) {
        CommonLogger.d(TAG, "setBottomMainLayoutParams >>> " + height);
        ViewGroup.LayoutParams mainEmoParams = mBottomMainLayout.getLayoutParams();
        // Only applies the height when it differs, avoiding a layout pass when it is unchanged;
        // the width is forced to MATCH_PARENT at the same time.
        if (mainEmoParams.height != height) {
            mainEmoParams.height = height;
            mainEmoParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
            mBottomMainLayout.setLayoutParams(mainEmoParams);
            mBottomMainLayout.requestLayout();
        }
    }
}
