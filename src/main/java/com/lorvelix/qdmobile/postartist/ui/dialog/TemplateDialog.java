/*
 * Previews a template, showing its cover image at the template's screen ratio along with its name,
 * and lets the user start using it. screenRatio() selects the aspect from SIZE_VALUE, and
 * initPictureSise turns it into the preview size and top margin. These feed the layout, the Fresco
 * request and the cover aspect. The next-step button closes the dialog, then goes straight to
 * EditArtistActivity when the template asks for no text, pictures or videos, or otherwise opens an
 * EditDialog for the same TempletDetail. Activities and the EditDialog are started only when the
 * context is an Activity.
 */
package com.lorvelix.qdmobile.postartist.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.common.RotationOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.lorvelix.qdmobile.commonlibrary.utils.SystemTool;
import com.lorvelix.qdmobile.postartist.R;
import com.lorvelix.qdmobile.postartist.model.TempletDetail;
import com.lorvelix.qdmobile.postartist.model.TempletTransit;
import com.lorvelix.qdmobile.postartist.ui.activity.EditArtistActivity;
import com.lorvelix.qdmobile.postartist.ui.tool.ImageEngine;
import com.umeng.analytics.MobclickAgent;

public class TemplateDialog extends Dialog implements View.OnClickListener{

    private LinearLayout mode_1_1;
    public static final int TARGET_SCREENWIDTH = 752;
    Context mcontext;
    private TextView name;
    private TempletDetail mdetail ;
    private LinearLayout mRootView;
    private Button  nextStep;
    private int mSizeCapture;
    private int marginTop;
    private SimpleDraweeView cover1;
    private float mRatio;
    /**
     * Width-to-height ratios indexed by screenRatio() - 1, so screenRatio() must be 1 to 5: 1 is
     * 16/9, 2 is 4/3, 3 is square, 4 is 9/16 and 5 is 3/4.
     */
    private float[] SIZE_VALUE = {16 / 9.0f, 4 / 3.0f, 1.0f, 9/16.0f, 3 / 4.0f};
    private EditDialog dialog2;

    public TemplateDialog(Context context, TempletDetail detail) {
        super(context, R.style.pa_BaseDialog_new);
        setContentView(R.layout.pa_activity_model_select);
        mcontext = context;
        mdetail = detail;
        mode_1_1 = (LinearLayout) findViewById(R.id.select_model_1_1);
        cover1 = (SimpleDraweeView) findViewById(R.id.iv_cover_1);
        initRootView();
        initPictureSise();
        // Posted so the layout params are applied once the view is attached. Width is mSizeCapture
        // and height is mSizeCapture divided by the ratio: on a 1080-pixel screen with ratio 1
        // that is 654 wide, 654/(16/9) = 367 high, with a top margin of 315.
        cover1.post(new Runnable() {
            @Override
            public void run() {
                float	realRatio = SIZE_VALUE[mdetail.screenRatio() - 1];
                int wid = mSizeCapture;
                int hei = (int) (mSizeCapture * 1.0f / realRatio);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(wid, hei);
                lp.gravity = Gravity.CENTER_HORIZONTAL;
                lp.topMargin = marginTop;
                mode_1_1.setLayoutParams(lp);
            }
        });
        // mRatio is read by adaptData and bind when show() runs, so it must be set before then.
        mRatio = SIZE_VALUE[detail.screenRatio() - 1];
        initView();
    }

    private void initRootView(){
        mRootView = (LinearLayout) findViewById(R.id.ll_view);
        ViewGroup.LayoutParams lp = mRootView.getLayoutParams();
        lp.width = getAdaptedSize(506);
        lp.height = getAdaptedSize(816);
        mRootView.setLayoutParams(lp);
    }

    private void setWindowBackgroundDark() {
        WindowManager.LayoutParams mlp = getWindow().getAttributes();
        mlp.alpha = 1.0f;
        mlp.dimAmount = 0.9f;
        mlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        mlp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(mlp);
        setCanceledOnTouchOutside(false);
    }

    /**
     * Ratios 4 and 5, which are taller than wide, get a smaller width and margin than the others.
     * Any value outside 1 to 5 leaves both fields at 0.
     */
    private void initPictureSise() {
        int ratio = mdetail.screenRatio();

        if (ratio == 1) {
            mSizeCapture = getAdaptedSize(456);
            marginTop = getAdaptedSize(220);
        } else if (ratio == 2) {
            mSizeCapture = getAdaptedSize(456);
            marginTop = getAdaptedSize(178);
        } else if (ratio == 3) {
            mSizeCapture = getAdaptedSize(456);
            marginTop = getAdaptedSize(120);
        } else if (ratio == 4 || ratio == 5) {
            mSizeCapture = getAdaptedSize(330);
            marginTop = getAdaptedSize(30);
        }
    }


    private int getAdaptedSize(int i) {
        return  SystemTool.getScreenWidth(mcontext) * i / TARGET_SCREENWIDTH;
    }

    private void initView() {
        name = (TextView) findViewById(R.id.tv_model_name);
        nextStep = (Button) findViewById(R.id.btn_next_step);
        nextStep.setOnClickListener(this);
        ImageView close = (ImageView) findViewById(R.id.iv_close);
        close.setOnClickListener(this);
    }


    private void adaptData(SimpleDraweeView cover) {
        // Asks ImageEngine for a square crop mSizeCapture on each side; the drawee is then given
        // the template ratio by setAspectRatio.
        final String thumurl = ImageEngine.getThumUrlByCrop(mdetail.thumbnail, mSizeCapture, mSizeCapture, 60);
        final Uri uri = Uri.parse(thumurl);
        bind(cover, uri);
        cover.setAspectRatio(mRatio);
    }

    private void bind(SimpleDraweeView view, Uri uri) {
        // Decodes at the preview size, mSizeCapture by mSizeCapture/mRatio, with EXIF rotation
        // applied and progressive rendering off.
        ImageRequest request = ImageRequestBuilder
                .newBuilderWithSource(uri)
                .setRotationOptions(RotationOptions.autoRotate())
                .setLocalThumbnailPreviewsEnabled(true)
                .setResizeOptions(new ResizeOptions(mSizeCapture, (int) (mSizeCapture * 1.0f / mRatio )))
                .setProgressiveRenderingEnabled(false)
                .build();

        // Passing the view's old controller lets Fresco reuse it, and animated images start
        // playing on their own.
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(view.getController())
                .setControllerListener(new BaseControllerListener<ImageInfo>())
                .setAutoPlayAnimations(true)
                .build();
        view.setController(controller);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next_step:
                MobclickAgent.onEvent(mcontext, "event_route_usetemplate");
                dismiss();
                // The dialog is dismissed first. preHandleView then either launches the editor
                // itself and returns true, or returns false and an EditDialog built on the host
                // Activity takes over.
                if (!preHandleView(mdetail)) {
                    Activity activity = null;
                    if (mcontext instanceof Activity) {
                        activity = (Activity) mcontext;
                    }
                    if (activity != null) {
                        dialog2 = new EditDialog(activity, mdetail);
                        dialog2.show();
                    }
                }
                break;

            case R.id.iv_close:
                dismiss();
                break;
        }
    }


    private boolean preHandleView(TempletDetail mdetail) {
        // All three counts at zero means there is nothing to input, so the editor opens directly.
        if (mdetail.word_num == 0 && mdetail.picture_num == 0 && mdetail.video_num == 0) {
            // 无需输入内容，直接进入编辑
            doNext();
            return true;
        }
        return false;
    }

    public void doNext() {
        TempletTransit templetTransit = new TempletTransit();
        templetTransit.screen_ratio = mdetail.screenRatio();
        templetTransit.temp_id = mdetail.temp_id;
        templetTransit.id = mdetail.id;
        templetTransit.name = mdetail.name;
        // Nothing was entered, so content is empty and res_arr is left unset. Unlike
        // EditDialog.doNext, the editor starts without a request code.
        templetTransit.content = "";
        Intent intent1 = new Intent(mcontext, EditArtistActivity.class);
        intent1.putExtra("data", templetTransit);
        startActivity(intent1);
    }

    private void startActivity(Intent intent) {
        Activity activity = null;
        if (mcontext instanceof Activity) {
            activity = (Activity) mcontext;
        }
        if (activity != null) activity.startActivity(intent);
    }


    @Override
    public void show() {
        // Cover loading and the name are applied on every show rather than in the constructor.
        super.show();
        adaptData(cover1);
        name.setText(mdetail.name);
    }

}
