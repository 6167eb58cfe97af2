/*
 * Presents the share screen for a published item. A title bar and a bottom panel slide into view,
 * five icons hand a share target to the inherited doShare, and the other buttons close the screen.
 * Callers start it through one of two static helpers, which put the local path, thumbnail path and
 * media type into the intent and apply the same enter transition. Every close path sets RESULT_OK,
 * but only the finish button adds is_finish=true, so a caller using startShareForResult can tell
 * finishing apart from going back or editing again.
 */
package com.lorvelix.qdmobile.postartist.ui.activity;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import com.lorvelix.qdmobile.commonlibrary.utils.SystemTool;
import com.lorvelix.qdmobile.postartist.R;
import com.lorvelix.qdmobile.postartist.model.PublishResult;
import com.lorvelix.qdmobile.postartist.ui.tool.InputManagerController;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class ShareActivity extends BaseShareActivity implements View.OnClickListener {
    /**
     * Request code used by startShareForResult for callers to match in onActivityResult.
     */
    public static final int REQUEST_CODE_CLICK_FINISH = 10;
    private View mBottomView;
    private View mTopView;
    /**
     * Slide distances in pixels, converted in initViews from 44dp for the top bar and 253dp for
     * the bottom panel.
     */
    private float mTransYTop;
    private float mTransYBottom;

    /**
     * Plain start variant: nothing is delivered back to the caller.
     */
    public static void startShare(Activity context, String path, String thumbnal, PublishResult.MEDIA_TYPE mediaType) {
        Intent intent = new Intent(context,ShareActivity.class);
        intent.putExtra("share_local_path",path);
        intent.putExtra("share_thumbnal_path",thumbnal);
        intent.putExtra("share_type",mediaType);
        context.startActivity(intent);
        context.overridePendingTransition(R.anim.pa_ani_fade_in,R.anim.pa_ani_bottom_fade_out);
    }

    /**
     * 编辑加图片传递的是本地的路径
     * @param context
     * @param path
     * @param mediaType
     */
    public static void startShareForResult(Activity context, String path, String thumbnal,PublishResult.MEDIA_TYPE mediaType) {
        Intent intent = new Intent(context, ShareActivity.class);
        intent.putExtra("share_local_path",path);
        intent.putExtra("share_thumbnal_path",thumbnal);
        intent.putExtra("share_type", mediaType);
        context.startActivityForResult(intent,REQUEST_CODE_CLICK_FINISH);
        context.overridePendingTransition(R.anim.pa_ani_fade_in,R.anim.pa_ani_bottom_fade_out);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pa_activity_share);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hides the soft keyboard every time the screen resumes.
        InputManagerController.alwaysHiddenSoftInput(this);
    }

    private void initViews() {
        mTransYTop = SystemTool.dip2px(this, 44);
        mTransYBottom = SystemTool.dip2px(this, 253);
        mTopView = findViewById(R.id.top_views);
        mBottomView = findViewById(R.id.bottom_views);
        // Starts the top bar above and the bottom panel below their resting positions, ready to
        // slide in.
        mTopView.setTranslationY(-mTransYTop);
        mBottomView.setTranslationY(mTransYBottom);
        findViewById(R.id.iv_right).setVisibility(View.GONE);
        findViewById(R.id.iv_center).setVisibility(View.GONE);
        ((TextView)findViewById(R.id.tv_center)).setText(R.string.pa_title_share);
        ((TextView)findViewById(R.id.tv_center)).setVisibility(View.VISIBLE);
        ((TextView)findViewById(R.id.tv_center)).setTextColor(0XFF000000);
        findViewById(R.id.iv_left).setOnClickListener(this);
        findViewById(R.id.iv_qzone).setOnClickListener(this);
        findViewById(R.id.iv_qq).setOnClickListener(this);
        findViewById(R.id.iv_wx).setOnClickListener(this);
        findViewById(R.id.iv_pyq).setOnClickListener(this);
        findViewById(R.id.iv_wb).setOnClickListener(this);
        findViewById(R.id.btn_finish).setOnClickListener(this);
        findViewById(R.id.tv_edit_again).setOnClickListener(this);
        // Posting waits until the view is attached and laid out before the animation starts.
        mTopView.post(new Runnable() {
            @Override
            public void run() {
                // Animates from 0 to 100 over 300 ms, and each step scales the offsets by 1 -
                // value/100; e.g. value 50 leaves the top bar at -22dp and the bottom panel at
                // 126.5dp, and both reach 0 at 100.
                ValueAnimator animator = ValueAnimator.ofInt(0, 100).setDuration(300);
                animator.setInterpolator(new AccelerateDecelerateInterpolator());
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int value = (int) animation.getAnimatedValue();
                        mTopView.setTranslationY(-mTransYTop * (1 - value / 100f));
                        mBottomView.setTranslationY(mTransYBottom * (1 - value / 100f));
                    }
                });
                animator.start();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // A back press reports RESULT_OK with no extras, the same as the back arrow and
        // edit-again.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                setResult(RESULT_OK);
                finish();
                break;
                // The share buttons don't finish the activity, so several targets can be used in
                // turn.
                case R.id.iv_qzone:
                    doShare(SHARE_MEDIA.QZONE);
                    break;
                case R.id.iv_qq:
                    doShare(SHARE_MEDIA.QQ);
                    break;
                case R.id.iv_wx:
                    doShare(SHARE_MEDIA.WEIXIN);
                    break;
                case R.id.iv_pyq:
                    doShare(SHARE_MEDIA.WEIXIN_CIRCLE);
                    break;
                case R.id.iv_wb:
                    doShare(SHARE_MEDIA.SINA);
                    break;
            case R.id.btn_finish:
                Intent intent = new Intent();
                // The only exit that sets is_finish, which lets the caller tell "done" apart from
                // returning to edit.
                intent.putExtra("is_finish",true);
                setResult(RESULT_OK,intent);
                finish();
                break;
            case R.id.tv_edit_again:
                setResult(RESULT_OK);
                finish();
                break;
        }
    }
}
