/*
 * Loads a template by id, flattens its background, sticker, text, picture and video entries into
 * one sorted list on an io thread, then on the main thread turns each entry into an element view
 * for the registered IEditArtistView. Resource paths carried in the TempletTransit are split into
 * an image queue and a video queue and dealt in turn into the template's picture and video slots,
 * with videos made from picture slots limited by SystemTool.maxSupportVideoSize. addViewListener
 * and addEditElementView are meant to be called before data arrives: addElement and handleData do
 * nothing without the artist view, and every element view is given the edit view. A cache data
 * source also stores and restores lists of template details by key.
 */
package com.lorvelix.qdmobile.postartist.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.lorvelix.qdmobile.commonlibrary.log.CommonLogger;
import com.lorvelix.qdmobile.commonlibrary.utils.SystemTool;
import com.lorvelix.qdmobile.postartist.model.BackgroundDetail;
import com.lorvelix.qdmobile.postartist.model.FontStatic;
import com.lorvelix.qdmobile.postartist.model.ImageElement;
import com.lorvelix.qdmobile.postartist.model.MaterialElement;
import com.lorvelix.qdmobile.postartist.model.PasterDetail;
import com.lorvelix.qdmobile.postartist.model.TempletDetail;
import com.lorvelix.qdmobile.postartist.model.TempletTransit;
import com.lorvelix.qdmobile.postartist.model.TxtElement;
import com.lorvelix.qdmobile.postartist.model.VideoElement;
import com.lorvelix.qdmobile.postartist.repository.ICacheDataSource;
import com.lorvelix.qdmobile.postartist.repository.ITempletDataSource;
import com.lorvelix.qdmobile.postartist.repository.impl.CacheDataSourceImpl;
import com.lorvelix.qdmobile.postartist.repository.impl.TempletDataImpl;
import com.lorvelix.qdmobile.postartist.subscriber.SimpleSubscriber;
import com.lorvelix.qdmobile.postartist.subscriber.SubscriberOnNextListener;
import com.lorvelix.qdmobile.postartist.ui.view.editviews.IEditElementView;
import com.lorvelix.qdmobile.postartist.ui.view.viewmodel.GifElementView;
import com.lorvelix.qdmobile.postartist.ui.view.viewmodel.IMaterialElementView;
import com.lorvelix.qdmobile.postartist.ui.view.viewmodel.ImageElementView;
import com.lorvelix.qdmobile.postartist.ui.view.viewmodel.StickerElementView;
import com.lorvelix.qdmobile.postartist.ui.view.viewmodel.TxtElementView;
import com.lorvelix.qdmobile.postartist.ui.view.viewmodel.VideoElementView;
import com.snappydb.SnappydbException;

import java.util.ArrayList;
import java.util.Collections;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ArtistPresenter {

    /**
     * Context used to construct every element view.
     */
    private Context mContext;

    /**
     * Detail delivered by the most recent successful getElementsByTemplate; read by
     * findFontStaticById, isCanAddVideo and getCurrentTemplateDetail.
     */
    private TempletDetail mCurrentTempletDetail;

    private IEditArtistView mEditArtistView;

    private IEditElementView editElementView;

    private ITempletDataSource iTempletDataSource;

    /**
     * Stays null when the cache cannot be opened; saveTemplateData and getTemplateData check for
     * that.
     */
    private ICacheDataSource mCacheDataSource;

    /**
     * Kept from getElementsByTemplate because the io-thread mapping reads its res_arr and
     * handleData reads its content after the request returns.
     */
    private TempletTransit transit;

    /**
     * Number of picture slots turned into videos during the current build; added to the template's
     * video_num when checking the video cap.
     */
    private int videoElementCount;

    /**
     * Next index into imageArr and videoArr; each wraps to 0 on reaching the end of its list.
     */
    private int imagePoint;
    private int videoPoint;

    /**
     * Filled on the io thread from transit.res_arr and read on the main thread in handleData.
     * Cleared, with the cursors and videoElementCount, each time a template's list is built.
     */
    private ArrayList<String> imageArr = new ArrayList<>();
    private ArrayList<String> videoArr = new ArrayList<>();

    public ArtistPresenter(Context context) {
        mContext = context;
        iTempletDataSource = new TempletDataImpl();
        // A failed open is only printed, leaving mCacheDataSource null instead of failing
        // construction.
        try {
            mCacheDataSource = new CacheDataSourceImpl();
        } catch (SnappydbException e) {
            e.printStackTrace();
        }
    }

    public void addEditElementView(IEditElementView editElementView) {
        this.editElementView = editElementView;
    }

    public void addViewListener(IEditArtistView editArtistView) {
        mEditArtistView = editArtistView;
    }

    /**
     * Stores the transit first, then requests the template detail for transit.id, and returns the
     * subscriber it passed to the data source.
     */
    public Subscriber getElementsByTemplate(TempletTransit transit) {
        this.transit = transit;
        Subscriber<TempletDetail> simpleSubscriber = new SimpleSubscriber<TempletDetail>(new SubscriberOnNextListener<TempletDetail>() {
            @Override
            public void onNext(TempletDetail resultObject) {
                // A null result is ignored, so the previous template detail and views are left as
                // they were.
                if (resultObject != null) {
                    mCurrentTempletDetail = resultObject;
                    // Runs on the io thread; it builds the element list and refills the path
                    // queues before handleData reads them on the main thread.
                    Func1<Boolean, ArrayList<MaterialElement>> dataAction = new Func1<Boolean, ArrayList<MaterialElement>>() {
                        @Override
                        public ArrayList<MaterialElement> call(Boolean aBoolean) {
                            ArrayList<MaterialElement> elementList = new ArrayList<>();
                            //添加到集合
                            if (mCurrentTempletDetail.content.backgroundDetail != null) {//背景
                                elementList.add(mCurrentTempletDetail.content.backgroundDetail);
                            }
                            if (mCurrentTempletDetail.content.paster_list != null) {//贴纸
                                elementList.addAll(mCurrentTempletDetail.content.paster_list);
                            }
                            if (mCurrentTempletDetail.content.word_list != null) {//文字
                                // A text element with a static font id gets its FontStatic from
                                // the template's extendData, and that font's default typeface only
                                // when font_family is still null.
                                for (TxtElement txt : mCurrentTempletDetail.content.word_list) {
                                    if (!TextUtils.isEmpty(txt.staticFontId)) {
                                        txt.fontStatic = findFontStaticById(txt.staticFontId);
                                        if (txt.fontStatic != null && txt.font_family == null) {
                                            txt.font_family = txt.fontStatic.mDefaultTextfont;
                                        }
                                    }
                                }
                                elementList.addAll(mCurrentTempletDetail.content.word_list);
                            }
                            if (mCurrentTempletDetail.content.picture_list != null) {//图片
                                elementList.addAll(mCurrentTempletDetail.content.picture_list);
                            }
                            if (mCurrentTempletDetail.content.video_list != null) {//视频
                                elementList.addAll(mCurrentTempletDetail.content.video_list);
                            }
                            // Sorting uses MaterialElement's natural order, which is the order
                            // handleData adds views and so the order text elements are offered
                            // transit.content.
                            Collections.sort(elementList);
                            // Queues, cursors and the video count are reset so each build deals
                            // paths from the start of res_arr.
                            imageArr.clear();
                            videoArr.clear();
                            imagePoint = 0;
                            videoPoint = 0;
                            videoElementCount = 0;
                            if (ArtistPresenter.this.transit.res_arr != null) {
                                for (String path : ArtistPresenter.this.transit.res_arr) {
                                    // Only names ending in ".mp4", case-sensitive, count as video.
                                    // For example res_arr [a.jpg, b.mp4, c.png] gives imageArr
                                    // [a.jpg, c.png] and videoArr [b.mp4].
                                    if (path.endsWith(".mp4")) {
                                        videoArr.add(path);
                                    } else {
                                        imageArr.add(path);
                                    }
                                }
                            }
                            return elementList;
                        }
                    };

                    Action1<ArrayList<MaterialElement>> viewAction = new Action1<ArrayList<MaterialElement>>() {
                        @Override
                        public void call(ArrayList<MaterialElement> elements) {
                            if (elements != null) {
                                handleData(elements);
                            }
                        }
                    };

                    // The emitted value is unused; the first observeOn moves the list building
                    // onto the io scheduler and the second moves view creation back to the main
                    // thread.
                    Observable.just(true)
                            .observeOn(Schedulers.io())
                            .map(dataAction)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(viewAction);
                }

            }

            @Override
            public void onError(int code, String message) {
                CommonLogger.d("onErro", message);
            }
        });

        // The template is requested by the string form of transit.id.
        iTempletDataSource.getTempletData(simpleSubscriber, String.valueOf(transit.id));
        return simpleSubscriber;
    }

    /**
     * Linear search of the current template's static font list by mFontId; null when the template,
     * its extendData or its list is missing, or nothing matches.
     */
    private FontStatic findFontStaticById(String id) {
        if (mCurrentTempletDetail == null || mCurrentTempletDetail.extendData == null || mCurrentTempletDetail.extendData.fontStaticList == null) {
            return null;
        }
        for (FontStatic fs : mCurrentTempletDetail.extendData.fontStaticList) {
            if (fs.mFontId.equals(id)) {
                return fs;
            }
        }
        return null;
    }

    /**
     * Walks the sorted list and makes one view per element by type; text and picture slots are
     * filled from transit content and the path queues.
     */
    private void handleData(ArrayList<MaterialElement> elementList) {
        if (mEditArtistView == null) return;
        String content = transit.content;
        for (MaterialElement element : elementList) {
            if (element instanceof ImageElement) {
                ImageElement mImageElement = (ImageElement) element;
                // A picture slot takes from the image queue first, and getImagePath may hand back
                // a video once images run out; with no images, a video is used only while under
                // the cap, otherwise the template's own res_url stays.
                if (imageArr.size() > 0) {
                    mImageElement.res_url = getImagePath();
                    mImageElement.mCurrentElementImagePath = mImageElement.res_url;
                } else if (videoArr.size() > 0 && isCanAddVideo()) {
                    mImageElement.res_url = getVideoPath();
                }
                // Taken after any substitution, so the original path is the one placed into the
                // slot.
                mImageElement.mOriginalImagePath = mImageElement.res_url;
                CommonLogger.d("ImageElement", "locationX:" + mImageElement.left + "==locationY:" + mImageElement.top + "==width:" + mImageElement.use_width + "==height:" + mImageElement.use_height);
                // A picture slot that received an ".mp4" path becomes a VideoElement copying its
                // size, rotation, position, border and category, and counts toward the video cap.
                if (mImageElement.res_url.endsWith(".mp4")) {
                    videoElementCount++;
                    //视频
                    VideoElementView mVideoElementView = new VideoElementView(mContext);
                    VideoElement mVideoElement = new VideoElement();
                    mVideoElement.mCurrentVideoPath = mImageElement.res_url;
                    mVideoElement.mOriginalVideoPath = mImageElement.res_url;
                    mVideoElement.mResourceBorder = mImageElement.mResourceBorder;
                    mVideoElement.mCategoryId = mImageElement.mCategoryId;
                    mVideoElement.use_width = mImageElement.use_width;
                    mVideoElement.use_height = mImageElement.use_height;
                    mVideoElement.rotate = mImageElement.rotate;
                    mVideoElement.left = mImageElement.left;
                    mVideoElement.top = mImageElement.top;
                    addElement(mVideoElementView, mVideoElement, false);
                } else if (mImageElement.res_url.endsWith(".gif") || mImageElement.res_url.endsWith(".webp")) {
                    //gif元素View
                    GifElementView mGifElementView = new GifElementView(mContext);
                    PasterDetail detail = new PasterDetail();
                    detail.res_url = mImageElement.res_url;
                    detail.res_url_zip = mImageElement.res_url;
                    detail.left = mImageElement.left;
                    detail.top = mImageElement.top;
                    detail.rotate = mImageElement.rotate;
                    detail.use_height = mImageElement.use_height;
                    detail.use_width = mImageElement.use_width;
                    detail.mCategoryId = mImageElement.mCategoryId;
                    addElement(mGifElementView, detail, false);
                } else {
                    //图片
                    ImageElementView mImageView = new ImageElementView(mContext);
                    addElement(mImageView, mImageElement, false);
                }
            } else if (element instanceof VideoElement) {
                VideoElement mVideoElement = (VideoElement) element;
                // Template video slots take from the video queue whenever it is non-empty, with no
                // cap check and no change to videoElementCount.
                if (videoArr.size() > 0) {
                    mVideoElement.res_url = getVideoPath();
                }
                mVideoElement.mCurrentVideoPath = mVideoElement.res_url;
                //视频
                VideoElementView mVideoElementView = new VideoElementView(mContext);
                addElement(mVideoElementView, mVideoElement, false);
            } else if (element instanceof PasterDetail) {
                PasterDetail mPaster = (PasterDetail) element;
                // An empty res_url_zip marks a static sticker; any value routes the paster to the
                // animated view.
                if (TextUtils.isEmpty(mPaster.res_url_zip)) {
                    //贴纸view
                    StickerElementView mStickerElementView = new StickerElementView(mContext);
                    addElement(mStickerElementView, mPaster, false);
                } else {
                    //gif元素View
                    GifElementView mGifElementView = new GifElementView(mContext);
                    addElement(mGifElementView, element, false);
                }
                CommonLogger.d("StickElement", "use_width:" + mPaster.width + "===use_height:" + mPaster.height + "==left:" + mPaster.left + "==top" + mPaster.top);
            } else if (element instanceof BackgroundDetail) {
                // The background replaces the current one through updateBackground instead of
                // being added as an element.
                updateBackground((BackgroundDetail) element);
            } else if (element instanceof TxtElement) {
                TxtElement txelement = (TxtElement) element;
                //文字
                TxtElementView mTextEelmentView = new TxtElementView(mContext);
                // Only the first text element in sorted order receives transit.content; clearing
                // the local copy keeps later text elements on their template text.
                if (!TextUtils.isEmpty(content)) {
                    txelement.mTxtContent = content;
                    content = "";
                }
                // A positive line_height is treated as a multiplier: font size 20 and line_height
                // 1.5 give 20 × 2 × 1.5 = 60.
                if (txelement.line_height > 0) {
                    txelement.line_height = txelement.mTxtFontSize * 2 * txelement.line_height;
                }
                // Non-zero widths are converted with SystemTool.pixelTransform; zero is left as it
                // is.
                if (txelement.width != 0) {
                    txelement.width = SystemTool.pixelTransform(mContext, txelement.width);
                }
                addElement(mTextEelmentView, txelement, false);
            }
        }
    }

    /**
     * With video_num 1 and a maximum of 2, the first conversion is allowed (1 + 0 < 2) and the
     * next is refused (1 + 1 < 2 is false).
     */
    private boolean isCanAddVideo() {
        return mCurrentTempletDetail.video_num + videoElementCount < SystemTool.maxSupportVideoSize();
    }

    /**
     * Requires a non-empty imageArr. Once images are used up, an unused video is returned while
     * the cap allows; otherwise the cursor wraps. With images [a, b] and video [v]: a, b, v, then
     * a again because videoPoint has reached the end.
     */
    private String getImagePath() {
        if (imagePoint == imageArr.size()) {
            if (isCanAddVideo() && videoPoint < videoArr.size()) {
                final String videoPath = getVideoPath();
                if (videoPath != null) {
                    return videoPath;
                }
            }
            // Reached when no video can be used, so image paths repeat from the first.
            imagePoint = 0;
        }
        final String imagePath = imageArr.get(imagePoint);
        imagePoint++;
        return imagePath;
    }

    /**
     * Round-robin over videoArr; the caller must ensure the list is non-empty, or get throws.
     */
    private String getVideoPath() {
        if (videoPoint == videoArr.size()) {
            videoPoint = 0;
        }
        final String videoPath = videoArr.get(videoPoint);
        videoPoint++;
        return videoPath;
    }

    /**
     * Elements added by the user are selected as soon as their view is added; template-built
     * elements are not.
     */
    public void addImageElement(ImageElement mImageElement) {
        //图片
        ImageElementView mImageView = new ImageElementView(mContext);
        addElement(mImageView, mImageElement, true);
    }

    public void addVideoElement(VideoElement mVideoElement) {
        //视频
        VideoElementView mVideoElementView = new VideoElementView(mContext);
        addElement(mVideoElementView, mVideoElement, true);
    }

    /**
     * Gives the view the edit view and its element, then hands it to the artist view. Selection is
     * posted to the element's view so it runs after the current main-thread work, once the view
     * has been added.
     */
    private void addElement(final IMaterialElementView elementView, MaterialElement materialElement, boolean isSelected) {
        if (mEditArtistView != null) {
            elementView.setEditElementView(editElementView);
            elementView.setElement(materialElement);
            mEditArtistView.onAddElementView(elementView);
            if (isSelected) {
                elementView.getCurrentElementView().post(new Runnable() {
                    @Override
                    public void run() {
                        editElementView.selectView(elementView);
                    }
                });
            }
        }
    }

    /**
     * Uses the same static/animated split as handleData but selects the new view; nothing happens
     * without an artist view.
     */
    public void addStickerElement(PasterDetail stickerElement) {
        if (mEditArtistView != null) {
            if (TextUtils.isEmpty(stickerElement.res_url_zip)) {
                //贴纸view
                StickerElementView mStickerElementView = new StickerElementView(mContext);
                addElement(mStickerElementView, stickerElement, true);
            } else {
                //gif元素View
                GifElementView mGifElementView = new GifElementView(mContext);
                addElement(mGifElementView, stickerElement, true);
            }
        }
    }

    public void addGifElement() {

    }

    public void addDoodleElement() {

    }

    public void addTxtElement(TxtElement mTextElement) {
        //文字
        TxtElementView mTextEelmentView = new TxtElementView(mContext);
        addElement(mTextEelmentView, mTextElement, true);
    }

    /**
     * Wraps the background in a PasterDetail marked isBackground. A non-zero res_type uses the
     * thumbnail as res_url and the resource as res_url_zip in a GifElementView; zero uses a
     * StickerElementView. No edit view is attached, unlike addElement.
     */
    public void updateBackground(BackgroundDetail backgroundDetail) {
        if (mEditArtistView != null) {
            IMaterialElementView<PasterDetail> mElementView;
            PasterDetail element = new PasterDetail();
            element.isBackground = true;
            if (backgroundDetail.res_type != 0) {// 动态背景
                element.res_url = backgroundDetail.thumbnail;
                element.res_url_zip = backgroundDetail.res_url;
                mElementView = new GifElementView(mContext);
                mElementView.setElement(element);

            } else {
                element.res_url = backgroundDetail.res_url;
                mElementView = new StickerElementView(mContext);
                mElementView.setElement(element);
            }

            mEditArtistView.onUpdateBackground(mElementView, backgroundDetail);
        }
    }

    /**
     * Returns valueOf() of the current detail, or null before any template has loaded.
     */
    public TempletDetail getCurrentTemplateDetail() {
        return mCurrentTempletDetail != null ? mCurrentTempletDetail.valueOf() : null;
    }

    /**
     * Stores the list as an array under templateId; nothing is saved when the cache could not be
     * opened, and the list must not be null.
     */
    public void saveTemplateData(String templateId, ArrayList<TempletDetail> mTemplateDetailList) {
        if (mCacheDataSource != null) {
            mCacheDataSource.putCacheDataArray(templateId, mTemplateDetailList.toArray());
        }
    }

    /**
     * Returns null when the cache is unavailable or holds no entries for the key; otherwise the
     * stored entries in order, each cast to TempletDetail.
     */
    public ArrayList<TempletDetail> getTemplateData(String templateId) {
        if (mCacheDataSource != null) {
            Object[] dataArray = mCacheDataSource.getCacheDataArray(templateId, TempletDetail.class);
            if (dataArray != null && dataArray.length > 0) {
                ArrayList<TempletDetail> mTempletDetailsList = new ArrayList<>(dataArray.length);
                for (Object object : dataArray) {
                    mTempletDetailsList.add((TempletDetail) object);
                }
                return mTempletDetailsList;
            }
        }
        return null;
    }
}
