/*
 * Base view for one poster element. setElement ties the view to an element model and places it in
 * a FrameLayout parent using the model's size, position and rotation. It then calls the
 * onUpdateElement hook, which subclasses fill in. A click asks the attached edit view to select
 * this element. A touch that lands on a fully transparent pixel of the drawn content is refused,
 * so it can reach views underneath. Window attach, visibility and screen-state callbacks drive the
 * onResume, onPause and onDestory hooks, but only while the view is attached.
 */
package com.lorvelix.qdmobile.postartist.ui.view.elements;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lorvelix.qdmobile.commonlibrary.utils.SystemTool;
import com.lorvelix.qdmobile.postartist.model.MaterialElement;
import com.lorvelix.qdmobile.postartist.ui.view.editviews.IEditElementView;
import com.lorvelix.qdmobile.postartist.ui.view.viewmodel.IMaterialElementView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 元素的基类
 */
public class MaterialElementView<E extends MaterialElement> extends FrameLayout implements IMaterialElementView<E> {

    private static final int SIZE = 40;

    /**
     * Set on each ACTION_DOWN and reused for the later events of the same gesture, so a gesture is
     * accepted or refused as a whole.
     */
    private boolean isHandleEvent = false;

    protected E mElement;

    /**
     * 元素操作View
     */
    protected IEditElementView editElementView;

    public MaterialElementView(Context context) {
        this(context, null);
    }

    public MaterialElementView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Clicks do nothing until setEditElementView has supplied an edit view.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editElementView != null) {
                    editElementView.selectView(MaterialElementView.this);
                }
            }
        });
    }

    @Override
    public final void setEditElementView(IEditElementView editView) {
        this.editElementView = editView;
    }

    @Override
    public final View getCurrentElementView() {
        return this;
    }

    @Override
    public final E getCurrentElement() {
        return mElement;
    }

    @Override
    public final void setElement(E element) {
        //1，关联element
        this.mElement = element;

        //2.把动态的元素设置上
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        // Existing params are reused, so a re-bound view keeps its size; only a view without
        // params takes its size from use_width and use_height.
        if (params == null) {
            params = new FrameLayout.LayoutParams(getSize(element.use_width), getSize(element.use_height));
        }
        // Margins place the element only when both left and top are set; otherwise it is centred
        // and the margins are zeroed so an earlier position does not linger.
        if (element.left != null && element.top != null) {
            params.leftMargin = SystemTool.pixelTransform(getContext(), element.left);
            params.topMargin = SystemTool.pixelTransform(getContext(), element.top);
            params.gravity = Gravity.LEFT | Gravity.TOP;
        } else {
            params.gravity = Gravity.CENTER;
            params.leftMargin = 0;
            params.topMargin = 0;
        }
        setLayoutParams(params);
        setRotation(element.rotate);

        //3. 关键方法onUpdateElement
        onUpdateElement(element);

        //4. 明显了，刷新界面
        requestLayout();
    }


    @Override
    public final void notifyElementChange() {
        // Re-runs the subclass hook on the current element without touching size, position or
        // rotation; before setElement the hook receives null.
        onUpdateElement(mElement);
    }

    //初始化
    protected void onUpdateElement(E element) {
    }

    @Override
    public void onSelect() {

    }

    @Override
    public void onUnSelect() {

    }

    /**
     * A size of 0 or less means wrap content; a positive size goes through
     * SystemTool.pixelTransform, the same conversion used for the margins.
     */
    private int getSize(float size) {
        return size <= 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : SystemTool.pixelTransform(getContext(), size);
    }

    @Override
    public final void setElementViewLocation(int x, int y) {

    }

    @Override
    public final void setElementContentViewLayoutParams(int width, int height) {

    }


    /**
     * 手指摸上去后
     * <p/>
     * return 有没拦截这一事件
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        //如果当前是透明的部分
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // When the touched pixel is cleared, isHandleEvent becomes false, and the whole
            // gesture returns false without reaching children or the click listener.
            isHandleEvent = !isTransparent(this, ev);
        }

        return isHandleEvent ? super.dispatchTouchEvent(ev) : false;
    }


    //小了，效率更高
    private static Bitmap bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_4444);
    private static Canvas canvas = new Canvas(bitmap);

    /**
     * 判断我的x边能不能被点中
     * <p/>
     * 原理：将view内容绘制到40x40的canvas上去，然后通过点击坐标过去取像素，通过透明度判断
     */
    protected boolean isTransparent(View v, MotionEvent ev) {
        float scale = 1f;
        // Views larger than 40 on either side are shrunk by one factor so the whole view fits,
        // while smaller views keep scale 1; for example, a 200x100 view gives min(0.2, 0.4) = 0.2,
        // so a tap at (150, 50) samples pixel (30, 10).
        if (v.getWidth() > SIZE || v.getHeight() > SIZE) {
            scale = Math.min(SIZE / (float) v.getWidth(), SIZE / (float) v.getHeight());
        }
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        // Save and restore stop the scale from carrying over to the next check on the shared
        // canvas.
        canvas.save();
        canvas.scale(scale, scale, 0, 0);
        v.draw(canvas);
        canvas.restore();

        int pixel = bitmap.getPixel((int) (ev.getX() * scale), (int) (ev.getY() * scale));
        try {
            String path = Environment.getExternalStorageDirectory() + File.separator + "test.png";
            FileOutputStream out = new FileOutputStream(path);
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Only alpha exactly 0 counts as transparent; any partly opaque pixel keeps the touch.
        return Color.alpha(pixel) == 0;
    }

    private boolean isAttach;

    @Override
    protected void onAttachedToWindow() {
        // This flag gates onResume and onPause, so those hooks run only between attach and detach.
        isAttach = true;
        super.onAttachedToWindow();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // VISIBLE maps to onResume and any other value to onPause; together with the screen-state
        // callback, onResume can run twice without an onPause in between.
        if (visibility == VISIBLE) {
            if (isAttach) {
                onResume();
            }
        } else {
            if (isAttach) {
                onPause();
            }
        }
    }

    /**
     * Empty hooks for subclasses, driven only by the attach, visibility and screen callbacks in
     * this class.
     */
    protected void onPause() {

    }

    protected void onResume() {

    }

    protected void onDestory() {

    }

    @Override
    public void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);
        if (screenState == View.SCREEN_STATE_OFF) {
            if (isAttach) {
                onPause();
            }
        } else {
            if (isAttach) {
                onResume();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cleared before onDestory, so no later visibility or screen callback reaches onResume or
        // onPause after teardown.
        isAttach = false;
        onDestory();
    }

}
