/*
 * Manages the bottom editing bar of a text editor that swaps between the soft keyboard and three
 * style panels (font family, preset font style, and color with bubble). The panels are inflated
 * lazily from view stubs. A global layout listener measures the keyboard height on each layout
 * pass and sizes the bottom panel area to match, so a panel can take the keyboard's place without
 * the layout jumping. Clicks update shared style state (size, color, font, preset, bubble).
 * Outside add mode, each change is pushed at once to the IEditTxtView listener through
 * onOkCallback, and callers read the final values back through the getCurrent* getters.
 */
package com.lorvelix.qdmobile.postartist.presenter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorvelix.qdmobile.commonlibrary.log.CommonLogger;
import com.lorvelix.qdmobile.commonlibrary.utils.DigestUtils;
import com.lorvelix.qdmobile.commonlibrary.utils.FileUtils;
import com.lorvelix.qdmobile.commonlibrary.utils.SystemTool;
import com.lorvelix.qdmobile.postartist.R;
import com.lorvelix.qdmobile.postartist.model.BubbleImg;
import com.lorvelix.qdmobile.postartist.model.FontStatic;
import com.lorvelix.qdmobile.postartist.model.ResourceBubble;
import com.lorvelix.qdmobile.postartist.model.ResourceFont;
import com.lorvelix.qdmobile.postartist.prefs.ConfigPrefs;
import com.lorvelix.qdmobile.postartist.ui.activity.BasePostArtistActivity;
import com.lorvelix.qdmobile.postartist.ui.tool.InputManagerController;
import com.lorvelix.qdmobile.postartist.ui.tool.UiHelper;
import com.lorvelix.qdmobile.postartist.ui.tool.UiThreadHandler;
import com.lorvelix.qdmobile.postartist.ui.view.FontColorAndBubbleStubView;
import com.lorvelix.qdmobile.postartist.ui.view.FontFamilyStubView;
import com.lorvelix.qdmobile.postartist.ui.view.QdEditTextView;
import com.lorvelix.qdmobile.postartist.ui.view.StaticFontFamilyStubView;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

public class VEditTxtInputManagerPresenter extends BaseVInputManagerPresenter implements View.OnClickListener,
        ViewTreeObserver.OnGlobalLayoutListener, View.OnTouchListener {

    private static final String TAG = VEditTxtInputManagerPresenter.class.getSimpleName();

    /**
     * Font size limits, applied by the increase and decrease buttons.
     */
    private static final int MAX_FONT_SIZE = 50;
    private static final int MIN_FONT_SIZE = 10;
    private View mRootView;
    private Context mContext;
    private EditText mInputEditTextView;
    private View mBottomButtonsLayout;
    private LinearLayout mBottomMainLayout;
    private ViewStub mFontFamilyViewStub;
    private ViewStub mStaticFontFamilyViewStub;
    private ViewStub mFontColorViewStub;
    private View mCancelView;
    private View mOkView;
    private ImageView mKeyboardView;
    private ImageView mFontFamilyView;
    private ImageView mStaticFontFamilyView;
    private ImageView mFontColorView;
    private ImageView mFontReduceView;
    private ImageView mFontIncreaseView;
    private ImageView mBelowArrowView;

    private boolean isAddMode = false;
    /**
     * Last keyboard height measured above the threshold, in pixels; it is also saved to
     * ConfigPrefs under "keyboard" and read back as a fallback before any measurement exists.
     */
    private int mMaxKeyboardHeight = 0;
    /**
     * Height of the open keyboard in pixels, or 0 when onGlobalLayout decides the keyboard is
     * closed; most click handlers act only when this is 0.
     */
    private int mCurrentKeyboardHeight = 0;
    /**
     * Set on every layout pass that sees an open keyboard, and cleared once per close, so the
     * close handling runs only on the open-to-closed change.
     */
    private boolean mIsSoftKeyboardOpened = false;
    private boolean mIsFullScreen = false;
    /**
     * Stays 0 until setFullScreen runs with an Activity context; it is added to the measured
     * keyboard height only outside full-screen mode.
     */
    private int mStatusBarheight;
    /**
     * Must be set before the keyboard is measured; while it is 0 the computed height is negative,
     * so the keyboard always reads as closed.
     */
    private int mScreenHeight = 0;

    private float mFontSize = 17f;
    /**
     * Hex color string of the text, taken from the color panel or from a preset's default color.
     */
    private String mSelectColorStr;
    private View mView;
    private IEditTxtView mIEditTxtView;
    private FontStatic mFontStatic;
    /**
     * Current font; null or an empty family id makes setTypeFace clear the EditText typeface.
     */
    private ResourceFont mFront;
    private ResourceBubble mBubble;

    /**
     * The bottomButtons array must hold at least seven views in the order used below: keyboard,
     * font family, preset font, color, decrease, increase, and the arrow indicator. Fewer views
     * throw ArrayIndexOutOfBoundsException. The keyboard listener is registered before the click
     * listeners.
     */
    public VEditTxtInputManagerPresenter(View view, View rootView, EditText et, View buttonsLayout, LinearLayout bottomMainLayout,
                                         ViewStub fontFamilyViewStub, ViewStub staticFontFamilyViewStub, ViewStub fontColorViewStub,
                                         View cancelView, View okView, ImageView... bottomButtons) {
        mView = view;
        mRootView = rootView;
        mContext = mRootView.getContext();
        mInputEditTextView = et;
        mBottomButtonsLayout = buttonsLayout;
        mBottomMainLayout = bottomMainLayout;
        mFontFamilyViewStub = fontFamilyViewStub;
        mStaticFontFamilyViewStub = staticFontFamilyViewStub;
        mFontColorViewStub = fontColorViewStub;
        mCancelView = cancelView;
        mOkView = okView;

        mKeyboardView = bottomButtons[0];
        mFontFamilyView = bottomButtons[1];
        mStaticFontFamilyView = bottomButtons[2];
        mFontColorView = bottomButtons[3];
        mFontReduceView = bottomButtons[4];
        mFontIncreaseView = bottomButtons[5];
        mBelowArrowView = bottomButtons[6];

        initKeyboardState();
        setListeners();
    }


    public void setFontSize(float size) {
        this.mFontSize = size;
    }

    public void setScreenHeight(int mScreenHeight) {
        this.mScreenHeight = mScreenHeight;
    }

    public void setViewListener(IEditTxtView view) {
        this.mIEditTxtView = view;
    }

    /**
     * When the context is an Activity, it is cast to BasePostArtistActivity to read the status bar
     * height, so an Activity context must be of that type.
     */
    public void setFullScreen(final boolean isFullScreen) {
        this.mIsFullScreen = isFullScreen;
        if (mContext instanceof Activity) {
            mStatusBarheight = ((BasePostArtistActivity) mContext).getTintManager().getRelStatusBarHeight();
            CommonLogger.d(TAG, "mStatusBarheight >>> " + mStatusBarheight);
        }
    }

    /**
     * Sets the window soft-input mode first, then starts listening for layout changes to track the
     * keyboard height.
     */
    private void initKeyboardState() {
        InputManagerController.adjustResizeSoftInputOrAlwaysHiddenSoftInput(mContext);
        calculateKeyBoardHeight();
    }

    /**
     * Posted to the UI thread. The panel area is collapsed only when a style panel is shown; the
     * button icons are then reset and the keyboard is hidden.
     */
    public void resetKeyboardState() {
        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mIsDisplayFontFamily || mIsDisplayFontColor || mIsDisplayStaticFontFamily) {
                    setBottomMainLayoutParams(0);
                }
                resetButtonsState();
                InputManagerController.forceHideInputKeyboard(mContext, mInputEditTextView);
            }
        });
    }

    public void resetKeybordImg() {
        mKeyboardView.setImageResource(R.mipmap.input_button_selected);
    }

    /**
     * Clears all three panel flags and restores their unselected icons; the keyboard icon is left
     * unchanged.
     */
    private void resetButtonsState() {
        mIsDisplayFontFamily = false;
        mFontFamilyView.setImageResource(R.mipmap.worda_button_normal);
        mIsDisplayStaticFontFamily = false;
        mStaticFontFamilyView.setImageResource(R.mipmap.newworda_button_normal);
        mIsDisplayFontColor = false;
        mFontColorView.setImageResource(R.mipmap.color_button_normal);
    }

    private void setListeners() {
        mInputEditTextView.setOnTouchListener(this);
        mInputEditTextView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Returning false lets the EditText still handle the long press itself, for
                // example text selection, after focus is requested.
                mInputEditTextView.requestFocus();
                return false;
            }
        });
        mKeyboardView.setOnClickListener(this);
        mFontFamilyView.setOnClickListener(this);
        mStaticFontFamilyView.setOnClickListener(this);
        mFontColorView.setOnClickListener(this);
        mFontReduceView.setOnClickListener(this);
        mFontIncreaseView.setOnClickListener(this);
        mOkView.setOnClickListener(this);
        mCancelView.setOnClickListener(this);
    }


    /**
     * Removing the listener before adding it keeps this presenter registered only once, so
     * repeated calls do not make onGlobalLayout run twice per layout. The JELLY_BEAN check picks
     * the removal method available on that API level.
     */
    @SuppressLint("NewApi")
    private void calculateKeyBoardHeight() {
        if (SystemTool.getSDKVersion() >= Build.VERSION_CODES.JELLY_BEAN) {
            mRootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        } else {
            mRootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    /**
     * Acts only while the keyboard is closed. It reserves the panel area at the known keyboard
     * height, then focuses the field and opens the keyboard. The button reset is posted so it runs
     * after the current event finishes.
     */
    private void performClickOrTouchInputEdit() {
        if (mCurrentKeyboardHeight == 0) {
            CommonLogger.d(TAG, "performClickOrTouchInputEdit ====> bottomMainLayout height zero >>> " + UiHelper.isViewHeightZero(mBottomMainLayout));
            CommonLogger.d(TAG, "performClickOrTouchInputEdit ====> mIsDisplayFontFamily >>> " + mIsDisplayFontFamily);
            CommonLogger.d(TAG, "performClickOrTouchInputEdit ====> mIsDisplayFontColor >>> " + mIsDisplayFontColor);
            CommonLogger.d(TAG, "UiHelper.isViewVisiable(mBottomMainLayout) :" + UiHelper.isViewHeightZero(mBottomMainLayout));
            InputManagerController.adjustResizeSoftInput(mContext);
            resetBottomMainLayoutParams();
            mInputEditTextView.requestFocus();
            InputManagerController.showInputKeyboard(mInputEditTextView);
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    resetButtonsState();
                }
            });
        }
    }

    /**
     * Like performClickOrTouchInputEdit, but it collapses the panel area to 0 and lets the resized
     * window make room for the keyboard. It also makes the EditText visible again, pins its height
     * for a short time, and undoes the top margin that setEditTextVisible(false) applied outside
     * add mode.
     */
    private void performClickOrTouchInputEditResize() {
        if (mCurrentKeyboardHeight == 0) {
            CommonLogger.d(TAG, "performClickOrTouchInputEdit ====> bottomMainLayout height zero >>> " + UiHelper.isViewHeightZero(mBottomMainLayout));
            CommonLogger.d(TAG, "performClickOrTouchInputEdit ====> mIsDisplayFontFamily >>> " + mIsDisplayFontFamily);
            CommonLogger.d(TAG, "performClickOrTouchInputEdit ====> mIsDisplayFontColor >>> " + mIsDisplayFontColor);
            CommonLogger.d(TAG, "UiHelper.isViewVisiable(mBottomMainLayout) :" + UiHelper.isViewHeightZero(mBottomMainLayout));
            InputManagerController.adjustResizeSoftInput(mContext);
            setBottomMainLayoutParams(0);
            mInputEditTextView.setVisibility(View.VISIBLE);
            mInputEditTextView.requestFocus();
            InputManagerController.showInputKeyboard(mInputEditTextView);
            holdBottomPositionForAWhile();
            setEditTextVisible(true);
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    resetButtonsState();
                }
            });
        }
    }

    private void notifyOnSoftKeyboardOpened() {
        CommonLogger.d(TAG, "notifyOnSoftKeyboardOpened");
        mIsSoftKeyboardOpened = true;

    }

    /**
     * Runs its body only when the keyboard was last seen as open. The posted work collapses the
     * panel area only if no style panel is showing and the area still has height, so closing the
     * keyboard in order to open a panel keeps the panel's space.
     */
    private void notifyOnSoftKeyboardClosed() {
        CommonLogger.d(TAG, "notifyOnSoftKeyboardClosed");
        CommonLogger.d(TAG, "mIsDisplayFontFamily >>> " + mIsDisplayFontFamily);
        CommonLogger.d(TAG, "mIsDisplayFontColor >>> " + mIsDisplayFontColor);
        if (mIsSoftKeyboardOpened) {
            mIsSoftKeyboardOpened = false;
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {

                    InputManagerController.adjustResizeSoftInput(mContext);
                    CommonLogger.d(TAG, "visiable >>> " + UiHelper.isViewHeightZero(mBottomMainLayout));

                    if (!mIsDisplayFontFamily && !mIsDisplayFontColor && !mIsDisplayStaticFontFamily && !UiHelper.isViewHeightZero(mBottomMainLayout)) {
                        setBottomMainLayoutParams(0);
                        mInputEditTextView.clearFocus();
                    }
                    CommonLogger.d(TAG, "visiable >>> " + UiHelper.isViewHeightZero(mBottomMainLayout));
                    mKeyboardView.setImageResource(R.mipmap.input_button_normal);
                }
            });
        }
    }

    /**
     * Writes the layout params back only when the height actually changes, which avoids an extra
     * layout pass and another onGlobalLayout call. The width is forced to MATCH_PARENT on every
     * write.
     */
    private void setBottomMainLayoutParams(int height) {
        CommonLogger.d(TAG, "setBottomMainLayoutParams >>> " + height);
        android.view.ViewGroup.LayoutParams mainEmoParams = mBottomMainLayout.getLayoutParams();
        if (mainEmoParams.height != height) {
            mainEmoParams.height = height;
            mainEmoParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            mBottomMainLayout.setLayoutParams(mainEmoParams);
        }
    }

    /**
     * Chooses the panel height in this order: the live keyboard height, then the cached maximum,
     * then the saved preference, then a default of 432 dp. At a density of 2 that default is 864
     * px. The cache is filled from the preference only once, while it is still 0.
     */
    private void resetBottomMainLayoutParams() {
        int height;
        if (mCurrentKeyboardHeight != 0) {
            height = mCurrentKeyboardHeight;
        } else {
            if (mMaxKeyboardHeight == 0) {
                mMaxKeyboardHeight = ConfigPrefs.getInstance().readInt("keyboard", SystemTool.dip2px(mContext, 432f));
            }
            height = mMaxKeyboardHeight;
        }
        setBottomMainLayoutParams(height);
    }

    @Override
    public void onClick(View v) {
        if (v == mInputEditTextView) {
            performClickOrTouchInputEditResize();
            mKeyboardView.setImageResource(R.mipmap.input_button_selected);
        } else if (v == mKeyboardView) {
            updateBelowArrowView(false, mKeyboardView);
            CommonLogger.d(TAG, "mCurrentKeyboardHeight >>> " + mCurrentKeyboardHeight);
            if (mCurrentKeyboardHeight == 0) {
                performClickOrTouchInputEditResize();
                mKeyboardView.setImageResource(R.mipmap.input_button_selected);
                setBottomButtonsVisiable(false);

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
            mFontSize -= 1;
            mFontSize = Math.max(mFontSize, MIN_FONT_SIZE);
            if (!isAddMode)
                mIEditTxtView.onOkCallback();
        } else if (v == mFontIncreaseView) {
            mFontSize += 1;
            mFontSize = Math.min(Math.max(mFontSize, MIN_FONT_SIZE), MAX_FONT_SIZE);
            if (!isAddMode)
                mIEditTxtView.onOkCallback();
        } else if (v == mOkView) {
            if (mIEditTxtView != null) {
                mIEditTxtView.onOkCallback();
                ((QdEditTextView) mIEditTxtView).bottomOut();
            }
        } else if (v == mCancelView) {
            if (mIEditTxtView != null) {
                mIEditTxtView.onCancelCallback();
            }
        }
    }

    /**
     * Centers the arrow under the target button. For example, a target at x = 200 with width 100
     * and an arrow of width 20 gives 200 + (50 - 10) = 240 (the halves use integer division). The
     * arrow's y position is set to the bottom edge of the button bar, less the status bar height
     * and 2.5 dp, and only when the context is a BasePostArtistActivity.
     */
    private void updateBelowArrowView(boolean needVisiable, View targetView) {
        if (needVisiable) {
            mBelowArrowView.setVisibility(View.VISIBLE);
            int[] location = new int[2];
            targetView.getLocationOnScreen(location);
            mBelowArrowView.setX(location[0] + (targetView.getMeasuredWidth() / 2 - mBelowArrowView.getMeasuredWidth() / 2));

            int[] locationParent = new int[2];
            mBottomButtonsLayout.getLocationOnScreen(locationParent);

            if (mContext instanceof BasePostArtistActivity) {
                mBelowArrowView.setY(locationParent[1] - ((BasePostArtistActivity) mContext).getTintManager().getRelStatusBarHeight() + mBottomButtonsLayout.getMeasuredHeight() - SystemTool.dip2px(mContext, 2.5f));
            }
        } else {
            mBelowArrowView.setVisibility(View.GONE);
        }
    }

    /**
     * Keyboard height is the screen height minus the bottom of the visible frame, plus the status
     * bar height outside full-screen mode. Example: 1920 - 1100 = 820, plus 60 gives 880. At a
     * density of 3 the 100 dp threshold is 300 px, so 880 counts as open. Anything at or below the
     * threshold is stored as 0 and treated as closed.
     */
    @Override
    public void onGlobalLayout() {
        Rect r = new Rect();
        mRootView.getWindowVisibleDisplayFrame(r);
        mCurrentKeyboardHeight = mScreenHeight - (r.bottom);
        CommonLogger.d(TAG, "mScreenHeight >>> " + mScreenHeight);
        CommonLogger.d(TAG, "mCurrentKeyboardHeight >>> " + mCurrentKeyboardHeight);
        if (!mIsFullScreen) {
            mCurrentKeyboardHeight = mCurrentKeyboardHeight + mStatusBarheight;
        }
        if (mCurrentKeyboardHeight > SystemTool.dip2px(mContext, 100)) {
            // This must run before mMaxKeyboardHeight is overwritten, because
            // adjustSoftKeyboardHeight compares the new height with the previous value.
            adjustSoftKeyboardHeight(mCurrentKeyboardHeight);
            mMaxKeyboardHeight = mCurrentKeyboardHeight;
            ConfigPrefs.getInstance().write("keyboard", mMaxKeyboardHeight);
            notifyOnSoftKeyboardOpened();
        } else {
            mCurrentKeyboardHeight = 0;
            notifyOnSoftKeyboardClosed();

        }

    }

    /**
     * If the previous height was larger, the panel area shrinks to the new height. If the new
     * height exceeds a nonzero previous height, the panel area is collapsed and the keyboard is
     * hidden. Equal heights change nothing.
     */
    private void adjustSoftKeyboardHeight(int height) {
        CommonLogger.d(TAG, "mKeyboardHeight:" + mMaxKeyboardHeight + ";height:" + height);
        if (mMaxKeyboardHeight > height) {
            InputManagerController.adjustResizeSoftInput(mContext);
            setBottomMainLayoutParams(height);
        } else {
            CommonLogger.d(TAG, "mCurrentKeyboardHeight > mMaxKeyboardHeight :" + (mCurrentKeyboardHeight > mMaxKeyboardHeight));
            if (mMaxKeyboardHeight != 0 && mCurrentKeyboardHeight > mMaxKeyboardHeight) {
                setBottomMainLayoutParams(0);
                InputManagerController.forceHideInputKeyboard(mContext, mInputEditTextView);
            }
        }

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v == mInputEditTextView) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                CommonLogger.d(TAG, "onTouch");
                performClickOrTouchInputEditResize();
                mKeyboardView.setImageResource(R.mipmap.input_button_selected);
                return false;
            }
        }
        return false;
    }

    /**
     * A ViewStub can be inflated only once, and the null check on the content view prevents a
     * second inflate. If a preset font style is set, its default font becomes the current font
     * before the list is shown. Choosing a font applies it, and outside add mode the choice is
     * pushed at once.
     */
    @Override
    protected void initFontFamilyContentView() {
        if (mFontFamilyViewStub != null && mFontFamilyContentView == null) {
            mFontFamilyContentView = mFontFamilyViewStub.inflate();
            if (mFontFamilyContentView instanceof FontFamilyStubView) {
                if (mFontStatic != null) {
                    mFront = this.mFontStatic.mDefaultTextfont;
                }
                ((FontFamilyStubView) mFontFamilyContentView).setmCurrentFont(mFront);
                ((FontFamilyStubView) mFontFamilyContentView).setTxtCallback(new FontFamilyStubView.TxtFamilyCallback() {
                    @Override
                    public void callback(ResourceFont fontFamily) {
                        setTypeFace(fontFamily);
                        if (!isAddMode)
                            mIEditTxtView.onOkCallback();

                    }
                });
            }
        }
    }

    /**
     * Choosing a preset stores it and applies its default color and font, and it updates the font
     * family list selection if that list already exists. A null preset is only stored.
     */
    @Override
    protected void initStaticFontFamilyContentView() {
        if (mStaticFontFamilyViewStub != null && mStaticFontFamilyContentView == null) {
            mStaticFontFamilyContentView = mStaticFontFamilyViewStub.inflate();
            if (mStaticFontFamilyContentView instanceof StaticFontFamilyStubView) {
                ((StaticFontFamilyStubView) mStaticFontFamilyContentView).setCurrentFontStatic(mFontStatic);
                ((StaticFontFamilyStubView) mStaticFontFamilyContentView).setStaticTxtCallback(new StaticFontFamilyStubView.StaticTxtFamilyCallback() {
                    @Override
                    public void callback(FontStatic fontStatic) {
                        mFontStatic = fontStatic;
                        if (mFontStatic != null) {
                            mSelectColorStr = mFontStatic.mDefaultTextColorHex;
                            setTypeFace(mFontStatic.mDefaultTextfont);
                            if (mFontFamilyContentView != null) {
                                ((FontFamilyStubView) mFontFamilyContentView).updateCurrentFontSelectState(mFontStatic.mDefaultTextfont);
                            }
                        }
                        if (!isAddMode)
                            mIEditTxtView.onOkCallback();

                    }
                });
            }
        }
    }


    /**
     * Records the font and syncs the font list, then checks whether "<familyId>.ttf" is bundled
     * under the assets folder "typeface". If it is not bundled, the expected cache path is built
     * under the app root in ".font_family" from the MD5 of the download URL. Exceptions are only
     * printed and leave the file treated as not bundled, or the path as null.
     */
    public void setTypeFace(ResourceFont fontFamily) {
        mFront = fontFamily;
        if (mFontFamilyContentView != null) {
            ((FontFamilyStubView) mFontFamilyContentView).setCurrentFontAndNotify(fontFamily);
        }

        if (mFront != null && !TextUtils.isEmpty(mFront.mFontFamilyId)) {
            boolean isExit = false;
            try {
                String[] name = mContext.getAssets().list("typeface");
                isExit = Arrays.asList(name).contains(mFront.mFontFamilyId + ".ttf");
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (!isExit) {
                String url = null;
                try {
                    url = FileUtils.getAppRootPath("PostArtist") + ".font_family" + File.separator + DigestUtils.md5String(mFront.mFontFamilyDownloadUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (url != null && !FileUtils.isFileUrlExit(url)) {
                }
            }

        } else {
            mInputEditTextView.setTypeface(null);
        }
    }

    /**
     * Stores the color and, if the color panel is already inflated, updates its current color.
     */
    public void setFontColor(String fromColor) {
        this.mSelectColorStr = fromColor;
        if (mFontColorContentView != null) {
            ((FontColorAndBubbleStubView) mFontColorContentView).setCurColor(fromColor);
        }
    }

    /**
     * The color callback updates the text color and pushes it outside add mode. The bubble
     * callback only stores the bubble, which getCurrentBubble reads later.
     */
    @Override
    protected void initFontColorContentView() {
        if (mFontColorViewStub != null && mFontColorContentView == null) {
            mFontColorContentView = mFontColorViewStub.inflate();
            if (mFontColorContentView instanceof FontColorAndBubbleStubView) {
                ((FontColorAndBubbleStubView) mFontColorContentView).setCallBack(new FontColorAndBubbleStubView.TxtColorAndBubbleCallback() {
                    @Override
                    public void colorCallback(String color) {
                        mSelectColorStr = color;
                        if (!isAddMode)
                            mIEditTxtView.onOkCallback();

                    }

                    @Override
                    public void bubbleCallback(ResourceBubble txtResourceBubble) {
                        mBubble = txtResourceBubble;
                    }
                });
            }
        }
    }

    /**
     * Keeps the panels exclusive by hiding the other two and clearing their flags first. When the
     * panel is not already shown and its stub is hidden, an open keyboard is closed. In add mode
     * the EditText height is held; otherwise the EditText is hidden. The panel area is then sized
     * to the keyboard height so the panel fills the keyboard's place.
     */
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
        CommonLogger.d(TAG, "mIsSoftKeyboardOpened >>> " + mIsSoftKeyboardOpened);
        CommonLogger.d(TAG, "mCurrentKeyboardHeight >>> " + mCurrentKeyboardHeight);
        CommonLogger.d(TAG, "mIsDisplayFontFamily >>> " + mIsDisplayFontFamily);

        if (!mIsDisplayFontFamily) {
            if (!isAddMode)
                mIEditTxtView.onOkCallback();
            if (!UiHelper.isViewVisiable(mFontFamilyViewStub)) {
                if (mIsSoftKeyboardOpened) {
                    mInputEditTextView.clearFocus();
                    InputManagerController.hideInputKeyboard(mContext, mInputEditTextView);
                    if (isAddMode) {
                        holdBottomPositionForAWhile();
                    } else {
                        setEditTextVisible(false);
                    }
                }
                mIsDisplayFontFamily = true;
                UiHelper.show(mFontFamilyViewStub);
                if (mFontFamilyContentView instanceof FontFamilyStubView) {
                    ((FontFamilyStubView) mFontFamilyContentView).refreshAdaterView();
                }
                mFontFamilyView.setImageResource(R.mipmap.worda_button_selected);
                mInputEditTextView.requestFocus();
                resetBottomMainLayoutParams();
            }
        }
    }

    /**
     * Same flow as performClickFontFamilyButton, applied to the preset font panel.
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
        CommonLogger.d(TAG, "mIsSoftKeyboardOpened >>> " + mIsSoftKeyboardOpened);
        CommonLogger.d(TAG, "mCurrentKeyboardHeight >>> " + mCurrentKeyboardHeight);
        // This logs the preset panel flag, although the label names the font family flag.
        CommonLogger.d(TAG, "mIsDisplayFontFamily >>> " + mIsDisplayStaticFontFamily);

        if (!mIsDisplayStaticFontFamily) {

            if (!isAddMode)
                mIEditTxtView.onOkCallback();
            if (!UiHelper.isViewVisiable(mStaticFontFamilyViewStub)) {
                if (mIsSoftKeyboardOpened) {
                    mInputEditTextView.clearFocus();
                    InputManagerController.hideInputKeyboard(mContext, mInputEditTextView);
                    if (isAddMode) {
                        holdBottomPositionForAWhile();
                    } else {
                        setEditTextVisible(false);
                    }
                }
                mIsDisplayStaticFontFamily = true;
                UiHelper.show(mStaticFontFamilyViewStub);
                if (mStaticFontFamilyContentView instanceof StaticFontFamilyStubView) {
                    ((StaticFontFamilyStubView) mStaticFontFamilyContentView).refreshAdaterView();
                }
                mStaticFontFamilyView.setImageResource(R.mipmap.newworda_button_selected);
                mInputEditTextView.requestFocus();
                resetBottomMainLayoutParams();
            }
        }
    }

    /**
     * Has no effect in add mode. Hiding reads the measured height before setting GONE, because a
     * GONE view would lose its place, and uses that height as mView's top margin so the content
     * below stays where it was. Showing resets the margin to 0 and logs an error if it was already
     * 0.
     */
    private void setEditTextVisible(boolean visible) {
        if (!isAddMode) {
            if (!visible) {
                int etHeight = mInputEditTextView.getMeasuredHeight();
                CommonLogger.d(TAG, "etHeight >>> " + etHeight);
                mInputEditTextView.setVisibility(View.GONE);
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mView.getLayoutParams();
                lp.topMargin = etHeight;
                mView.requestLayout();
            } else {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mView.getLayoutParams();
                if (lp.topMargin == 0) {
                    CommonLogger.e(TAG, "========mView.topMargin==0==========");
                }
                lp.topMargin = 0;
                mInputEditTextView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Pins the EditText at its current pixel height with weight 0 while the keyboard and panel
     * swap, then restores height 0 and weight 1 after 300 ms. The EditText must sit in a
     * LinearLayout, or the casts fail.
     */
    private void holdBottomPositionForAWhile() {
        int etHeight = mInputEditTextView.getMeasuredHeight();
        android.widget.LinearLayout.LayoutParams lpEt = (android.widget.LinearLayout.LayoutParams) mInputEditTextView.getLayoutParams();
        lpEt.height = etHeight;
        lpEt.weight = 0;
        mInputEditTextView.requestLayout();
        UiThreadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                android.widget.LinearLayout.LayoutParams lpNew = (android.widget.LinearLayout.LayoutParams) mInputEditTextView.getLayoutParams();
                lpNew.height = 0;
                lpNew.weight = 1;
                mInputEditTextView.requestLayout();
            }
        }, 300);
    }

    /**
     * Same flow as the font family panel, except that the EditText is not focused and the panel is
     * preselected with the current color.
     */
    private void performClickFontColorButton() {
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
        CommonLogger.d(TAG, "mIsSoftKeyboardOpened >>> " + mIsSoftKeyboardOpened);
        CommonLogger.d(TAG, "mCurrentKeyboardHeight >>> " + mCurrentKeyboardHeight);
        CommonLogger.d(TAG, "mIsDisplayFontColor >>> " + mIsDisplayFontColor);
        if (!mIsDisplayFontColor) {
            if (!isAddMode)
                mIEditTxtView.onOkCallback();
            if (!UiHelper.isViewVisiable(mFontColorViewStub)) {
                if (mIsSoftKeyboardOpened) {
                    mInputEditTextView.clearFocus();
                    InputManagerController.hideInputKeyboard(mContext, mInputEditTextView);
                    if (isAddMode) {
                        holdBottomPositionForAWhile();
                    } else {
                        setEditTextVisible(false);
                    }
                }
                mIsDisplayFontColor = true;
                UiHelper.show(mFontColorViewStub);

                if (mFontColorContentView instanceof FontColorAndBubbleStubView) {
                    ((FontColorAndBubbleStubView) mFontColorContentView).setSelectColor(getCurrentFontColor());
                }
                mFontColorView.setImageResource(R.mipmap.color_button_selected);
                resetBottomMainLayoutParams();
            }
        }
    }

    /**
     * Consumes the back press by collapsing the panel area whenever it has height. Otherwise it
     * returns false so the caller handles back.
     */
    @Override
    public boolean onBackPressed() {
        if (!UiHelper.isViewHeightZero(mBottomMainLayout)) {
            resetButtonsState();
            setBottomMainLayoutParams(0);
            return true;
        }
        return false;
    }

    /**
     * The cancel button is visible only in add mode; outside add mode, changes are already applied
     * live.
     */
    public void setIsAddMode(boolean isAdd) {
        this.isAddMode = isAdd;
        if (isAdd) {
            mCancelView.setVisibility(View.VISIBLE);
        } else {
            mCancelView.setVisibility(View.GONE);
        }
    }

    /**
     * Outside add mode, after a 500 ms delay posted on mView, opens the preset panel if a preset
     * is set, and otherwise the font family panel.
     */
    public void initSelectFontFamilyOrStaticFont() {
        if (!isAddMode) {
            mView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mFontStatic != null) {
                        updateBelowArrowView(true, mStaticFontFamilyView);
                        mKeyboardView.setImageResource(R.mipmap.input_button_normal);
                        performClickStaticFontFamilyButton();
                    } else {
                        updateBelowArrowView(true, mFontFamilyView);
                        mKeyboardView.setImageResource(R.mipmap.input_button_normal);
                        performClickFontFamilyButton();
                    }
                }
            }, 500);

        }
    }


    /**
     * Toggles only the six style and keyboard buttons; the arrow and the OK and cancel views keep
     * their visibility.
     */
    public void setBottomButtonsVisiable(boolean visiable) {
        if (visiable) {
            mKeyboardView.setVisibility(View.VISIBLE);
            mFontFamilyView.setVisibility(View.VISIBLE);
            mStaticFontFamilyView.setVisibility(View.VISIBLE);
            mFontColorView.setVisibility(View.VISIBLE);
            mFontReduceView.setVisibility(View.VISIBLE);
            mFontIncreaseView.setVisibility(View.VISIBLE);
        } else {
            mKeyboardView.setVisibility(View.GONE);
            mFontFamilyView.setVisibility(View.GONE);
            mStaticFontFamilyView.setVisibility(View.GONE);
            mFontColorView.setVisibility(View.GONE);
            mFontReduceView.setVisibility(View.GONE);
            mFontIncreaseView.setVisibility(View.GONE);
        }
    }

    public boolean getIsAddMode() {
        return this.isAddMode;
    }

    public float getCurrentFontSize() {
        return mFontSize;
    }

    public String getCurrentFontColor() {
        return mSelectColorStr;
    }

    public ResourceFont getCurrentFontFamily() {
        return mFront;
    }

    public FontStatic getCurrentFontStatic() {
        return mFontStatic;
    }

    public String getCurrentFontFrame() {
        return null;
    }

    /**
     * Wraps the stored bubble in a new BubbleImg on each call, or returns null when no bubble has
     * been chosen.
     */
    public BubbleImg getCurrentBubble() {
        BubbleImg img;
        if (mBubble != null) {
            img = new BubbleImg();
            img.android = mBubble;
        } else {
            img = null;
        }
        return img;
    }

}
