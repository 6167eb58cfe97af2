/*
 * Draws a JSON-described style around each laid-out line of a TextView. setData parses the style
 * into line drawers and an optional animation, setLocalSourcePath gives the folder their images
 * are decoded from, and onDraw paints the background drawers, then the text, then the foreground
 * drawers for every line. Style drawers are held in mStyleDrawers as well as in one drawing list,
 * so their images can be reloaded whenever the data or the folder changes, in either order. The
 * animation runs only after a caller invokes start on getTAnimation, and detaching the view from
 * the window stops it.
 */
package com.lorvelix.freefont.core.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.lorvelix.freefont.core.linedrawer.BackgroundDrawer;
import com.lorvelix.freefont.core.linedrawer.ForegroundDrawer;
import com.lorvelix.freefont.core.linedrawer.Gravity;
import com.lorvelix.freefont.core.linedrawer.LineDrawer;
import com.lorvelix.qdmobile.commonlibrary.log.CommonLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A TextView that draws a text style around its lines: background drawers under each line,
 * foreground drawers over it, and an optional looping animation.
 * <p>
 * The style comes from setData as JSON; image names are files in the folder given by
 * setLocalSourcePath (the unpacked style zip):
 * <pre>
 * {"background": [{"color": "#80FFE000", "gravity": "INNER_BOTTOM", "height": 0.4}],
 *  "foreground": [{"image": "underline.png", "gravity": "OUT_BOTTOM", "height": 0.2}],
 *  "animation": {"type": "alpha" | "scale" | "shake", "duration": 1500}}
 * </pre>
 * "height" is a share of the line height (default 1). Every key is optional.
 */
public class STextView extends TextView {
    private static final String TAG = "STextView";
    /**
     * Passed as the orientation argument in every drawer call.
     */
    private static final int HORIZONTAL = 0;

    private final List<BackgroundDrawer> mBackgroundDrawers = new ArrayList<>();
    private final List<ForegroundDrawer> mForegroundDrawers = new ArrayList<>();
    /**
     * Holds only drawers built from the JSON style, so loadImages leaves drawers added through
     * addBackgroundDrawer or addForegroundDrawer alone.
     */
    private final List<StyleLineDrawer> mStyleDrawers = new ArrayList<>();
    private TAnimation mTAnimation;
    private String mLocalSourcePath;

    public STextView(Context context) {
        super(context);
    }

    public STextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The animation of the current style, or null when the style has none.
     */
    public TAnimation getTAnimation() {
        return mTAnimation;
    }

    public void addBackgroundDrawer(BackgroundDrawer drawer) {
        mBackgroundDrawers.add(drawer);
        invalidate();
    }

    public void addForegroundDrawer(ForegroundDrawer drawer) {
        mForegroundDrawers.add(drawer);
        invalidate();
    }

    /**
     * Replaces the style. Null (or text that is not a JSON style) removes it and its animation.
     */
    public void setData(String data) {
        // The old animation is stopped first, which resets its alpha, scale or rotation to rest
        // before the style changes.
        if (mTAnimation != null) {
            mTAnimation.stop();
            mTAnimation = null;
        }
        // Clearing both lists also drops drawers added by addBackgroundDrawer or
        // addForegroundDrawer, so those must be added again after each setData.
        mBackgroundDrawers.clear();
        mForegroundDrawers.clear();
        mStyleDrawers.clear();
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject style = new JSONObject(data);
                JSONArray background = style.optJSONArray("background");
                // Each entry becomes one drawer in mStyleDrawers and in the background list. List
                // order is drawing order, so later entries paint over earlier ones.
                for (int i = 0; background != null && i < background.length(); i++) {
                    StyleLineDrawer drawer = new StyleLineDrawer(background.getJSONObject(i));
                    mStyleDrawers.add(drawer);
                    mBackgroundDrawers.add(drawer);
                }
                JSONArray foreground = style.optJSONArray("foreground");
                for (int i = 0; foreground != null && i < foreground.length(); i++) {
                    StyleLineDrawer drawer = new StyleLineDrawer(foreground.getJSONObject(i));
                    mStyleDrawers.add(drawer);
                    mForegroundDrawers.add(drawer);
                }
                JSONObject animation = style.optJSONObject("animation");
                if (animation != null) {
                    // A missing duration defaults to 1000 ms. An unknown or missing type still
                    // creates an animation, but its apply changes nothing.
                    mTAnimation = new TAnimation(animation.optString("type"), animation.optLong("duration", 1000));
                }
            } catch (JSONException | IllegalArgumentException e) {
                CommonLogger.e(TAG, "style is not readable: " + e.getMessage());
            }
        }
        // Images load from whatever folder is set now; if the path is set later,
        // setLocalSourcePath loads them again.
        loadImages();
        invalidate();
    }

    /**
     * The folder holding the style's images. Images are (re)loaded from it at once.
     */
    public void setLocalSourcePath(String path) {
        mLocalSourcePath = path;
        loadImages();
        invalidate();
    }

    private void loadImages() {
        for (StyleLineDrawer drawer : mStyleDrawers) {
            drawer.loadImage(mLocalSourcePath);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Layout layout = getLayout();
        // With no layout yet, or nothing to draw, the view draws exactly like a plain TextView.
        if (layout == null || (mBackgroundDrawers.isEmpty() && mForegroundDrawers.isEmpty())) {
            super.onDraw(canvas);
            return;
        }
        Paint paint = getPaint();
        int lineCount = layout.getLineCount();
        // Layout line tops are relative to the text area, so the extended top padding is added to
        // get view coordinates; horizontally, getPaddingLeft is passed for the same reason.
        int top = getExtendedPaddingTop();
        for (int i = 0; i < lineCount; i++) {
            for (BackgroundDrawer drawer : mBackgroundDrawers) {
                drawer.draw(canvas, paint, top + layout.getLineTop(i), i, lineHeight(layout, i), getPaddingLeft(), HORIZONTAL);
            }
        }
        // The text is drawn between the two passes, so background bands sit under the glyphs and
        // foreground ones over them.
        super.onDraw(canvas);
        for (int i = 0; i < lineCount; i++) {
            for (ForegroundDrawer drawer : mForegroundDrawers) {
                drawer.draw(canvas, paint, top + layout.getLineTop(i), i, lineHeight(layout, i), getPaddingLeft(), HORIZONTAL);
            }
        }
    }

    /**
     * Spans the line from its top to its bottom, so it includes extra line spacing, unlike the
     * ascent-to-descent text height used in StyleLineDrawer.
     */
    private static float lineHeight(Layout layout, int line) {
        return layout.getLineBottom(line) - layout.getLineTop(line);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mTAnimation != null) {
            mTAnimation.stop();
        }
    }

    /**
     * One drawer of the style: a colour band or an image stretched over the line, placed by its
     * gravity. INNER_ values follow the text (ascent to descent), OUT_ values the whole line.
     */
    private final class StyleLineDrawer implements BackgroundDrawer, ForegroundDrawer {
        /**
         * Color.TRANSPARENT stands for "no colour", so a colour given as fully transparent draws
         * nothing.
         */
        private final int mColor;
        private final String mImageName;
        private final Gravity mGravity;
        private final float mHeightScale;
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        private final RectF mRect = new RectF();
        private Bitmap mImage;

        StyleLineDrawer(JSONObject item) {
            String color = item.optString("color");
            // Color.parseColor throws IllegalArgumentException on bad text; setData catches it,
            // and this drawer is not added.
            mColor = TextUtils.isEmpty(color) ? Color.TRANSPARENT : Color.parseColor(color);
            mImageName = item.optString("image");
            Gravity gravity = Gravity.CENTER;
            try {
                // The name must match a Gravity constant exactly. An unknown name is logged and
                // the drawer falls back to CENTER.
                gravity = Gravity.valueOf(item.optString("gravity", Gravity.CENTER.name()));
            } catch (IllegalArgumentException e) {
                CommonLogger.e(TAG, "unknown gravity " + item.optString("gravity"));
            }
            mGravity = gravity;
            // Multiplies the band height; for example, 0.4 on a 40 px text height gives a 16 px
            // band.
            mHeightScale = (float) item.optDouble("height", 1.0);
        }

        /**
         * Runs again for each new folder. The old bitmap is dropped first, so a missing file or an
         * empty folder leaves no image, and draw falls back to the colour.
         */
        void loadImage(String folder) {
            mImage = null;
            if (!TextUtils.isEmpty(mImageName) && !TextUtils.isEmpty(folder)) {
                File file = new File(folder, mImageName);
                if (file.exists()) {
                    mImage = BitmapFactory.decodeFile(file.getAbsolutePath());
                }
            }
        }

        @Override
        public void draw(Canvas canvas, Paint paint, float y, int index, float lineHeight, int padding, int orientation) {
            Paint.FontMetrics metrics = paint.getFontMetrics();
            float textHeight = metrics.descent - metrics.ascent;
            // Only the OUT_ gravities size the band from the full line height. The INNER_
            // gravities and CENTER use the text height from the paint's font metrics.
            float bandHeight = (mGravity == Gravity.OUT_TOP || mGravity == Gravity.OUT_BOTTOM ? lineHeight : textHeight) * mHeightScale;
            float top;
            switch (mGravity) {
                case INNER_TOP:
                    top = y;
                    break;
                // Example: textHeight 40 and height 0.4 give a 16 px band whose top is y + 24, so
                // its bottom lines up with the descent.
                case INNER_BOTTOM:
                    top = y + textHeight - bandHeight;
                    break;
                case OUT_TOP:
                    top = y;
                    break;
                // Example: lineHeight 50 and height 0.2 give a 10 px band running from y + 40 to
                // the line bottom.
                case OUT_BOTTOM:
                    top = y + lineHeight - bandHeight;
                    break;
                case CENTER:
                default:
                    // Centres the band in the whole line even when its height comes from the text;
                    // for example, lineHeight 50 and a 40 px band give a top of y + 5.
                    top = y + (lineHeight - bandHeight) / 2f;
                    break;
            }
            Layout layout = getLayout();
            // getLineLeft and getLineRight bound the text on this line, so the band is only as
            // wide as that text, shifted by the left padding.
            float left = padding + layout.getLineLeft(index);
            float right = padding + layout.getLineRight(index);
            mRect.set(left, top, right, top + bandHeight);
            // An image takes precedence over a colour and is stretched over the whole band
            // rectangle, ignoring its aspect ratio.
            if (mImage != null) {
                canvas.drawBitmap(mImage, new Rect(0, 0, mImage.getWidth(), mImage.getHeight()), mRect, mPaint);
            } else if (mColor != Color.TRANSPARENT) {
                mPaint.setColor(mColor);
                canvas.drawRect(mRect, mPaint);
            }
        }
    }

    /**
     * A looping animation of the whole text: "alpha" fades, "scale" pulses, "shake" sways.
     * getDuration is the length of one loop in ms.
     */
    public final class TAnimation {
        /**
         * Compared with "alpha", "scale" and "shake"; any other value makes apply a no-op.
         */
        private final String mType;
        private final long mDuration;
        private ValueAnimator mAnimator;

        TAnimation(String type, long duration) {
            mType = type;
            // A duration of zero or less falls back to 1000 ms.
            mDuration = duration > 0 ? duration : 1000;
        }

        public void start() {
            // Stopping first means that calling start twice never leaves two animators driving the
            // view.
            stop();
            mAnimator = ValueAnimator.ofFloat(0f, 1f);
            mAnimator.setDuration(mDuration);
            mAnimator.setInterpolator(new LinearInterpolator());
            // Repeats until stop, which setData and onDetachedFromWindow both call.
            mAnimator.setRepeatCount(ValueAnimator.INFINITE);
            mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    apply((float) animation.getAnimatedValue());
                }
            });
            mAnimator.start();
        }

        public void stop() {
            if (mAnimator != null) {
                mAnimator.cancel();
                mAnimator = null;
            }
            // apply(0) returns the view to rest: alpha 1, scale 1 and rotation 0.
            apply(0f);
        }

        public long getDuration() {
            return mDuration;
        }

        private void apply(float fraction) {
            // A triangle wave 0 -> 1 -> 0 over one loop.
            float wave = fraction < 0.5f ? fraction * 2 : (1 - fraction) * 2;
            if ("alpha".equals(mType)) {
                // Example: fraction 0.25 gives wave 0.5 and alpha 0.65; at mid-loop, wave 1 gives
                // the faintest alpha, 0.3.
                setAlpha(1f - 0.7f * wave);
            } else if ("scale".equals(mType)) {
                // Grows to 1.15 at mid-loop; for example, fraction 0.75 gives wave 0.5 and scale
                // 1.075.
                setScaleX(1f + 0.15f * wave);
                setScaleY(1f + 0.15f * wave);
            } else if ("shake".equals(mType)) {
                // Sways between -4 and +4 degrees: fraction 0.5 gives +4, and 0.25 or 0.75 give 0.
                // The last factor makes fraction 0 give 0 instead of -4, so stop leaves the text
                // upright.
                setRotation(8f * (wave - 0.5f) * (fraction == 0f ? 0f : 1f));
            }
        }
    }
}
