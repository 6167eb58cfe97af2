/*
 * Base for an overlay panel that is inflated lazily into a parent ViewGroup and shown or dismissed
 * on demand. init must come first to supply the context and parent. The first show() builds the
 * view through the subclass's onCreateView and initViews, adds it to the parent as invisible, then
 * posts a second show(). That second call brings the view to front and runs onShow. Calls that
 * arrive before the view exists, such as setViewEnable, are queued and replayed during creation.
 * While the panel is showing, a click on the parent dismisses it if dismiss-on-outside is enabled.
 */
package com.lorvelix.qdmobile.postartist.ui.controller;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public abstract class AbsDynamicViewController implements View.OnClickListener {
    protected View mView;
    private ViewGroup mParentView;
    protected Context mContext;
    private ArrayList<Runnable> mInitRunnables = new ArrayList<Runnable>(1);
    protected boolean isShowing;
    protected DynamicViewListener listener;
    private boolean dismissOutside = true;

    /**
     * The listener is applied right away only if init already set a parent. The stored flag is
     * applied again on every show.
     */
    public void setDismissOnTouchOutside(boolean enabled) {
        if (!enabled) {
            if (mParentView != null) {
                mParentView.setOnClickListener(null);
                mParentView.setClickable(false);
            }
        } else {
            if (mParentView != null)
                mParentView.setOnClickListener(mDismissListener);
        }
        dismissOutside = enabled;
    }

    private View.OnClickListener mDismissListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    public void init(Context context, ViewGroup parentView) {
        mContext = context;
        mParentView = parentView;

    }

    protected abstract View onCreateView(LayoutInflater inflater, ViewGroup parentView);

    protected abstract void initViews();

    public View findViewById(int id) {
        return mView == null ? null : mView.findViewById(id);
    }

    /**
     * With a view, the change is posted so it runs on the UI thread after pending work. Without
     * one, the call is queued, and when it replays during createView it takes the posting path.
     */
    public void setViewEnable(final int resId, final boolean enabled) {
        if (mView != null) {
            mView.post(new Runnable() {

                @Override
                public void run() {
                    mView.findViewById(resId).setEnabled(enabled);
                }
            });
        } else {
            mInitRunnables.add(new Runnable() {

                @Override
                public void run() {
                    setViewEnable(resId, enabled);
                }
            });
        }
    }

    public final void show() {
        if (!isShowing) {
            // isShowing stays false until the posted second show runs, so a repeat call in between
            // goes straight to the showing branch, and the posted call then does nothing.
            if (mView == null) {
                createView();
                mView.post(new Runnable() {
                    @Override
                    public void run() {
                        show();
                    }
                });
            } else {
                mView.bringToFront();
                setDismissOnTouchOutside(dismissOutside);
                onShow();
                if (listener != null) {
                    listener.onShow(this);
                }
                isShowing = true;
            }
        }
    }

    private void createView() {
        mView = onCreateView(LayoutInflater.from(mContext), mParentView);
        initViews();
        // The queued runnables run after initViews, so the ids they look up already exist.
        for (int i = 0; i < mInitRunnables.size(); i++) {
            mInitRunnables.get(i).run();
        }
        mInitRunnables.clear();
        // The view is added only if onCreateView did not attach it. It starts INVISIBLE, leaving
        // the subclass's onShow to make it appear.
        if (mView.getParent() == null) {
            mParentView.addView(mView);
            mView.requestLayout();
            mView.setVisibility(View.INVISIBLE);
        }
    }

    public final void toggle() {
        if (isShowing) {
            dismiss();
        } else {
            show();
        }
    }

    /**
     * The parent's click listener is always cleared here, even with dismiss-on-outside off. The
     * view stays attached, and hiding it is left to onDismiss.
     */
    public final void dismiss() {
        if (isShowing && mView != null) {
            mParentView.setOnClickListener(null);
            mParentView.setClickable(false);
            onDismiss();
            isShowing = false;
            if (listener != null) {
                listener.onDismiss(this);
            }
        }
    }


    protected abstract void onShow();

    protected abstract void onDismiss();

    public final void setDynamicListener(DynamicViewListener dynamicListener) {
        listener = dynamicListener;
    }

    public View getView() {
        return mView;
    }

    public interface DynamicViewListener {
        void onShow(AbsDynamicViewController controller);
        void onDismiss(AbsDynamicViewController controller);
    }

    public boolean isShowing() {
        return isShowing;
    }


}
