/*
 * Hosts one main child view, supplied by a subclass through getMainView(), and moves, resizes,
 * rotates and selects itself from touch input. The shared mTouchListener reads the TRANSFORM_MODE
 * tag of the view that delivers each event, and the tag that receives ACTION_DOWN owns the gesture
 * until ACTION_UP or ACTION_CANCEL. Taps toggle selection, and two taps within 300 ms on a
 * selected view call onDoubleTap(). While selected, one finger drags, two fingers pinch by
 * changing layout margins, and the scale/rotate handle changes layout width and height and sets
 * the rotation. Subclasses react through updateViewSelectState() and the onScaling,
 * onScalingUp/Down, onHorizontalDraging and onRotating hooks.
 */
package com.lorvelix.qdmobile.postartist.ui.view.viewmodel;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lorvelix.qdmobile.commonlibrary.log.CommonLogger;
import com.lorvelix.qdmobile.postartist.model.MaterialElement;

public abstract class StickerTransformView extends FrameLayout {
    public static final String TAG = "StickerTransformView";
    /**
     * Reference size in dp for the resize handle: shrinking stops once width or height is no
     * longer above half of it in pixels.
     */
    private static final int SELF_SIZE_DP = 100;
    /**
     * Raw screen point of the previous scale-handle event. It stays -1 until the handle's first
     * ACTION_DOWN with canScale() true, and it is moved after every step so each resize is
     * incremental.
     */
    private float scale_orgX = -1;
    private float scale_orgY = -1;
    /**
     * Layout size captured at the handle's ACTION_DOWN, after negative size constants have been
     * replaced by measured pixels.
     */
    private double scale_orgWidth = -1;
    private double scale_orgHeight = -1;
    private float rotate_orgX = -1;
    private float rotate_orgY = -1;
    private float rotate_newX = -1;
    private float rotate_newY = -1;
    /**
     * Raw screen point of the last single-finger event, used both for drag deltas and for the
     * click test.
     */
    private float move_orgX = -1;
    private float move_orgY = -1;
    /**
     * Distance between the first two pointers at the previous pinch event, in coordinates of the
     * touched view.
     */
    private double orilength;
    /**
     * Estimated screen position of this view's center, fixed at the handle's ACTION_DOWN and used
     * as the pivot for both the resize test and the rotation angle.
     */
    private double centerX;
    private double centerY;
    /**
     * Times in ms of the last two qualifying taps. Both are reset to 0 after a double tap, so a
     * third quick tap starts a new pair.
     */
    private long mLastTime = 0;
    private long mCurTime = 0;
    /*是否需要监听是否双击操作，不然 Click 操作会覆盖 DoubleTap 的判断,导致双击判定失败*/
    private boolean mIsCanDoubleTap;
    protected ViewGroup mContentParentLayout;
    /**
     * Cleared when a second finger lifts and one remains, so the leftover finger cannot drag from
     * a stale move_orgX/Y until a new ACTION_DOWN.
     */
    private boolean isCanDrag;
    /**
     * Number of pointers down in the current gesture; a value of exactly 2 routes events to the
     * pinch code.
     */
    private int fingerCount;
    /**
     * Mode tag of the view that got ACTION_DOWN; while it is set, events from views with another
     * tag are refused.
     */
    private TRANSFORM_MODE currentTag;
    /**
     * True from ACTION_DOWN until a move exceeds 2px; on ACTION_UP it decides whether the gesture
     * was a tap.
     */
    private boolean isClick;
    public StickerTransformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The main view is added before initViews(), so it is already a child when initViews()
        // runs.
        init();
        initViews();
    }

    public StickerTransformView(Context context, ViewGroup contentParentLayout) {
        super(context);
        mContentParentLayout = contentParentLayout;
        init();
        initViews();
    }
    public ElementViewType mCurrentElementType;
    /**
     * Values are set as view tags and compared by identity in the touch listener to choose how a
     * gesture transforms this view.
     */
    enum TRANSFORM_MODE {
        DRAG, HORIZONTAL_DRAG, SCALE_OR_ROTATE
    }

    /**
     * Scales by densityDpi/160 and truncates; for example, 100dp at 440dpi gives 275px.
     */
    private static int convertDpToPixel(float dp,Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = dp * (metrics.densityDpi / 160f);
        return (int)px;
    }

    /**
     * Built from the on-screen top-left corner plus the view's width and height, so it can be
     * compared with MotionEvent raw coordinates.
     */
    private static RectF calcViewScreenLocation(View view) {
        int[] location = new int[2];
        // Get the x, y location and store it in the location[] array
        // location[0] = x, location[1] = y.
        view.getLocationOnScreen(location);
        // Initialize the Rect with the view's screen position
        return new RectF(location[0],
                location[1],
                location[0] + view.getWidth(),
                location[1] + view.getHeight());
    }

    private void init() {
        addView(getMainView());
    }

    public void onResume() {
    }

    public void onPause() {
    }

    /**
     * 更新数据
     */
    public void updateData(MaterialElement element){}

    public void onDoubleTap() {
    }

    public boolean canScale() {
        return true;
    }

    protected void onScaling(boolean scaleUp) {
    }

    protected void onHorizontalDraging(double offsetX) {
    }

    protected void onRotating() {
    }

    /**
     * Only a rotationY of exactly -180 counts as flipped; any other value, including 180, does
     * not.
     */
    public boolean isFlip() {
        return getMainView().getRotationY() == -180f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    private double getLength(double x1, double y1, double x2, double y2) {
        return Math.sqrt(Math.pow(y2 - y1, 2) + Math.pow(x2 - x1, 2));
    }

    /**
     * Subtracts the parent's getX()/getY(), which include its translation, from the given point.
     */
    private float[] getRelativePos(float x, float y) {
        CommonLogger.v("ken", "getRelativePos getX:" + ((View) getParent()).getX());
        CommonLogger.v("ken", "getRelativePos getY:" + ((View) getParent()).getY());
        float[] pos = {x - ((View) getParent()).getX(), y - ((View) getParent()).getY()};
        CommonLogger.v(TAG,"getRelativePos absY:" + y);
        CommonLogger.v(TAG,"getRelativePos relativeY:" + pos[1]);
        return pos;
    }

    protected View.OnTouchListener mTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // While another tag owns the gesture, events from this view are refused, and returning
            // false leaves them to other handlers.
            if (null != currentTag && v.getTag() != currentTag) {
                return false;
            }
            switch (event.getAction() & MotionEvent.ACTION_MASK) {

                case MotionEvent.ACTION_DOWN:
                    // The touched view's tag claims the gesture, and a fresh single-finger gesture
                    // starts.
                    currentTag = (TRANSFORM_MODE) v.getTag();
                    isCanDrag = true;
                    fingerCount = 1;
                    CommonLogger.v(TAG, "sticker view action down" + isSelected());

                    // Touch coordinates are local to v, so they index the drawing cache directly;
                    // points past its right or bottom edge skip the transparency test.
                    if (v instanceof ImageView && !isSelected()) {//当前未选中并且要选中，则判断当前点击位置是否有图片，有图片才能选中
                        v.buildDrawingCache();
                        Bitmap bitmap = v.getDrawingCache();
                        int x = (int) event.getX();
                        int y = (int) event.getY();
                        if (null != bitmap && x < bitmap.getWidth() && y < bitmap.getHeight() &&
                                bitmap.getPixel(x, y) == 0) { //透明
                            return false;
                        }
                    }

                    // While selected, the parent may not intercept, so the whole gesture stays
                    // here; when unselected, the parent may still take it.
                    getParent().requestDisallowInterceptTouchEvent(isSelected());

                    //判断是否双击
                    if (isSelected()) {
                        mIsCanDoubleTap = true;
                    }

                    move_orgX = event.getRawX();
                    move_orgY = event.getRawY();
                    isClick = true;

                    getParent().requestDisallowInterceptTouchEvent(isSelected());

                    // An unselected view still consumes ACTION_DOWN so that it receives ACTION_UP
                    // and can be selected by the tap, but it skips the transform code below.
                    if (!isSelected()) {
                        return true;
                    }
                    break;

                case MotionEvent.ACTION_POINTER_DOWN:
                    // The pinch runs while this is exactly 2; a third finger makes it 3 and pauses
                    // the pinch until one finger lifts.
                    fingerCount++;
                    break;

                case MotionEvent.ACTION_POINTER_UP:
                    fingerCount--;
                    if (fingerCount == 1) {
                        isCanDrag = false;
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    fingerCount = 0;
                    currentTag = null;
                    CommonLogger.v(TAG, "sticker view action up" + isClick);
                    if (isClick) {//点击选中，再次点击取消选中
                        CommonLogger.d(TAG, "mIsCanDoubleTap >>> " + mIsCanDoubleTap);
                        // Example: taps ending at t=1000 and t=1200 give mLastTime=1000 and
                        // mCurTime=1200, a gap of 200 < 300, so this is a double tap. A first tap
                        // compares against 0 and falls through to the toggle.
                        if (mIsCanDoubleTap) {
                            mLastTime = mCurTime;
                            mCurTime = System.currentTimeMillis();
                            if (mCurTime - mLastTime < 300) {
                                mCurTime = 0;
                                mLastTime = 0;
                                CommonLogger.d(TAG, "double tap before state >>> " + isSelected());
                                CommonLogger.d(TAG, "double tap");
                                onDoubleTap();

                                //其他地方双击不需要再触发CLick
                                mIsCanDoubleTap = false;

                                // Passes the current state, so a double tap re-applies the
                                // selection instead of toggling it.
                                updateViewSelectState(isSelected());

                                return true;
                            }
                        }

                        updateViewSelectState(!isSelected());
                        return true;
                    }
                    // A release that was not a tap is left unconsumed on an unselected view.
                    if (!isSelected()) {
                        return false;
                    }
                    break;

                case MotionEvent.ACTION_CANCEL:
                    // Cancel resets finger and owner state but not isClick or the double-tap
                    // timers.
                    fingerCount = 0;
                    currentTag = null;
                    break;

                case MotionEvent.ACTION_MOVE:
                    float movePointerDistX = event.getRawX() - move_orgX;
                    float movePointerDistY = event.getRawY() - move_orgY;
                    // Movement under 2px on both axes keeps this a click. It is measured from
                    // move_orgX/Y, which the DRAG branch resets on every move, so there it
                    // compares against the previous event only. Once a move goes past 2px the
                    // gesture stays a drag.
                    isClick = isClick && Math.abs(movePointerDistX) < 2f && Math.abs(movePointerDistY) < 2f;
                    // Unselected views report moves as unhandled, so only the click test above
                    // runs for them.
                    if (!isSelected()) {
                        return false;
                    }
                    break;
            }

            // With exactly two pointers, the pinch path runs whichever mode tag owns the gesture.
            if (fingerCount == 2) {
                double newlength;
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_POINTER_DOWN:
                        // Pointer indices 0 and 1 are used, so the distance is between the first
                        // two fingers in the event.
                        orilength = getLength(event.getX(), event.getY(), event.getX(1), event.getY(1));
                        break;
                    case MotionEvent.ACTION_MOVE: {
                        newlength = getLength(event.getX(), event.getY(), event.getX(1), event.getY(1));
                        double difflength = newlength - orilength;
                        double biff = Math.abs(difflength);
                        CommonLogger.d("双指移动=======");
                        // A growing distance shrinks all four margins by half the change,
                        // enlarging the view evenly; for example, a distance going from 200 to 210
                        // gives biff 10, so each margin drops by 5. A shrinking distance adds the
                        // same amount back.
                        if (difflength > 0) {
                            ((FrameLayout.LayoutParams) getLayoutParams()).leftMargin = (int) (((FrameLayout.LayoutParams) getLayoutParams()).leftMargin - biff / 2);
                            ((FrameLayout.LayoutParams) getLayoutParams()).rightMargin = (int) (((FrameLayout.LayoutParams) getLayoutParams()).rightMargin - biff / 2);

                            ((FrameLayout.LayoutParams) getLayoutParams()).topMargin = (int) (((FrameLayout.LayoutParams) getLayoutParams()).topMargin - biff / 2);
                            ((FrameLayout.LayoutParams) getLayoutParams()).bottomMargin = (int) (((FrameLayout.LayoutParams) getLayoutParams()).bottomMargin - biff / 2);

                            onScaling(true);
                            onScalingUp(biff);
                        } else {
                            ((FrameLayout.LayoutParams) getLayoutParams()).leftMargin = (int) (((FrameLayout.LayoutParams) getLayoutParams()).leftMargin + biff / 2);
                            ((FrameLayout.LayoutParams) getLayoutParams()).rightMargin = (int) (((FrameLayout.LayoutParams) getLayoutParams()).rightMargin + biff / 2);

                            ((FrameLayout.LayoutParams) getLayoutParams()).topMargin = (int) (((FrameLayout.LayoutParams) getLayoutParams()).topMargin + biff / 2);
                            ((FrameLayout.LayoutParams) getLayoutParams()).bottomMargin = (int) (((FrameLayout.LayoutParams) getLayoutParams()).bottomMargin + biff / 2);

                            onScaling(false);
                            onScalingDown(biff);
                        }
                        // Storing the new distance makes each move apply only the change since the
                        // previous event.
                        orilength = newlength;
                        postInvalidate();
                        // The margins were changed in place on the existing LayoutParams, so a
                        // layout pass is requested to apply them.
                        requestLayout();
                    }
                    break;
                }
            } else if (v.getTag() == TRANSFORM_MODE.DRAG && isCanDrag) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        CommonLogger.v(TAG, "sticker view action down");
                        move_orgX = event.getRawX();
                        move_orgY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        CommonLogger.v(TAG, "sticker view action move");
                        float dx = event.getRawX() - move_orgX;
                        float dy = event.getRawY() - move_orgY;
                        // The view moves by the raw screen delta and the origin is then reset, so
                        // each move applies incrementally; for example, a finger going from x=100
                        // to x=108 adds 8 to getX().
                        setX(getX() + dx);
                        setY(getY() + dy);
                        move_orgX = event.getRawX();
                        move_orgY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_UP:
                        CommonLogger.v(TAG, "sticker view action up");
                        break;
                }
            } else if (v.getTag() == TRANSFORM_MODE.HORIZONTAL_DRAG && isCanDrag) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        CommonLogger.v(TAG, "sticker view action down");
                        move_orgX = event.getRawX();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        CommonLogger.v(TAG, "sticker view action move");
                        float dx = event.getRawX() - move_orgX;
                        // Only the horizontal delta is passed on; the view itself is not moved
                        // here.
                        onHorizontalDraging(dx);
                        move_orgX = event.getRawX();
                        break;
                    case MotionEvent.ACTION_UP:
                        CommonLogger.v(TAG, "sticker view action up");
                        break;
                }
            } else if (v.getTag() == TRANSFORM_MODE.SCALE_OR_ROTATE && isCanDrag) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        CommonLogger.v(TAG, "iv_scale action down");
                        if (canScale()) {
                            scale_orgX = event.getRawX();
                            scale_orgY = event.getRawY();
                            // Negative widths are the MATCH_PARENT or WRAP_CONTENT constants, so
                            // they are replaced by the measured pixel size before pixels are added
                            // or subtracted.
                            if (getLayoutParams().width < 0) {
                                getLayoutParams().width = getMeasuredWidth();
                                getLayoutParams().height = getMeasuredHeight();
                            }
                            scale_orgWidth = getLayoutParams().width;
                            scale_orgHeight = getLayoutParams().height;
                        }
                        rotate_orgX = event.getRawX();
                        rotate_orgY = event.getRawY();
                        // The center is estimated in screen pixels from this view's and its
                        // parent's positions. The Y value adds the status bar height, looked up
                        // from the platform dimension resource, to line up with raw touch
                        // coordinates.
                        centerX = getX() + ((View) getParent()).getX() + getWidth() / 2f;
                        int statusBarHeight = 0;
                        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
                        if (resourceId > 0) {
                            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
                        }
                        centerY = getY() + ((View) getParent()).getY() + statusBarHeight + getHeight() / 2f;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        CommonLogger.v(TAG, "scale_or_rotate action move");
                        rotate_newX = event.getRawX();
                        rotate_newY = event.getRawY();
                        if (canScale()) {
                            // Angle between the finger's step and the line from the center to its
                            // previous point, folded into 0..180. A value near 0 or 180 means
                            // movement along that radial line.
                            double angle_diff = Math.abs(Math.atan2(event.getRawY() - scale_orgY, event.getRawX() - scale_orgX) - Math.atan2(scale_orgY - centerY, scale_orgX - centerX)) * 180 / Math.PI;
                            if (angle_diff > 180) {
                                angle_diff = 360 - angle_diff;
                            }
                            CommonLogger.v(TAG, "angle_diff: " + angle_diff);
                            double length1 = getLength(centerX, centerY, scale_orgX, scale_orgY);
                            double length2 = getLength(centerX, centerY, event.getRawX(), event.getRawY());
                            int size = convertDpToPixel(SELF_SIZE_DP, getContext());
                            // Moving away from the center within 25 degrees of the radial line
                            // grows width and height by the larger axis step, rounded; for
                            // example, a step of dx=3.4 and dy=-1.2 adds 3, so a 300x200 view
                            // becomes 303x203.
                            if (length2 > length1 && (angle_diff < 25 || Math.abs(angle_diff - 180) < 25)) {//延长线附近
                                double disX = Math.abs(event.getRawX() - scale_orgX);
                                double disY = Math.abs(event.getRawY() - scale_orgY);
                                double addpixel = Math.max(disX, disY);
                                addpixel = Math.round(addpixel);

                                getLayoutParams().width = (int) (getLayoutParams().width + addpixel);
                                getLayoutParams().height = (int) (getLayoutParams().height + addpixel);

                                onScaling(true);
                                onScalingUp(addpixel);
                            } else if (length2 < length1 && (angle_diff < 25 || Math.abs(angle_diff - 180) < 25) && getLayoutParams().width > size / 2 && getLayoutParams().height > size / 2) {//延长线附近,且宽高大于 size 的一半
                                double disX = Math.abs(event.getRawX() - scale_orgX);
                                double disY = Math.abs(event.getRawY() - scale_orgY);
                                double subpixel = Math.max(disX, disY);
                                subpixel = Math.round(subpixel);
                                getLayoutParams().width = (int) (getLayoutParams().width - subpixel);
                                getLayoutParams().height = (int) (getLayoutParams().height - subpixel);

                                onScaling(false);
                                onScalingDown(subpixel);
                            }
                        }
                        // The rotation is absolute: the finger's angle around the center, from
                        // atan2 in -180..180 with screen Y pointing down, minus an offset. A
                        // finger straight down-right of the center gives 45, so a non-text view
                        // gets rotation 0; a text view gets 0 when the finger is down-left at 135.
                        double angle = Math.atan2(event.getRawY() - centerY, event.getRawX() - centerX) * 180 / Math.PI;
                        CommonLogger.v(TAG, "log angle: " + angle);
                        if ((Object) StickerTransformView.this instanceof TxtElementView) {
                            setRotation((float) (angle - 135));
                        } else {
                        setRotation((float) (angle - 45));
                        }
                        CommonLogger.v(TAG, "getRotation(): " + getRotation());
                        onRotating();

                        rotate_orgX = rotate_newX;
                        rotate_orgY = rotate_newY;
                        // Moving the scale origin here makes the next event measure only its own
                        // step from this point.
                        if (canScale()) {
                            scale_orgX = event.getRawX();
                            scale_orgY = event.getRawY();
                        }

                        postInvalidate();
                        requestLayout();
                        break;
                    case MotionEvent.ACTION_UP:
                        CommonLogger.v(TAG, "iv_scale action up");
                        break;
                    default:
                        break;
                }
            }
            // Every event that reaches this point is consumed, whichever branch ran.
            return true;
        }
    };

    /**
     * 设置是否选中
     * @param view 元素的view
     */
    public void isViewSelectState(View view,MotionEvent event,boolean isSelected) {
        // Selection changes only when the raw touch point falls inside the view's on-screen
        // rectangle; otherwise the call does nothing.
        RectF rect = calcViewScreenLocation(view);
        boolean isInViewRect = rect.contains(event.getRawX(), event.getRawY());
        if(isInViewRect){
            updateViewSelectState(isSelected);
        }
    }
    /**
     * 设置是否选中 具体实现view
     */
    public abstract void updateViewSelectState(boolean isSelected);
    /**
     * 设置是否选中 对外暴露接口
     */
    public abstract void setSelectViewState(boolean isSelected);

    /**
     * 获取当前view (不带控制图标)
     */
    protected abstract View getMainView();

    protected abstract void initViews();

    /**
     * Called with the rounded pixel step after each shrinking pinch or handle move, right after
     * onScaling(false).
     */
    public abstract void onScalingDown(double subpixel);

    /**
     * Called with the pixel step after each growing pinch or handle move, right after
     * onScaling(true).
     */
    public abstract void onScalingUp(double addpixel);
    public enum ElementViewType{
        IMAGE, VIDEO, TXT, STICKER, GIF, DOODLE
    }
}
