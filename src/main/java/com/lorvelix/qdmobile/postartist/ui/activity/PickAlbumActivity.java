/*
 * Lets the user pick photos, GIFs or videos from the device's MediaStore and returns their file
 * paths to the caller through setResult. onCreate reads the limits and pick mode from the Intent.
 * handleMenu then either shows a cached list from mAbumList or starts SearchPhotoTask, which
 * queries MediaStore on a background thread, filters the rows through getDataSource and hands the
 * lists to the grid in onPostExecute. With a limit of one, a tap returns that item at once;
 * otherwise each tap flies a snapshot of the cell toward the bottom strip via animToPath and adds
 * it to PickSelectAdapter, until the done button returns every selected path. The mLoading flag
 * and ANIM_STATE stop a second load or a second fly-in from starting while one is running.
 */
package com.lorvelix.qdmobile.postartist.ui.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.lorvelix.qdmobile.commonlibrary.log.CommonLogger;
import com.lorvelix.qdmobile.commonlibrary.utils.SystemTool;
import com.lorvelix.qdmobile.postartist.R;
import com.lorvelix.qdmobile.postartist.model.AlbumThumb;
import com.lorvelix.qdmobile.postartist.model.LocalAlbum;
import com.lorvelix.qdmobile.postartist.ui.adapter.PickAdapter;
import com.lorvelix.qdmobile.postartist.ui.adapter.PickSelectAdapter;
import com.lorvelix.qdmobile.postartist.ui.view.CenterLayoutManager;
import com.github.mzule.activityrouter.annotation.Router;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Registered with ActivityRouter under "pick_album_url", so it can be opened by that route name;
 * callers read the chosen paths from the "path" string-array extra of the result.
 */
@Router("pick_album_url")
public class PickAlbumActivity extends BasePostArtistActivity implements View.OnClickListener {

    private TextView mTvAll,mTvVideo , mTvImage ,mTvGif ;
    private TextView mCurentNum,mMaxNum ,mTitleTv;
    private RecyclerView recyclerView ;
    private RecyclerView mSelectRecycle;
    private PickAdapter mAdapter;
    private PickSelectAdapter selectAdapter;
    /**
     * Cache of loaded media keyed by mode constant; each value is the list shown for that tab.
     * MODE_ALL is replaced before every load, so it holds the rows of the latest load, and
     * MODE_IMAGE_AND_GIF is never used as a key, so that mode reloads whenever handleMenu runs for
     * it.
     */
    private HashMap<Integer,ArrayList<LocalAlbum> > mAbumList = new HashMap<>();
    private int mCurrentMode;
    /**
     * True from task start until onPostExecute; while it is set, handleMenu only updates the tab
     * highlights and never reads mAbumList, which the background thread is filling.
     */
    private boolean mLoading;
    private int mPickMode;
    private int mMaxSize , mMaxVideoSize ;
    private ImageView clone;
    /**
     * Y target of the fly-in animation, measured once on first use; 0 means not yet measured.
     */
    private float locationY ;
    /**
     * STATE_MOVING while a fly-in runs; taps that would add an item are ignored until the animator
     * ends or is cancelled and sets it back to STATE_IDLE.
     */
    public int ANIM_STATE = STATE_IDLE;
    /**
     * Reference screen width for getAdaptedSize: a size given for a 752-px-wide screen is scaled
     * in proportion to the real width.
     */
    private static final int  TARGET_SCREENWIDTH  = 752;


    /**
     * Mode codes serve both as tab selectors and as mAbumList keys; MODE_IMAGE_AND_GIF is only a
     * pick mode and has no tab of its own.
     */
    public static final int MODE_ALL=3001;
    public static final int MODE_VIDEO=3002;
    public static final int MODE_IMAGE=3003;
    public static final int MODE_GIF=3004;
    public static final int STATE_IDLE=3005;
    public static final int STATE_MOVING=3006;
    public static final int MODE_IMAGE_AND_GIF=3008;

    /**
     * Intent keys. The edit flag and category id are only echoed back in the single-pick result,
     * and EXTRA_TYPE is only written into that result, never read here.
     */
    public static final String EXTRA_IS_EDIT_ELEMENT="extra_is_edit_menu_element";
    public static final String EXTRA_TYPE = "extra_type" ;
    public static final String EXTRA_PICK_TYPE = "extra_pick_type";
    public static final String EXTRA_MAX_SIZE = "extra_max_size" ;
    public static final String EXTRA_MAX_VIDEO_SIZE = "extra_max_video_size" ;
    public static final String EXTRA_IS_EDIT_ELEMENT_CATEGORY_ID = "extra_is_edit_menu_element_category_id";

    public boolean isEditMenu = false;
    public int mCategoryId = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pa_activity_pick_album);
        // Both limits default to 1 when absent. An mMaxSize of 1 means single-pick: a tap returns
        // at once and the bottom bar stays hidden.
        mMaxSize = getIntent().getIntExtra(EXTRA_MAX_SIZE, 1);
        mPickMode = getIntent().getIntExtra(EXTRA_PICK_TYPE,MODE_ALL);
        isEditMenu = getIntent().getBooleanExtra(EXTRA_IS_EDIT_ELEMENT,false);
        mCategoryId = getIntent().getIntExtra(EXTRA_IS_EDIT_ELEMENT_CATEGORY_ID, 1);
        mMaxVideoSize = getIntent().getIntExtra(EXTRA_MAX_VIDEO_SIZE, 1);
        inintView();
        LinearLayout menuView = (LinearLayout) findViewById(R.id.view_menu);
        // The tab row shows only for MODE_ALL and MODE_IMAGE_AND_GIF. The latter hides the video
        // tab, and both get a height of 90 design pixels scaled to the screen.
        if(mPickMode != MODE_ALL){
            menuView.setVisibility(View.GONE);
            if(mPickMode==MODE_VIDEO){
                mTitleTv.setText(getString(R.string.pa_title_video));
            }
            if(mPickMode==MODE_IMAGE){
                mTitleTv.setText(getString(R.string.pa_title_photo));
            }
            if(mPickMode == MODE_IMAGE_AND_GIF){
                mTitleTv.setText(getString(R.string.pa_title_camera_album));
                menuView.setVisibility(View.VISIBLE);
                mTvVideo.setVisibility(View.GONE);
                findViewById(R.id.view_video).setVisibility(View.GONE);
                ViewGroup.LayoutParams lp = menuView.getLayoutParams();
                lp.height = getAdaptedSize(this , 90) ;
                menuView.setLayoutParams(lp);
            }
        }else{
            ViewGroup.LayoutParams lp = menuView.getLayoutParams();
            lp.height = getAdaptedSize(this , 90) ;
            menuView.setLayoutParams(lp);
       }
        // Starts the first load for the requested mode; for MODE_IMAGE_AND_GIF it also highlights
        // the all tab.
        handleMenu(mPickMode);
    }



    /**
     * Multiplies before dividing so integer division loses little: on a 1080-px-wide screen, 1080
     * * 90 / 752 = 97200 / 752 = 129 px.
     */
    private int getAdaptedSize(Context mcontext , int size){
        return SystemTool.getScreenWidth(mcontext)* size/TARGET_SCREENWIDTH ;
    }



    /**
     * Binds the views and sets up both lists and their click handling; it must run before
     * handleMenu, which uses the tab views and mAdapter.
     */
    private void inintView() {
        mTvAll = (TextView) findViewById(R.id.tv_all);
        mTvVideo = (TextView) findViewById(R.id.tv_video);
        mTvImage = (TextView) findViewById(R.id.tv_image);
        mTvGif = (TextView) findViewById(R.id.tv_gif);
        mCurentNum = (TextView) findViewById(R.id.tv_num);
        mMaxNum = (TextView) findViewById(R.id.tv_max_num);
        clone = (ImageView) findViewById(R.id.iv_clone);
        mTitleTv = (TextView) findViewById(R.id.tv_title);
        findViewById(R.id.tv_done).setOnClickListener(this);
        findViewById(R.id.tv_left).setOnClickListener(this);
        findViewById(R.id.iv_right).setOnClickListener(this);
        findViewById(R.id.view_bottom).setOnClickListener(this);
        findViewById(R.id.view_bottom).setVisibility(mMaxSize == 1 ?View.GONE : View.VISIBLE);
        mTvAll.setOnClickListener(this);
        mTvVideo.setOnClickListener(this);
        mTvImage.setOnClickListener(this);
        mTvGif.setOnClickListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.grid_album);
        mSelectRecycle = (RecyclerView) findViewById(R.id.recycle_select);
        mMaxNum.setText(String.format(getString(R.string.pa_max_photo), mMaxSize));

        mAdapter = new PickAdapter(this);
        mAdapter.setisMulti(mMaxSize > 1);
        recyclerView.setLayoutManager(new GridLayoutManager(this,4));
        recyclerView.setAdapter(mAdapter);
        // This listener reads selectAdapter, which is only assigned further down in this method;
        // it is set long before any tap can reach here.
        mAdapter.setOnItemClickListener(new PickAdapter.OnPickItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
               LocalAlbum album = mAdapter.getItem(position);
               // The video cap is checked before the single/multi branch, so it applies in
               // single-pick mode too. With mMaxVideoSize 1 and one .mp4 already selected, tapping
               // another .mp4 only shows a toast.
               if(selectAdapter.getVideoSize() == mMaxVideoSize && album.path.endsWith(".mp4")){
                   String format = String.format(getString(R.string.pa_select_res_video), mMaxVideoSize);
                   Toast.makeText(PickAlbumActivity.this , format ,Toast.LENGTH_SHORT).show();
                   return;
               }
              if(mMaxSize != 1){
                 // At the cap nothing is added: with mMaxSize 9 and nine items selected, the tenth
                 // tap shows the limit toast.
                 if(selectAdapter.getItemCount() == mMaxSize){
                     String format = String.format(getString(R.string.pa_select_res_photo), mMaxSize);
                     Toast.makeText(PickAlbumActivity.this , format ,Toast.LENGTH_SHORT).show();
                 }else {
                     // A tap during a running fly-in is dropped completely, so the item is not
                     // added either; this keeps the single clone view from being reused
                     // mid-flight.
                     if(ANIM_STATE == STATE_MOVING) return;
                     // Records the tapped cell's window position as the animation start and copies
                     // its drawing cache into the clone, so the clone looks like the cell.
                     int[] loaction = new int[2];
                     view.getLocationInWindow(loaction);
                     view.buildDrawingCache();
                     clone.setImageBitmap(view.getDrawingCache());
                     // The target x is read before setData adds the album, so it reflects the
                     // strip as it was before this item.
                     animToPath(loaction , selectAdapter.getCurrentLocationX());
                     selectAdapter.setData(album);
                     mSelectRecycle.smoothScrollToPosition(selectAdapter.getItemCount());
                     selectAdapter.notifyVisible();
                     mCurentNum.setText(String.valueOf(selectAdapter.getItemCount()));
                 }
                }else{
                   // Single-pick result: a one-element path list plus the item's type and the edit
                   // values that were passed in. The caller reads the same "path" key as in
                   // multi-pick.
                   Intent intent = new Intent();
                   ArrayList<String> arr = new ArrayList<String>() ;
                   arr.add(album.path) ;
                   intent.putStringArrayListExtra("path" , arr);
                   intent.putExtra(EXTRA_TYPE,album.type);
                   intent.putExtra(EXTRA_IS_EDIT_ELEMENT,isEditMenu);
                   intent.putExtra(EXTRA_IS_EDIT_ELEMENT_CATEGORY_ID, mCategoryId);
                   setResult(RESULT_OK , intent);
                   finish();
               }

            }
        });
        selectAdapter = new PickSelectAdapter(this);
        mSelectRecycle.setLayoutManager(new CenterLayoutManager(this,CenterLayoutManager.HORIZONTAL,false));
        mSelectRecycle.setAdapter(selectAdapter);
        selectAdapter.setOnItemClickListener(new PickSelectAdapter.OnPickSelectItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Re-reads the selection count after the strip has handled the tap on one of its
                // items.
                mCurentNum.setText(String.valueOf(selectAdapter.getItemCount()));

            }
        });

        // 拖动时暂停加载图片，停止后恢复
       recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    Fresco.getImagePipeline().resume();
                }
                // SETTLING after a fling changes nothing, so the pipeline stays paused until the
                // list comes to rest.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    Fresco.getImagePipeline().pause();

                }
            }
        });
    }

    /**
     * Turns MediaStore rows into LocalAlbum entries and appends each one to its type list and to
     * MODE_ALL. The MODE_ALL list and the list for every bucket a row can reach must already be in
     * mAbumList; SearchPhotoTask prepares them. mode only chooses which thumbnail table
     * getThumbnail reads.
     */
    private void getDataSource(Cursor mCursor,int mode){
        HashMap<Integer, AlbumThumb> mapthumbs = getThumbnail(mode);
        // A null cursor yields no entries; the cursor is left open for the caller to close.
        while (mCursor != null && mCursor.moveToNext()) {
            LocalAlbum localAlbum = null;
            String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
            int size = mCursor.getInt(mCursor.getColumnIndex(MediaStore.Images.Media.SIZE));
            // Drops rows with no path, a file that no longer exists on disk, or a size of 0 or
            // less.
            if (TextUtils.isEmpty(path) || !new File(path).exists() || size <= 0) {
                continue;
            }
            // Only paths ending in .mp4 take the video branch; everything else is treated as an
            // image and must decode to a positive width and height.
            if (!path.endsWith(".mp4")) {
                int[] qdSize = decordBitmapSize(path);
                if (qdSize[0] <= 0 || qdSize[1] <= 0) {
                    continue;
                }
                localAlbum = new LocalAlbum();
                localAlbum.path = path;
                localAlbum.timeStamp = mCursor.getLong(mCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED));
                int imageId = mCursor.getInt(mCursor.getColumnIndex(MediaStore.Images.Media._ID));
                CommonLogger.d("WLTest", "imageId:" + imageId);
                // Thumbnails are looked up by MediaStore _ID; with no match, thumbPath becomes ""
                // rather than null.
                localAlbum.thumbPath = mapthumbs.get(imageId) == null ? "" : mapthumbs.get(imageId).thumbPath;
                // GIFs are told apart from other images by the .gif suffix and get type 1001;
                // other images get 1000, and videos get 1002.
                if (path.endsWith(".gif")) {
                    localAlbum.type = 1001;
                    mAbumList.get(MODE_GIF).add(localAlbum);
                } else {
                    localAlbum.type = 1000;
                    mAbumList.get(MODE_IMAGE).add(localAlbum);

                }
            } else {
                localAlbum = new LocalAlbum();
                localAlbum.path = path;
                localAlbum.timeStamp = mCursor.getLong(mCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_MODIFIED));
                localAlbum.duration = mCursor.getLong(mCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                localAlbum.type = 1002;
                int imageId = mCursor.getInt(mCursor.getColumnIndex(MediaStore.Video.Media._ID));
                CommonLogger.d("WLTest", "imageId:" + imageId);
                localAlbum.thumbPath = mapthumbs.get(imageId) == null ? "" : mapthumbs.get(imageId).thumbPath;
                if (localAlbum == null) {
                    continue;
                } else {
                    mAbumList.get(MODE_VIDEO).add(localAlbum);
                }

            }
            // Every kept row also lands in MODE_ALL, in cursor order.
            mAbumList.get(MODE_ALL).add(localAlbum);
        }
    }


    /**
     * With inJustDecodeBounds only the header is read and no bitmap is allocated; decodeFile
     * returns null and the size is written into opts. If the file cannot be decoded, outWidth and
     * outHeight stay at -1, which getDataSource treats as unusable.
     */
    public int[] decordBitmapSize(String path) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        return new int[]{opts.outWidth, opts.outHeight};
    }



    /**
     * Builds a map from media id to thumbnail path, reading the video or image thumbnail table
     * depending on mode. Any exception returns the entries collected so far, and finally closes
     * the cursor in every case.
     */
    private HashMap<Integer, AlbumThumb> getThumbnail(int mode) {
        HashMap<Integer, AlbumThumb> thumbs = new HashMap<Integer, AlbumThumb>();
        Cursor cursor = null;
        try {
            String[] thumbnailColumns = mode == MODE_VIDEO ? new String[]{MediaStore.Video.Thumbnails.VIDEO_ID, MediaStore.Video.Thumbnails.DATA} :new String[]{MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Media.DATA};
            ContentResolver mContentResolver = getContentResolver();
            Uri uri = mode == MODE_VIDEO ? MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI :MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI;
            cursor = mContentResolver.query(uri, thumbnailColumns, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                int image_idColumn = cursor.getColumnIndexOrThrow(mode == MODE_VIDEO ? MediaStore.Video.Thumbnails.VIDEO_ID : MediaStore.Images.Thumbnails.IMAGE_ID);
                // The image projection names Images.Media.DATA and this lookup uses
                // Images.Thumbnails.DATA; both are the "_data" column, so the index resolves for
                // either table.
                int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Thumbnails.DATA);
                // The do-while runs its body once even when moveToFirst found no rows; the read
                // then throws on the empty cursor, and the catch returns the still-empty map. When
                // an id repeats, the last row's path wins.
                do {
                    AlbumThumb thumb = new AlbumThumb();
                    if (cursor.getColumnCount() > 0) {
                        thumb.imageid = cursor.getInt(image_idColumn);
                        thumb.thumbPath = cursor.getString(dataColumn);
                        thumbs.put(thumb.imageid , thumb);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            return  thumbs ;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return thumbs;
    }


    @Override
    public void onClick(View v) {
        // iv_right closes without setting a result. tv_done returns only when at least one item is
        // selected, and its result carries only the "path" list, without the type or edit extras
        // of the single-pick result.
        switch (v.getId()){
            case R.id.iv_right:
                finish();
                break;
            case R.id.tv_left:
                Toast.makeText(this,R.string.pa_pickalbum_unkown, Toast.LENGTH_SHORT).show();
                 break;
            case R.id.tv_all:
                handleMenu(MODE_ALL);
                break;
            case R.id.tv_video:
                handleMenu(MODE_VIDEO);
                break;
            case R.id.tv_image:
                handleMenu(MODE_IMAGE);
                break;
            case R.id.tv_gif:
                handleMenu(MODE_GIF);
                break;
            case R.id.tv_done:
                if(selectAdapter.getItemCount() > 0){
                    Intent intent = new Intent();
                    intent.putStringArrayListExtra("path" , selectAdapter.getData());
                    setResult(RESULT_OK , intent);
                    finish();
                }
                break;
        }
    }


    /**
     * Updates the tab highlights and mCurrentMode first, so a call made during loading still
     * changes what onPostExecute will show.
     */
    private void handleMenu(int mode){
        mCurrentMode = mode ;
        mTvAll.setSelected(mode == MODE_ALL || mode == MODE_IMAGE_AND_GIF );
        mTvVideo.setSelected(mode == MODE_VIDEO);
        mTvImage.setSelected(mode == MODE_IMAGE);
        mTvGif.setSelected(mode == MODE_GIF);
        // While a load runs, onPostExecute shows whichever mode is current when it finishes.
        if(mLoading) return;
        // Example: after the first MODE_ALL load the map holds all four tab lists, so tapping
        // video shows its cached list without a new query.
        if(mAbumList.containsKey(mCurrentMode)){
            mAdapter.setData(mAbumList.get(mode));
        }else{
            // MODE_ALL is reset before each load because getDataSource appends every kept row to
            // it.
            mAbumList.put(MODE_ALL , new ArrayList<LocalAlbum>());
            SearchPhotoTask task = new SearchPhotoTask();
            mLoading = true;
            task.execute(mCurrentMode);
        }

    }

    /**
     * Runs the MediaStore queries on a background thread and fills mAbumList; onPostExecute runs
     * on the main thread and pushes the result into mAdapter.
     */
    private class SearchPhotoTask extends AsyncTask<Integer, Integer, String> {
        @Override
        protected String doInBackground(Integer... params) {
            int mode = params[0];
            ContentResolver mContentResolver = getContentResolver();

            // Empties or creates the list for the requested mode before querying, so a reload does
            // not append to old entries.
            if(mode == MODE_IMAGE_AND_GIF){
                if(mAbumList.containsKey(MODE_GIF)){
                    mAbumList.get(MODE_GIF).clear();
                }
                if(mAbumList.containsKey(MODE_IMAGE)){
                    mAbumList.get(MODE_IMAGE).clear();
                }
            }else if(mAbumList.containsKey(mode)){
                mAbumList.get(mode).clear();
            }else{
                mAbumList.put(mode , new ArrayList<LocalAlbum>());
            }

            Cursor mCursor = null;
            try {
                // Each branch queries MediaStore newest first by DATE_TAKEN; the image queries
                // filter by MIME type, and the video queries take every video row.
                if (mode == MODE_IMAGE_AND_GIF) {
                    mAbumList.put(MODE_GIF, new ArrayList<LocalAlbum>());
                    mAbumList.put(MODE_IMAGE, new ArrayList<LocalAlbum>());
                    mCursor = mContentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?",
                            new String[]{"image/jpeg", "image/png", "image/jpg", "image/gif"}, MediaStore.Images.Media.DATE_TAKEN + " desc");
                    getDataSource(mCursor, mode);
                }
               else if (mode == MODE_IMAGE) {
                    mCursor = mContentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?", new String[]{"image/jpeg", "image/png", "image/jpg"}, MediaStore.Images.Media.DATE_TAKEN + " desc");
                    getDataSource(mCursor, mode);
                } else if (mode == MODE_VIDEO) {
                    mCursor = mContentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Video.Media.DATE_TAKEN + " desc");
                    getDataSource(mCursor, mode);
                } else if (mode == MODE_GIF) {
                    mCursor = mContentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Images.Media.MIME_TYPE + "=?", new String[]{"image/gif"}, MediaStore.Images.Media.DATE_TAKEN + " desc");
                    getDataSource(mCursor, mode);
                } else {
                    // MODE_ALL, and any mode not matched above, queries images and videos
                    // separately and closes the image cursor before the video cursor replaces it.
                    // The mode passed to getDataSource picks the matching thumbnail table.
                    mAbumList.put(MODE_GIF , new ArrayList<LocalAlbum>());
                    mAbumList.put(MODE_VIDEO , new ArrayList<LocalAlbum>());
                    mAbumList.put(MODE_IMAGE , new ArrayList<LocalAlbum>());
                    mCursor = mContentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?", new String[]{"image/jpeg", "image/png", "image/jpg", "image/gif"}, MediaStore.Images.Media.DATE_TAKEN + " desc");
                    getDataSource(mCursor, MODE_IMAGE);
                    if (mCursor != null) mCursor.close();
                    mCursor = mContentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Video.Media.DATE_TAKEN + " desc");
                    getDataSource(mCursor, MODE_VIDEO);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The merged list is sorted by LocalAlbum's own ordering; for MODE_ALL this reorders
            // the two blocks produced by the separate image and video queries.
            if (mode == MODE_ALL || mode == MODE_IMAGE_AND_GIF) {
                Collections.sort(mAbumList.get(MODE_ALL));
            }
           // Closes the last cursor opened, including after an exception.
           if(mCursor != null){
               mCursor.close();
           }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // Clears the flag first so later tab taps reach the cache again. MODE_IMAGE_AND_GIF
            // shows the MODE_ALL list, which holds this load's images and GIFs together.
            mLoading = false;
            if (mAdapter != null) {
                if(mCurrentMode == MODE_IMAGE_AND_GIF){
                    mAdapter.setData(mAbumList.get(MODE_ALL));
                }else{
                    mAdapter.setData(mAbumList.get(mCurrentMode));
                }
            }
            super.onPostExecute(s);
        }
    }



    /**
     * Flies the clone from the tapped cell's window position to x and locationY, shrinking it to
     * 70% over 250 ms, and keeps ANIM_STATE at moving until the animator ends or is cancelled.
     */
    public void animToPath(int[] location , int x) {
        clone.setVisibility(View.VISIBLE);
        ANIM_STATE = STATE_MOVING;
        // Measured lazily as 10 dp above the counter's window y: a counter at y 1800 with 10 dp =
        // 30 px gives 1770.
        if(locationY == 0){
            int s[] = new int[2];
            mCurentNum.getLocationInWindow(s);
            locationY = s[1] -SystemTool.dip2px(this,10);
        }

        CommonLogger.d("itemview ===x:" +location[0]+"====y:"+location[1]+"======locationY:"+ locationY);
        PropertyValuesHolder translateXHolder = PropertyValuesHolder.ofFloat("translationX", location[0] , x);
        PropertyValuesHolder translateYHolder = PropertyValuesHolder.ofFloat("translationY", location[1] , locationY);
        PropertyValuesHolder scaleXHolder = PropertyValuesHolder.ofFloat("scaleX", 1f ,0.7f);
        PropertyValuesHolder scaleYHolder = PropertyValuesHolder.ofFloat("scaleY", 1f ,0.7f );
        ObjectAnimator anim=ObjectAnimator.ofPropertyValuesHolder(clone,translateXHolder,translateYHolder,scaleXHolder,scaleYHolder);
        anim.setDuration(250);
         anim.start();
      // Only end and cancel matter here; both return ANIM_STATE to STATE_IDLE and hide the clone
      // so the next tap can animate.
      anim .addListener(new Animator.AnimatorListener() {
          @Override
          public void onAnimationStart(Animator animation) {

          }

          @Override
          public void onAnimationEnd(Animator animation) {
             ANIM_STATE = STATE_IDLE;
              clone.setVisibility(View.GONE);
          }

          @Override
          public void onAnimationCancel(Animator animation) {
              ANIM_STATE = STATE_IDLE;
              clone.setVisibility(View.GONE);
          }

          @Override
          public void onAnimationRepeat(Animator animation) {

          }
      });
    }

}
