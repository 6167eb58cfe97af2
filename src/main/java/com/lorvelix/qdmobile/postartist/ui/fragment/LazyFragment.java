package com.lorvelix.qdmobile.postartist.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Fragment that builds its content only when it first becomes visible to the user (for pages of
 * a ViewPager). onCreateView hands back an empty frame; {@link #onCreateViewLazy(Bundle)} runs as
 * soon as the fragment is visible and fills it through {@link #setContentView(int)}.
 * {@link #onFragmentStartLazy()} / {@link #onFragmentStopLazy()} tell when the built page comes
 * into and goes out of sight.
 */
public class LazyFragment extends Fragment {

    protected final String TAG = getClass().getSimpleName();

    private LayoutInflater mInflater;
    private FrameLayout mLazyLayout;
    private View mContentView;
    private Bundle mSavedInstanceState;
    /**
     * True once onCreateViewLazy has run for the current view.
     */
    private boolean mIsInit = false;
    /**
     * True between onFragmentStartLazy and onFragmentStopLazy.
     */
    private boolean mIsStart = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mInflater = inflater;
        mSavedInstanceState = savedInstanceState;
        mLazyLayout = new FrameLayout(inflater.getContext());
        mLazyLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mContentView = mLazyLayout;
        // The page on screen is built at once; the others wait for setUserVisibleHint(true).
        if (getUserVisibleHint() && !mIsInit) {
            mIsInit = true;
            onCreateViewLazy(savedInstanceState);
        }
        return mLazyLayout;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Before onCreateView there is no view yet; onCreateView then checks the hint itself.
        if (isVisibleToUser && !mIsInit && getContentView() != null) {
            mIsInit = true;
            onCreateViewLazy(mSavedInstanceState);
        }
        if (mIsInit && getContentView() != null) {
            if (isVisibleToUser && !mIsStart) {
                mIsStart = true;
                onFragmentStartLazy();
            } else if (!isVisibleToUser && mIsStart) {
                mIsStart = false;
                onFragmentStopLazy();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mIsInit && !mIsStart && getUserVisibleHint()) {
            mIsStart = true;
            onFragmentStartLazy();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mIsInit && mIsStart && getUserVisibleHint()) {
            mIsStart = false;
            onFragmentStopLazy();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A page the pager detached is built again the next time it is shown.
        mIsInit = false;
        mIsStart = false;
        mContentView = null;
        mLazyLayout = null;
        mInflater = null;
    }

    /**
     * Builds the page; called once per view, when the fragment first becomes visible.
     */
    protected void onCreateViewLazy(Bundle savedInstanceState) {
    }

    /**
     * The built page has come into sight.
     */
    protected void onFragmentStartLazy() {
    }

    /**
     * The built page has gone out of sight.
     */
    protected void onFragmentStopLazy() {
    }

    protected void setContentView(int layoutResID) {
        View view = mInflater.inflate(layoutResID, mLazyLayout, false);
        mLazyLayout.removeAllViews();
        mLazyLayout.addView(view);
        mContentView = view;
    }

    public View getContentView() {
        return mContentView;
    }

    public View findViewById(int id) {
        if (mContentView != null) {
            return mContentView.findViewById(id);
        }
        return null;
    }
}
