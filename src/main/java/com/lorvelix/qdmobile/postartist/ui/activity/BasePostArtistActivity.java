/*
 * Gives each screen one CompositeSubscription to which subclasses add their Rx work, released in
 * onDestroy before the activity is torn down. It also gives each screen a TintManager, created in
 * onCreate. initPresenter is an empty default that subclasses may override.
 */
package com.lorvelix.qdmobile.postartist.ui.activity;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.lorvelix.qdmobile.postartist.presenter.IBasePresenter;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * Base of every screen: keeps the Rx subscriptions of the screen and releases them when it is
 * destroyed, and tints the status bar.
 */
public abstract class BasePostArtistActivity extends AppCompatActivity implements IBasePresenter {

    private final CompositeSubscription mSubscriptions = new CompositeSubscription();
    private TintManager mTintManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // TintManager exists only from onCreate on, so getTintManager returns null before
        // super.onCreate has run.
        mTintManager = new TintManager(this);
    }

    @Override
    public void initPresenter() {
    }

    public void addSubscription(Subscription subscription) {
        mSubscriptions.add(subscription);
    }

    public TintManager getTintManager() {
        return mTintManager;
    }

    @Override
    protected void onDestroy() {
        // Unsubscribing the composite ends every added subscription, so no callback reaches the
        // destroyed screen. An unsubscribed CompositeSubscription also unsubscribes anything added
        // to it later.
        mSubscriptions.unsubscribe();
        super.onDestroy();
    }

    /**
     * Colours the status bar and tells its height.
     */
    public static class TintManager {
        private final Activity mActivity;

        TintManager(Activity activity) {
            mActivity = activity;
        }

        public void setStatusBarTintColor(int color) {
            // setStatusBarColor exists only from Lollipop, so on older devices the call does
            // nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mActivity.getWindow().setStatusBarColor(color);
            }
        }

        public int getRelStatusBarHeight() {
            // Looks up the platform's status_bar_height dimen by name; getIdentifier gives 0 when
            // it is absent, and the height is then reported as 0.
            int resId = mActivity.getResources().getIdentifier("status_bar_height", "dimen", "android");
            return resId > 0 ? mActivity.getResources().getDimensionPixelSize(resId) : 0;
        }
    }
}
