/*
 * Draws a selection frame over one chosen material view and lets the user drag, pinch-scale,
 * rotate and resize that view by touch. selectView attaches a double-click touch listener and a
 * layout listener to the element's view, shows the frame and sets up the corner buttons by element
 * type; unSelectView undoes this. dispatchTouchEvent hit-tests each down against the transformed
 * element and, once a drag passes minOffset, cancels the children's gesture and feeds the rest to
 * the drag/pinch listener. The corner handle listener rotates and scales around the frame centre,
 * and setPosition keeps the frame's size, offset and rotation matched to the element.
 */
package com.lorvelix.qdmobile.postartist.ui.view.editviews;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvelix.qdmobile.commonlibrary.utils.SystemTool;
import com.lorvelix.qdmobile.postartist.R;
import com.lorvelix.qdmobile.postartist.ui.view.viewmodel.GifElementView;
import com.lorvelix.qdmobile.postartist.ui.view.viewmodel.IMaterialElementView;
import com.lorvelix.qdmobile.postartist.ui.view.viewmodel.ImageElementView;
import com.lorvelix.qdmobile.postartist.ui.view.viewmodel.StickerElementView;
import com.lorvelix.qdmobile.postartist.ui.view.viewmodel.TxtElementView;
import com.lorvelix.qdmobile.postartist.ui.view.viewmodel.VideoElementView;

public class EditElementView extends FrameLayout implements IEditElementView {
    private static final int MIN_OFFSET = 2;  //判断滑动的阀值
    public static final int CLICK_DURATION = 300; //单击的时间
    public static final int DOUBLE_CLICK_DURATION = CLICK_DURATION * 2; //双击时间间隔

    private IMaterialElementView element; // 选中的素材
    private View elementView;
    /**
     * LayoutParams of vContent, kept and changed in place by setPosition and the pinch code; a
     * change only takes effect after vContent.requestLayout().
     */
    private ViewGroup.LayoutParams layoutParams;
    private View vOut;
    /**
     * Drag distance, from SystemTool.dip2px(context, 10), that dispatchTouchEvent must exceed
     * before it takes a gesture away from the children; separate from the 2 px MIN_OFFSET used
     * inside the listeners.
     */
    private int minOffset;
    private TextView tvTip;
    private ImageView btnLeftTop;
    private ImageView btnLeftBottom;
    private ImageView btnRightTop;
    private ImageView btnRightBottom;
    private ViewGroup vContent;
    private EditElementListener editElementListener;
    private OnSelectChangeListener selectChangeListener;
    /**
     * Set per element type by handleView: canScale gates pinch scaling and scaling by the corner
     * handle, canDouble gates double-click detection.
     */
    private boolean canScale;
    private boolean canRotate;
    private boolean canDouble;
    private ScaleAndRotate scaleAndRotateListener = new ScaleAndRotate();
    private TranlateAndScaleListener tranlateAndScaleListener = new TranlateAndScaleListener();
    private DoubleClickListener doubleClickListener = new DoubleClickListener();
    /**
     * Down point of the current gesture in this layout's coordinates, compared against minOffset
     * in dispatchTouchEvent.
     */
    private float downX, downY;
    /**
     * editViewHandleEvent turns true once a drag is taken over, so later events skip the children
     * until UP or CANCEL; handleEvent records whether the last DOWN landed on the selected
     * element.
     */
    private boolean editViewHandleEvent;
    private boolean handleEvent;

    public EditElementView(Context context) {
        this(context, null);
    }

    public EditElementView(Context context, AttributeSet attrs) {
        super(context, attrs);
        minOffset = SystemTool.dip2px(context, 10);
        // Inflated without attaching and then added, so vOut becomes this layout's child and the
        // findViewById calls below find its buttons.
        vOut = LayoutInflater.from(context).inflate(R.layout.pa_edit_element, this, false);
        addView(vOut);
        // Stays hidden until an element is selected.
        vOut.setVisibility(GONE);
        btnLeftTop = (ImageView) findViewById(R.id.iv_left_top);
        btnLeftBottom = (ImageView) findViewById(R.id.iv_left_bottom);
        btnRightBottom = (ImageView) findViewById(R.id.iv_right_bottom);
        btnRightTop = (ImageView) findViewById(R.id.iv_right_top);
        tvTip = (TextView) findViewById(R.id.tv_tip);
        vContent = (ViewGroup) findViewById(R.id.v_content);
        btnLeftTop.setOnClickListener(commonListener);
        layoutParams = vContent.getLayoutParams();
    }

    /**
     * 覆写方法测量子控件限制至无穷尺寸，让控件的宽度高度不受限制 ，
     * 这样控件的宽度高度android:layout_width = "wrap_content" 且设置在父控件的角落时
     * 才能显示相应宽度高度内的子控件全部内容
     */
    @Override
    protected void measureChildWithMargins(View child,
                                           int parentWidthMeasureSpec, int widthUsed,
                                           int parentHeightMeasureSpec, int heightUsed) {
        // Only the frame gets a large AT_MOST bound of 10000 px, so it can grow past this layout's
        // edges when the element is scaled up; other children are measured normally.
        if (child == vOut) {
            final int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(10000,
                    MeasureSpec.AT_MOST);
            final int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(10000,
                    MeasureSpec.AT_MOST);

            super.measureChildWithMargins(child, childWidthMeasureSpec, widthUsed,
                    childHeightMeasureSpec, heightUsed);
        } else {
            super.measureChildWithMargins(child, parentWidthMeasureSpec, widthUsed,
                    parentHeightMeasureSpec, heightUsed);
        }

    }

    @Override
    public void selectView(IMaterialElementView view) {
        // Releases any previous selection without hiding the frame, since the frame is shown again
        // below.
        upSelectView(false);
        // Moved to the end of the child list so the frame and its buttons draw above the element
        // views and get touches first.
        vOut.bringToFront();
        element = view;
        elementView = element.getCurrentElementView();
        // Both listeners are removed again in upSelectView; the layout listener keeps the frame in
        // step whenever the element is laid out again.
        elementView.setOnTouchListener(doubleClickListener);
        elementView.addOnLayoutChangeListener(layoutChangeListener);
        if (selectChangeListener != null)
            selectChangeListener.onSelect(element);
        vOut.setVisibility(VISIBLE);
        // setPosition may hide the frame again for a non-text element whose layout params have no
        // positive width or height.
        setPosition(elementView);
        handleView(element);
        view.onSelect();
    }

    private void upSelectView(boolean hide) {
        if (element != null) {
            // Detached before the references are cleared, so the old element no longer moves the
            // frame or takes part in double-click handling.
            elementView.removeOnLayoutChangeListener(layoutChangeListener);
            elementView.setOnTouchListener(null);
            element.onUnSelect();
            if (selectChangeListener != null)
                selectChangeListener.onUnSelect(element);
            elementView = null;
            element = null;
            if (hide)
                vOut.setVisibility(GONE);
        }
    }

    @Override
    public void unSelectView() {
        upSelectView(true);
    }

    @Override
    public View getEditView() {
        return vOut;
    }

    /**
     * Each branch sets every button's visibility, image and listener because the same buttons are
     * reused across selections; an element type matching no branch keeps the previous setup. The
     * left-top button deletes in all four branches.
     */
    private void handleView(IMaterialElementView view) {
        if (view instanceof TxtElementView) {
            canScale = false;
            canRotate = true;
            canDouble = true;
            btnLeftTop.setVisibility(VISIBLE);
            btnLeftTop.setImageResource(R.drawable.pa_content_close_button_selector);
            btnLeftTop.setOnClickListener(commonListener);
            tvTip.setVisibility(VISIBLE);
            tvTip.setText("双击编辑文字");
            btnRightTop.setVisibility(VISIBLE);
            btnRightTop.setImageResource(R.drawable.pa_content_edit_button_selector);
            btnRightTop.setOnClickListener(commonListener);
            btnRightBottom.setVisibility(VISIBLE);
            btnRightBottom.setImageResource(R.drawable.pa_content_spacing_button_selector);
            // The text element handles this button's touches itself, so it must implement
            // View.OnTouchListener or the cast throws.
            btnRightBottom.setOnTouchListener((View.OnTouchListener) view);
            btnLeftBottom.setVisibility(VISIBLE);
            btnLeftBottom.setImageResource(R.drawable.pa_content_rotating_button_selector);
            // On text this handle only rotates, since canScale is false.
            btnLeftBottom.setOnTouchListener(scaleAndRotateListener);
        } else if (view instanceof VideoElementView || view instanceof ImageElementView) {
            canScale = true;
            canRotate = true;
            canDouble = true;
            btnLeftTop.setVisibility(VISIBLE);
            btnLeftTop.setImageResource(R.drawable.pa_content_close_button_selector);
            btnLeftTop.setOnClickListener(commonListener);
            tvTip.setVisibility(VISIBLE);
            if (view instanceof VideoElementView) {
                tvTip.setText(R.string.pa_double_change_video);
            } else if (view instanceof ImageElementView) {
                tvTip.setText(R.string.pa_double_change_pic);
            }
            btnRightTop.setVisibility(VISIBLE);
            btnRightTop.setImageResource(R.drawable.pa_content_edit_button_selector);
            btnRightTop.setOnClickListener(commonListener);
            btnRightBottom.setVisibility(VISIBLE);
            btnRightBottom.setImageResource(R.drawable.pa_content_deformation_button_selector);
            btnRightBottom.setOnTouchListener(scaleAndRotateListener);
            btnLeftBottom.setVisibility(GONE);
        } else if (view instanceof StickerElementView) {
            canScale = true;
            canRotate = true;
            canDouble = false;
            btnLeftTop.setVisibility(VISIBLE);
            btnLeftTop.setImageResource(R.drawable.pa_content_close_button_selector);
            btnLeftTop.setOnClickListener(commonListener);
            tvTip.setVisibility(GONE);
            btnRightTop.setVisibility(VISIBLE);
            btnRightTop.setImageResource(R.drawable.pa_content_flip_button_selector);
            // The sticker element handles the flip click itself and must implement
            // View.OnClickListener.
            btnRightTop.setOnClickListener((View.OnClickListener) view);
            btnRightBottom.setVisibility(VISIBLE);
            btnRightBottom.setImageResource(R.drawable.pa_content_deformation_button_selector);
            btnRightBottom.setOnTouchListener(scaleAndRotateListener);
            btnLeftBottom.setVisibility(GONE);
        } else if (view instanceof GifElementView) {
            canScale = true;
            canRotate = true;
            canDouble = false;
            btnLeftTop.setVisibility(VISIBLE);
            btnLeftTop.setImageResource(R.drawable.pa_content_close_button_selector);
            btnLeftTop.setOnClickListener(commonListener);
            tvTip.setVisibility(GONE);
            btnRightTop.setVisibility(GONE);
            btnRightBottom.setVisibility(VISIBLE);
            btnRightBottom.setImageResource(R.drawable.pa_content_deformation_button_selector);
            btnRightBottom.setOnTouchListener(scaleAndRotateListener);
            btnLeftBottom.setVisibility(GONE);
        }
    }

    @Override
    public IMaterialElementView getSelectView() {
        return element;
    }

    @Override
    public void setEditElementListener(EditElementListener listener) {
        this.editElementListener = listener;
    }

    @Override
    public void setOnSelectChangeListener(OnSelectChangeListener listener) {
        this.selectChangeListener = listener;
    }

    private void setPosition(View eView) {
        if (!(element instanceof TxtElementView)) {
            // Text elements skip this check; other elements hide the frame when neither layout
            // dimension is a positive fixed size.
            if (eView.getLayoutParams().width <= 0 && eView.getLayoutParams().height <= 0) {
                vOut.setVisibility(GONE);
            } else {
                vOut.setVisibility(VISIBLE);
            }
        }
        // Content takes the scaled size, e.g. width 200 at scaleX 1.5 gives 300 px.
        layoutParams.width = (int) (eView.getWidth() * eView.getScaleX());
        layoutParams.height = (int) (eView.getHeight() * eView.getScaleY());
        // getX() already includes translation, and the unscaled half width is the centre because
        // scaling pivots there by default. Example: element x 100, width 200, layout width 1080
        // gives translationX 100 + 100 - 540 = -340.
        vOut.setTranslationX(eView.getX() + eView.getWidth() / 2 - getWidth() / 2f);
        vOut.setTranslationY(eView.getY() + eView.getHeight() / 2 - getHeight() / 2f);
        vOut.setRotation(eView.getRotation());
        vContent.requestLayout();
    }

    private View.OnLayoutChangeListener layoutChangeListener = new OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(final View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // Deferred with post so the frame updates after the layout pass; the element may be
            // unselected by then, hence the null check.
            post(new Runnable() {
                @Override
                public void run() {
                    if (elementView != null) {
                        setPosition(elementView);
                    }
                }
            });
        }
    };

    private View.OnClickListener commonListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The selection is dropped only when the listener returns true from onDelete.
            if (v.equals(btnLeftTop)) { //删除
                if (editElementListener != null && editElementListener.onDelete(element)) {
                    unSelectView();
                }
            } else if (v.equals(btnRightTop)) { //编辑
                if (editElementListener != null) {
                    editElementListener.onClickMenu(element);
                }
            }
        }
    };


    /**
     * Moves the element and frame together with one finger and, if canScale, pinch-scales with
     * two; dispatchTouchEvent calls it with a null view and it works in raw screen coordinates.
     */
    private class TranlateAndScaleListener implements OnTouchListener {

        private float lastX;
        private float lastY;
        private float lastX2;
        private float lastY2;
        private float dX;
        private float dY;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    requestDisallowInterceptTouchEvent(true);
                    lastX = event.getRawX();
                    lastY = event.getRawY();
                    break;
                case MotionEvent.ACTION_UP:
                    requestDisallowInterceptTouchEvent(false);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (elementView != null) {
                        if (event.getPointerCount() == 1) {
                            // lastX is -1 after a finger lifts, so the first move afterwards only
                            // resets the anchor instead of jumping by the gap between fingers.
                            if (lastX > 0) {
                                dX = event.getRawX() - lastX;
                                dY = event.getRawY() - lastY;
                                // Moves of 2 px or less are held back. lastX/lastY stay put then,
                                // so small moves add up until they pass the threshold.
                                if (Math.abs(dX) > MIN_OFFSET || Math.abs(dY) > MIN_OFFSET) {
                                    elementView.setTranslationX(elementView.getTranslationX() + dX);
                                    elementView.setTranslationY(elementView.getTranslationY() + dY);
                                    vOut.setTranslationX(vOut.getTranslationX() + dX);
                                    vOut.setTranslationY(vOut.getTranslationY() + dY);
                                } else {
                                    break;
                                }
                            }
                            lastX = event.getRawX();
                            lastY = event.getRawY();
                        } else if (canScale && event.getPointerCount() == 2) {
                            // The ratio of current finger spacing to spacing at the last event
                            // multiplies the scale: 200 px growing to 220 px gives 1.1.
                            double cx = Math.pow(event.getX() - event.getX(1), 2.0D);
                            double cy = Math.pow(event.getY() - event.getY(1), 2.0D);
                            double currentDistance = Math.sqrt(cx + cy);
                            double lastDistanceX = lastX - lastX2;
                            double lastDistanceY = lastY - lastY2;
                            double lastDistance = Math.sqrt(Math.pow(lastDistanceX, 2D) + Math.pow(lastDistanceY, 2D));
                            float scale = (float) (currentDistance / lastDistance);
                            elementView.setScaleX(elementView.getScaleX() * scale);
                            elementView.setScaleY(elementView.getScaleY() * scale);
                            // Height also uses scaleX; both scales were just set to the same
                            // value.
                            layoutParams.width = (int) (elementView.getWidth() * elementView.getScaleX());
                            layoutParams.height = (int) (elementView.getHeight() * elementView.getScaleX());
                            vContent.requestLayout();
                            lastX = event.getRawX();
                            lastY = event.getRawY();
                            lastX2 = getPoint2X(event);
                            lastY2 = getPoint2Y(event);
                        }
                    }
                    break;
                //多指按下
                case MotionEvent.ACTION_POINTER_DOWN:
                // getAction() keeps the pointer index, so the POINTER_2 constant matches a second
                // finger at index 1; both cases reset all four anchors for the pinch.
                case MotionEvent.ACTION_POINTER_2_DOWN:   //第二个手指按下位置
                    lastX = event.getRawX();
                    lastY = event.getRawY();
                    lastX2 = getPoint2X(event);
                    lastY2 = getPoint2Y(event);
                    break;
                //多指释放
                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_POINTER_2_UP:
                    // Marks the anchor invalid; see the lastX > 0 check in the move branch.
                    lastX = -1;
                    break;
            }
            return true;
        }

        //第一个手指设定为原点
        private float getPoint2Y(MotionEvent event) {
            return event.getRawY() + (event.getY(1) - event.getY());
        }

        private float getPoint2X(MotionEvent event) {
            return (event.getRawX() + (event.getX(1) - event.getX()));
        }
    }

    /**
     * Corner handle that rotates the element about the frame centre by the angle the finger sweeps
     * and, if canScale, scales it by the ratio of distances from that centre. Every move is
     * measured from the ACTION_DOWN state, not added up move by move.
     */
    private class ScaleAndRotate implements OnTouchListener {

        private float lastX;
        private float lastY;
        private float downX;
        private float downY;
        private float cx;
        private float cy;
        private float currentDistance;
        private float startDistance;
        private float downLastDistSq;
        private float rotation;
        private float scale;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    requestDisallowInterceptTouchEvent(true);
                    if (elementView != null) {
                        int[] location = new int[2];
                        EditElementView.this.getLocationOnScreen(location);
                        // Frame centre on screen: this layout's screen origin plus the frame's
                        // translated position and half its size, so it can be compared with
                        // getRawX/getRawY.
                        cx = location[0] + vOut.getX() + vOut.getWidth() / 2f;
                        cy = location[1] + vOut.getY() + vOut.getHeight() / 2f;
                        downX = event.getRawX();
                        downY = event.getRawY();
                        startDistance = (float) Math.sqrt(Math.pow(cx - (downX), 2D) + Math.pow(cy - downY, 2D));
                        scale = elementView.getScaleX();
                        rotation = elementView.getRotation();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    requestDisallowInterceptTouchEvent(false);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (elementView != null) {
                        lastX = event.getRawX();
                        lastY = event.getRawY();
                        // Nothing changes until the finger is more than 2 px from the down point.
                        if (Math.abs(lastY - downY) > MIN_OFFSET || Math.abs(lastX - downX) > MIN_OFFSET) {
                            currentDistance = (float) Math.sqrt(Math.pow(cx - (float) lastX, 2D) + Math.pow(cy - (float) lastY, 2D));
                            downLastDistSq = (float) (Math.pow((double) downX - (double) lastX, 2D) + Math.pow((double) downY - (double) lastY, 2D));
                            if (!Float.isNaN(currentDistance) && !Float.isNaN(downLastDistSq) && currentDistance > 0) {
                                // The law of cosines on the triangle centre, down point, current
                                // point gives the swept angle. Example: down 100 px right of
                                // centre, finger now 100 px below centre: both distances are 100,
                                // squared gap 20000, so cos is 0 and the angle 90 degrees.
                                float cosValue = (float) ((Math.pow(currentDistance, 2D) + Math.pow(startDistance, 2D) - (downLastDistSq)) / (2 * startDistance * currentDistance));
                                // Rounding can push cos just outside -1..1, and acos of that is NaN.
                                if (cosValue > 1f) {
                                    cosValue = 1;
                                } else if (cosValue < -1f) {
                                    cosValue = -1;
                                }
                                float degree = (float) ((float) Math.acos(cosValue) / Math.PI * 180);
                                // acos only gives 0 to 180, so the side of the centre-to-down line
                                // sets the sign; in the example lineToPoint returns 10000,
                                // positive, and rotation grows clockwise on screen.
                                if (lineToPoint(cx, cy, downX, downY, lastX, lastY) < 0) {
                                    degree = -degree;
                                }
                                if (canScale) {
                                    // Relative to the down state: distance 100 at start and 150
                                    // now, with starting scale 1, gives 1.5.
                                    float nscale = (currentDistance / startDistance) * scale;
                                    elementView.setScaleX(nscale);
                                    elementView.setScaleY(nscale);
                                    elementView.setRotation(rotation + degree);
                                    // setPosition resizes the frame and copies the new rotation to
                                    // it.
                                    setPosition(elementView);
                                } else {
                                    elementView.setRotation(rotation + degree);
                                    // Size is unchanged here, so only the frame's rotation has to
                                    // follow.
                                    vOut.setRotation(elementView.getRotation());
                                }
                            }
                        }
                    }
                    break;
            }
            return true;
        }
    }


    // 点 (x, y) 在直线 (xa, ya)-(xb, yb) 哪一侧，符号表示方向
    private float lineToPoint(float xa, float ya, float xb, float yb, float x, float y) {
        return (ya - yb) * x + (xb - xa) * y + xa * yb - xb * ya;
    }

    /**
     * Scratch objects reused by inView on every down so no allocation happens per event.
     */
    private Matrix matrix = new Matrix();
    private RectF rect = new RectF();
    float[] point = new float[2];

    /**
     * Hit test that honours rotation and scale: the inverse of the view's transform maps the
     * touch, taken relative to the view's left and top, back into untransformed local coordinates,
     * which are then checked against 0..width and 0..height.
     */
    private boolean inView(MotionEvent event, View view) {
        view.getMatrix().invert(matrix);  //求逆
        point[0] = event.getX() - view.getLeft();
        point[1] = event.getY() - view.getTop();
        matrix.mapPoints(point);
        rect.set(0, 0, view.getWidth(), view.getHeight());
        return rect.contains(point[0], point[1]);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = true;
        // This is cleared before the branch so a taken-over gesture's UP or CANCEL takes the
        // normal path. handleEvent is still set from the down, so the drag listener still sees it.
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            editViewHandleEvent = false;
        }

        // After a takeover every event goes only to the drag listener; the children already got a
        // CANCEL.
        if (editViewHandleEvent) {
            tranlateAndScaleListener.onTouch(null, ev);
        } else {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                downX = ev.getX();
                downY = ev.getY();
                // Decided once per gesture, at the down.
                handleEvent = elementView != null && inView(ev, elementView);
            }
            if (handleEvent) {
                // The drag listener sees the events alongside the children, so its anchor is
                // already set from the down when a takeover happens.
                tranlateAndScaleListener.onTouch(null, ev);
                if (ev.getAction() == MotionEvent.ACTION_MOVE) {
                    float offsetX = Math.abs(ev.getX() - downX);
                    float offsetY = Math.abs(ev.getY() - downY);
                    // Past minOffset the gesture becomes a drag: a copy of the event sent as
                    // CANCEL ends the children's handling, which also resets DoubleClickListener,
                    // and later events skip the children.
                    if (offsetX > minOffset || offsetY > minOffset) {
                        MotionEvent cancelEvent = MotionEvent.obtain(ev);
                        cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancelEvent);
                        editViewHandleEvent = true;
                        return handled;
                    }
                }
            }
            handled = super.dispatchTouchEvent(ev);
        }
        return handled;
    }

    /**
     * Detects a double click on the selected element's view as two quick presses: each press
     * shorter than CLICK_DURATION, the ups at most DOUBLE_CLICK_DURATION apart. Example: first up
     * at 1000 ms, down at 1200, up at 1350: press 150 < 300 and gap 350 <= 600, so onDoubleClick
     * fires.
     */
    private class DoubleClickListener implements OnTouchListener {

        private long lastDownTime; // 按下的时间值
        private long lastClickTime;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastDownTime = System.currentTimeMillis();
                    break;
                case MotionEvent.ACTION_UP:
                    if (canDouble) {
                        long upTime = System.currentTimeMillis();
                        if (upTime - lastDownTime < CLICK_DURATION) {
                            if (lastClickTime > 0 && upTime - lastClickTime <= DOUBLE_CLICK_DURATION) {
                                if (editElementListener != null) {
                                    editElementListener.onDoubleClick(element);
                                }
                                // Reset so a third click starts a new pair instead of firing
                                // again.
                                lastClickTime = -1;
                            } else {
                                lastClickTime = upTime;
                            }
                        } else {
                            // A long press breaks any pending pair.
                            lastClickTime = -1;
                        }
                    }
                    requestDisallowInterceptTouchEvent(false);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    lastDownTime = -1;
                    lastClickTime = -1;
                    break;
            }
            return true;
        }
    }

}
