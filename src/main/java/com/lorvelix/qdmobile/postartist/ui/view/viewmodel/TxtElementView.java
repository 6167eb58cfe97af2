/*
 * Displays one text element in an STextView and keeps its size, font and optional animation in
 * step with the TxtElement model. onUpdateElement applies the typeface, the static font data, the
 * size, text and colour, then resizes the layout params from the measured text. A typeface comes
 * from bundled assets first, then from a downloaded file, and otherwise from a download through
 * TypefaceDownLoadManager, whose listener reapplies the font once the file arrives. Touch drags
 * widen or narrow the view between minWidth and mTxtMaxWidth, which relayoutByTxt computes.
 */
package com.lorvelix.qdmobile.postartist.ui.view.viewmodel;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.lorvelix.freefont.core.view.STextView;
import com.lorvelix.qdmobile.commonlibrary.log.CommonLogger;
import com.lorvelix.qdmobile.commonlibrary.network.box.download.DownloadManager;
import com.lorvelix.qdmobile.commonlibrary.network.box.download.DownloadState;
import com.lorvelix.qdmobile.commonlibrary.network.box.download.DownloadTask;
import com.lorvelix.qdmobile.commonlibrary.pool.JobManager;
import com.lorvelix.qdmobile.commonlibrary.utils.DigestUtils;
import com.lorvelix.qdmobile.commonlibrary.utils.FileUtils;
import com.lorvelix.qdmobile.commonlibrary.utils.SystemTool;
import com.lorvelix.qdmobile.postartist.model.FontStatic;
import com.lorvelix.qdmobile.postartist.model.ResourceFont;
import com.lorvelix.qdmobile.postartist.model.TxtElement;
import com.lorvelix.qdmobile.postartist.ui.activity.EditArtistActivity;
import com.lorvelix.qdmobile.postartist.ui.tool.Callback;
import com.lorvelix.qdmobile.postartist.ui.tool.ResLoader;
import com.lorvelix.qdmobile.postartist.ui.view.elements.IDynamic;
import com.lorvelix.qdmobile.postartist.ui.view.elements.MaterialElementView;
import com.lorvelix.qdmobile.postartist.utils.TypefaceDownLoadManager;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

@SuppressWarnings("unchecked")
public final class TxtElementView extends MaterialElementView<TxtElement>
        implements View.OnTouchListener, IDynamic {

    private static final String TAG = "TxtElementView";

    public TxtElementView(Context context) {
        super(context);
        mContentTextView = new STextView(context);
        int padding = SystemTool.dip2px(context, 4);
        // Lets the text view draw outside this container's bounds; the 4dp padding on each side is
        // counted into minWidth.
        setClipChildren(false);
        mContentTextView.setPadding(padding, padding, padding, padding);
        addView(mContentTextView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    private STextView mContentTextView;

    @Override
    protected void onUpdateElement(TxtElement txtElement) {
        // Order matters: setStaticFont may set a default size and text, but the element's own size
        // and text set below overwrite them, and the static default colour survives only when
        // mTxtFontColor is empty.
        setTypeFace(txtElement);
        setStaticFont(txtElement.fontStatic);
        mContentTextView.setTextSize(txtElement.mTxtFontSize);
        // Measures mTxtContent with the paint directly, so it needs the text size above but not
        // the text itself to be set on the view yet.
        relayoutByTxt(txtElement);
        CommonLogger.d(TAG, "mElement >>> " + txtElement.toString());
        mContentTextView.setText(txtElement.mTxtContent);
        if (!TextUtils.isEmpty(txtElement.mTxtFontColor)) {
            mContentTextView.setTextColor(Color.parseColor(txtElement.mTxtFontColor));
        }

        CommonLogger.d("TxtElementView", "update font size >>> " + SystemTool.dip2px(getContext(), txtElement.mTxtFontSize));
        float line_Spacing_Multiplier = 1;
        // Adds only the gap between the wanted line height and the view's current one, and only
        // for multi-line text. Wanting 60px with a 48px line adds 12px of spacing at multiplier 1.
        if (txtElement.line_height > 0) {
            float spacingExtra = txtElement.line_height - mContentTextView.getLineHeight();
            if (spacingExtra > 0 && mContentTextView.getLineCount() > 1) {
                mContentTextView.setLineSpacing(spacingExtra, line_Spacing_Multiplier);
            }
        }

    }

    /**
     * The resume, pause and destroy hooks only start or stop the animation when the text view has
     * one.
     */
    @Override
    protected void onResume() {
        if (mContentTextView.getTAnimation() != null) {
            mContentTextView.getTAnimation().start();
        }
    }

    @Override
    protected void onPause() {
        if (mContentTextView.getTAnimation() != null) {
            mContentTextView.getTAnimation().stop();
        }
    }

    @Override
    protected void onDestory() {
        if (mContentTextView.getTAnimation() != null) {
            mContentTextView.getTAnimation().stop();
        }
    }

    /**
     * A null static font clears the animated data. Otherwise the data is set, its animation starts
     * 500ms later, and any zip resource is fetched through the callback and applied on the view's
     * queue only if the returned path exists on disk.
     */
    private void setStaticFont(final FontStatic staticFont) {
        if (staticFont != null) {
            if (staticFont.mFontContent != null) {
                mContentTextView.setData(staticFont.mFontContent);
                if (mContentTextView.getTAnimation() != null) {
                    mContentTextView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mContentTextView.getTAnimation().start();
                        }
                    }, 500);
                }
            } else {
                mContentTextView.setData(null);
            }
            if (!TextUtils.isEmpty(staticFont.mResUrlZip)) {
                ResLoader.fontResLoaderInstance().get(staticFont.mResUrlZip, new Callback() {
                    @Override
                    public void onResult(final String path) {
                        if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                            mContentTextView.post(new Runnable() {
                                @Override
                                public void run() {
                                    mContentTextView.setLocalSourcePath(path);
                                }
                            });
                        }
                    }
                });
            }

            if (!TextUtils.isEmpty(staticFont.mDefaultFontSize)) {
                // Float.parseFloat throws NumberFormatException for a non-numeric size, and
                // Color.parseColor throws IllegalArgumentException for a malformed colour; neither
                // is caught here.
                mContentTextView.setTextSize(Float.parseFloat(staticFont.mDefaultFontSize));
            }

            if (!TextUtils.isEmpty(staticFont.mDefaultText)) {
                mContentTextView.setText(staticFont.mDefaultText);
            }

            if (!TextUtils.isEmpty(staticFont.mDefaultTextColorHex)) {
                mContentTextView.setTextColor(Color.parseColor(staticFont.mDefaultTextColorHex));
            }

        } else {
            mContentTextView.setData(null);
        }
    }

    /**
     * Width cap that relayoutByTxt applies when the layout width is not a fixed size: three
     * quarters of the screen, for example 810px on a 1080px-wide screen.
     */
    private int MAX_LENGTH = SystemTool.getScreenWidth(getContext()) * 3 / 4;

    private void relayoutByTxt(TxtElement txtElement) {
        // minWidth is one reference glyph plus the horizontal padding, the narrowest the view may
        // get by layout or by dragging.
        minWidth = mContentTextView.getPaint().measureText("\u6b63") + mContentTextView.getPaddingLeft()
                + mContentTextView.getPaddingRight();
        if (!TextUtils.isEmpty(txtElement.mTxtContent)) {
            getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            mTxtMaxWidth = calculateTxtMaxWidth(mContentTextView, txtElement.mTxtContent);
            // Shrinks a fixed width to the measured text, or caps a MATCH_PARENT or WRAP_CONTENT
            // width at MAX_LENGTH when the text is wider. Width 500 with text measuring 320
            // becomes 320, and width -2 with text measuring 900 becomes 810. A negative width with
            // text under MAX_LENGTH is left as it is.
            if (mTxtMaxWidth < getLayoutParams().width) {
                getLayoutParams().width = mTxtMaxWidth;
            } else if (mTxtMaxWidth > MAX_LENGTH && getLayoutParams().width < 0) {
                getLayoutParams().width = MAX_LENGTH;
            }
            // Raises any positive width that fell below minWidth; negative special values stay
            // untouched.
            if (getLayoutParams().width > 0 && getLayoutParams().width < minWidth) {
                getLayoutParams().width = (int) (minWidth);
            }

        } else {
            // Empty text still gets room for one line: the height comes from the font's
            // top-to-bottom metrics and the width is minWidth.
            Paint.FontMetrics fontMetrics = mContentTextView.getPaint().getFontMetrics();
            getLayoutParams().height = (int) (fontMetrics.bottom - fontMetrics.top);
            getLayoutParams().width = (int) (minWidth);
        }
    }

    /**
     * Returns, in pixels and without padding, the width of the widest line plus one extra
     * reference glyph. The split with limit -1 keeps trailing empty lines, and empty lines are
     * skipped except the first, which seeds the maximum. For ab and cdef on two lines, the result
     * is the wider of the two, each measured with the glyph appended.
     */
    private int calculateTxtMaxWidth(STextView txtView, String txtContent) {

        float txtLengthMax = 0;

        if (txtContent.contains("\n")) {

            CommonLogger.e(TAG, "contains \\n");

            String[] contents = txtContent.split("\n", -1);

            txtLengthMax = txtView.getPaint().measureText(contents[0] + "\u6b63");

            if (contents.length > 1) {
                for (String content : contents) {
                    if (!TextUtils.isEmpty(content)) {
                        float txtLength = txtView.getPaint().measureText(content + "\u6b63");
                        if (txtLength > txtLengthMax) {
                            txtLengthMax = txtLength;
                        }
                    }
                }
            }

            return (int) txtLengthMax;

        } else {

            return (int) txtView.getPaint().measureText(txtContent + "\u6b63");
        }

    }

    /**
     * Average glyph width of text at the given size, measured with a fresh default Paint rather
     * than the view's paint. It is 0 for null or empty text, and 30px over 3 characters gives 10.
     */
    private float getCharacterWidth(String text, float size) {
        if (null == text || "".equals(text))
            return 0;
        float width = 0;
        Paint paint = new Paint();
        paint.setTextSize(size);
        float text_width = paint.measureText(text);// total width
        width = text_width / text.length();// average width per character
        return width;
    }

    public void setTypeFace(TxtElement txtElement) {
        // A use_static_font value of 1 takes the typeface from the static font and falls back to
        // the default when there is none; any other value uses font_family.
        if (txtElement.use_static_font == 1) {
            if (txtElement.fontStatic != null) {
                setTypeFace(txtElement.fontStatic.mDefaultTextfont);
            } else {
                mContentTextView.setTypeface(null);
            }
        } else {
            setTypeFace(txtElement.font_family);
        }
    }

    public void setTypeFace(ResourceFont font_family) {
        if (font_family == null || TextUtils.isEmpty(font_family.mFontFamilyId)) {
            mContentTextView.setTypeface(null);
            return;
        }
        // A bundled typeface/<id>.ttf asset wins; otherwise the font comes from the downloaded
        // file or from a new download.
        if (!isFontExit(font_family)) {
            setLocalTypeFace(font_family);
        } else {
            Typeface mTypeface = Typeface.createFromAsset(getContext()
                    .getAssets(), "typeface/" + font_family.mFontFamilyId + ".ttf");
            mContentTextView.setTypeface(mTypeface);
        }
    }

    private boolean isFontExit(final ResourceFont font_family) {
        boolean isExit = false;
        try {
            // An IOException while listing the assets leaves the result false, which sends the
            // font down the download path.
            String[] names = getContext().getAssets().list("typeface");
            isExit = Arrays.asList(names).contains(
                    font_family.mFontFamilyId + ".ttf");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return isExit;
    }

    private void setLocalTypeFace(final ResourceFont font_family) {
        String needLoadLocation = null;
        Typeface mTypeface = null;
        try {
            // This path must match what downLoadTypeface writes: the same .font_family directory
            // given to DownloadManager.initialize, and the MD5 of the URL that
            // FontFamilyDownLoadTask uses as its file name.
            needLoadLocation = FileUtils.getAppRootPath("PostArtist")
                    + ".font_family" + File.separator + DigestUtils.md5String(font_family.mFontFamilyDownloadUrl);
            mTypeface = Typeface.createFromFile(needLoadLocation);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        // A missing path or file starts a download; a file that exists but fails to load as a
        // typeface is deleted and downloaded again.
        if (needLoadLocation == null || FileUtils.isFileUrlExit(needLoadLocation) == false) {
            // not exit need download
            downLoadTypeface(font_family);
        } else {
            // it is exit in the local system
            if(mTypeface == null){
                File file = new File(needLoadLocation);
                file.delete();
                downLoadTypeface(font_family);
            }else{
                mContentTextView.setTypeface(mTypeface);
            }
        }
    }

    private void downLoadTypeface(final ResourceFont font_family) {
        // Without a URL nothing can be fetched, and the current typeface is left unchanged.
        if(TextUtils.isEmpty(font_family.mFontFamilyDownloadUrl)) return ;
        // A task already registered for this URL is not submitted again. Only a new task is
        // created, registered, submitted to JobManager and reported to the activity's handler with
        // message 0.
        if (TypefaceDownLoadManager.getInstance().isExitTask(font_family.mFontFamilyDownloadUrl) == true){
            FontFamilyDownLoadTask task = (FontFamilyDownLoadTask) TypefaceDownLoadManager.getInstance().getTaskByKey(font_family.mFontFamilyDownloadUrl);
            CommonLogger.d("downLoadTypeface===hasExit");
        }else{
            String zipLocation = FileUtils.getAppRootPath("PostArtist");
            DownloadManager.initialize(zipLocation+".font_family");
            FontFamilyDownLoadTask task = new FontFamilyDownLoadTask(font_family.mFontFamilyDownloadUrl);
            task.setDownloadFileName();
            task.setDownloadLocation();
            TypefaceDownLoadManager.getInstance().addDownLoadTask(font_family.mFontFamilyDownloadUrl,task);
            JobManager.getInstance().submitRunnable(task);
            CommonLogger.d("downLoadTypeface===noExit");
            if (getContext() != null && getContext() instanceof EditArtistActivity) {
                ((EditArtistActivity) getContext()).getHandler().sendEmptyMessage(0);
            }
        }

        // Registered in both branches. On completion the task is removed and setLocalTypeFace runs
        // on this view's queue to load the file now on disk. On error the task is only removed.
        // Both outcomes send message 1.
        TypefaceDownLoadManager.getInstance().setDownloadListener(font_family.mFontFamilyDownloadUrl,new TypefaceDownLoadManager.onDownloadListener() {
            @Override
            public void onDownloadStateChanged(DownloadState state) {

                if(state == DownloadState.COMPLETE_DOWNLOAD_TASK){
                    TypefaceDownLoadManager.getInstance().removeDownLoadTask(font_family.mFontFamilyDownloadUrl);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            setLocalTypeFace(font_family);
                        }
                    });
                    if (getContext() != null && getContext() instanceof EditArtistActivity) {
                        ((EditArtistActivity) getContext()).getHandler().sendEmptyMessage(1);
                    }
                }

                if (state == DownloadState.ERRO_DOWNLOAD_TASK ) {
                    TypefaceDownLoadManager.getInstance().removeDownLoadTask(font_family.mFontFamilyDownloadUrl);
                    if (getContext() != null && getContext() instanceof EditArtistActivity) {
                        ((EditArtistActivity) getContext()).getHandler().sendEmptyMessage(1);
                    }
                }

            }
        });
    }

    /**
     * Downloads a font to a file named by the MD5 of its URL, the same path setLocalTypeFace
     * reads; callers set the name and location before submitting the task.
     */
    public static class FontFamilyDownLoadTask extends DownloadTask {
        private String mFontFamilyDownloadUrl;

        public FontFamilyDownLoadTask(String location) {
            this.mFontFamilyDownloadUrl = location;
        }

        @Override
        public void setDownloadFileName() {
            try {
                this.mDownloadFileName = DigestUtils.md5String(mFontFamilyDownloadUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void setDownloadLocation() {
            this.mIsSupport302Location = false;
            this.mDownloadLocation = this.mFontFamilyDownloadUrl;
        }
    }


    /**
     * Zero when the text view has no animation; start and stop likewise do nothing then.
     */
    @Override
    public long getDuration() {
        return mContentTextView.getTAnimation() != null ? mContentTextView.getTAnimation().getDuration() : 0;
    }

    @Override
    public void start() {
        if (mContentTextView.getTAnimation() != null) {
            mContentTextView.getTAnimation().start();
        }
    }

    @Override
    public void stop() {
        if (mContentTextView.getTAnimation() != null) {
            mContentTextView.getTAnimation().stop();
        }
    }

    private RectF rectF = new RectF();
    private RectF dstRect = new RectF();
    /**
     * mTxtMaxWidth is set only for non-empty text, so it stays 0 until then and no drag can pass
     * the width check.
     */
    private int mTxtMaxWidth;
    private float dX;
    private float dY;
    private Matrix matrix = new Matrix();
    float[] srcVect = new float[4];
    float[] src = new float[4];
    float[] dst = new float[4];
    /**
     * initWidth, lastX and lastY are captured on ACTION_DOWN and read on every ACTION_MOVE, so
     * each move measures from the start of the gesture.
     */
    private int initWidth;
    private float lastX;
    private float lastY;
    private float minWidth;
    private int afterWidth;

    @Override
    public boolean onTouch(View v, MotionEvent motionEvent) {

        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN: {

                // Keeps the parent from taking over the gesture until ACTION_UP releases it.
                requestDisallowInterceptTouchEvent(true);

                int[] location = new int[2];
                ((View) getParent()).getLocationOnScreen(location);

                srcVect[0] = (int) (getLeft() + location[0]);
                srcVect[1] = (int) (getTop() + location[1]);
                srcVect[2] = (int) (getLeft() + location[0]);
                srcVect[3] = (int) (getTop() + getHeight() + location[1]);

                getMatrix().mapVectors(srcVect);

                lastX = motionEvent.getRawX();
                lastY = motionEvent.getRawY();

                initWidth = getMeasuredWidth();
                break;
            }

            case MotionEvent.ACTION_MOVE: {

                // The width grows by twice the drag distance projected on the view's rotated
                // x-axis, and a value outside (minWidth, mTxtMaxWidth) is ignored rather than
                // clamped. From 300px, a 40px drag gives 380px, which is dropped if mTxtMaxWidth
                // is 350.
                int newWidth = (int) (initWidth + getMovedDistance(motionEvent) * 2);
                if (newWidth < mTxtMaxWidth && newWidth > minWidth) {
                    getLayoutParams().width = newWidth;
                    requestLayout();
                }

                break;
            }
            case MotionEvent.ACTION_UP:

                requestDisallowInterceptTouchEvent(false);

                break;
        }

        // Every event is consumed, including those the switch does not handle.
        return true;

    }

    @Override
    protected boolean isTransparent(View child, MotionEvent touchEvent) {
        return false;
    }

    private float getMovedDistance(MotionEvent motionEvent) {
        float curX = motionEvent.getRawX();
        float curY = motionEvent.getRawY();

        // curLength holds the drag angle from atan2. The result is the drag length times the
        // cosine of the angle between the view's rotation and the drag, so at rotation 0 a drag of
        // (30, 40) gives 50 * 0.6 = 30, and at rotation 90 it gives 40.
        float curLength = (float) Math.atan2(curY - lastY, curX - lastX);
        double result = Math.sqrt((curX - lastX) * (curX - lastX) + (curY - lastY) * (curY - lastY)) * Math.cos(Math.toRadians(getRotation()) - curLength);
        return (float) result;
    }

    private float lineToPoint(float x1, float y1, float x2, float y2, float x3, float y3) {
        float A = y2 - y1;
        float B = x2 - x1;
        float C = x2 * y1 - x1 * y2;
        return (float) (Math.abs(A * x3 + B * y3 + C) / Math.sqrt(A * A + B * B));
    }
}
