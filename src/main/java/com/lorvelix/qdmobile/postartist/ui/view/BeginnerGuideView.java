/*
 * An overlay layout that, once inflated, gives one click listener to its guide button and to
 * itself, and only a button click fades it out over 300 ms and turns the host activity's status
 * bar tint white. Making it visible starts the frame animations of its two guide images, and
 * hiding it with GONE stops them.
 */
package com.lorvelix.qdmobile.postartist.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorvelix.qdmobile.postartist.R;
import com.lorvelix.qdmobile.postartist.ui.activity.NewStartProductActivity;
import com.lorvelix.qdmobile.postartist.utils.AnimationUtil;

public class BeginnerGuideView extends RelativeLayout {
    private ImageView mIvBtn;

    private ImageView mIv1;
    private ImageView mIv2;

    public BeginnerGuideView(@NonNull Context context) {
        super(context);
    }

    public BeginnerGuideView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BeginnerGuideView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mIv1 = (ImageView) findViewById(R.id.iv_guide1);
        mIv2 = (ImageView) findViewById(R.id.iv_guide2);
        mIvBtn = (ImageView) findViewById(R.id.guide_btn);
        mIvBtn.setOnClickListener(mOnClickListener);
        // Taps on the overlay reach the listener too, but the id check ignores them, so they are
        // taken without closing the guide.
        setOnClickListener(mOnClickListener);
    }

    private OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // The cast needs the view to be hosted by NewStartProductActivity.
            if(id == R.id.guide_btn) {
                AnimationUtil.fadeOut(BeginnerGuideView.this, 300, 0);
                ((NewStartProductActivity)(getContext())).getTintManager().setStatusBarTintColor(Color.WHITE);
            }
        }
    };

    @Override
    public void setVisibility(int visibility) {
        // Both guide images must hold AnimationDrawable drawables; INVISIBLE neither starts nor
        // stops them.
        if(visibility == View.VISIBLE) {
            ((AnimationDrawable)mIv1.getDrawable()).start();
            ((AnimationDrawable)mIv2.getDrawable()).start();
        }
        else if(visibility == GONE) {
            ((AnimationDrawable)mIv1.getDrawable()).stop();
            ((AnimationDrawable)mIv2.getDrawable()).stop();
        }
        super.setVisibility(visibility);
    }
}
