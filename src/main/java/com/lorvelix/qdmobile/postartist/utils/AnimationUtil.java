/*
 * Static helpers that animate an Android View into or out of view. Most methods load an anim
 * resource or build an alpha, scale or translate animation, then pass it to aniView. aniView
 * applies the caller's duration and start delay, optionally adds an overshoot interpolator, and
 * disables the view while it plays; when the animation ends it sets the target visibility and
 * re-enables the view. Showing methods act only on a view that is not VISIBLE, and hiding methods
 * only on one that is. shake runs whatever the visibility, and bounce builds and starts its own
 * set without aniView.
 */
package com.lorvelix.qdmobile.postartist.utils;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.lorvelix.qdmobile.postartist.R;

public class AnimationUtil {

	//从左向右滑入
	public static void leftIn(final View view, long aniTime, int startOffset) {
		// Visibility changes only when the animation ends, so the view is still not VISIBLE while
		// sliding in, and a second call during that time starts the animation again.
		if (view.getVisibility() != View.VISIBLE) {
			Animation ani = AnimationUtils.loadAnimation(view.getContext(), R.anim.pa_ani_left_in);
			// aniView sets aniTime after the resource is loaded, so it replaces the resource's
			// duration; true adds an overshoot interpolator, so the slide passes its end point and
			// settles back.
			aniView(ani, view, aniTime, startOffset, View.VISIBLE, true);
		}
	}

	//向左滑出
	public static void leftOut(final View view, long aniTime, int startOffset) {
		if (view.getVisibility() == View.VISIBLE) {
			Animation ani = AnimationUtils.loadAnimation(view.getContext(), R.anim.pa_ani_left_out);
			aniView(ani, view, aniTime, startOffset, View.GONE, true);

		}
	}

	//从右向左滑入
	public static void rightIn(final View view, long aniTime, int startOffset) {
		if (view.getVisibility() != View.VISIBLE) {
			Animation ani = AnimationUtils.loadAnimation(view.getContext(), R.anim.pa_ani_right_in);
			aniView(ani, view, aniTime, startOffset, View.VISIBLE, true);
		}
	}

	//向右滑出
	public static void rightOut(final View view, long aniTime, int startOffset) {
		if (view.getVisibility() == View.VISIBLE) {
			Animation ani = AnimationUtils.loadAnimation(view.getContext(), R.anim.pa_ani_right_out);
			aniView(ani, view, aniTime, startOffset, View.GONE, true);
		}
	}

	//从底部滑入
	public static void bottomIn(final View view, long aniTime, int startOffset) {
		if (view.getVisibility() != View.VISIBLE) {
			Animation ani = AnimationUtils.loadAnimation(view.getContext(), R.anim.pa_ani_bottom_in);
			// false keeps whatever interpolator the anim resource itself defines.
			aniView(ani, view, aniTime, startOffset, View.VISIBLE, false);

		}
	}

	//从底部滑出
	public static void bottomOut(final View view, long aniTime, int startOffset) {
		if (view.getVisibility() == View.VISIBLE) {
			Animation ani = AnimationUtils.loadAnimation(view.getContext(), R.anim.pa_ani_bottom_out);
			aniView(ani, view, aniTime, startOffset, View.GONE, false);
		}
	}

	//上下弹跳，time为弹跳次数
	public static void bounce(final View view, final int time, int startOffset) {
		// false lets each child keep its own interpolator, so only the downward move gets the
		// bounce.
		final AnimationSet as = new AnimationSet(false);
		// Moves up by 20% of the view's own height, for example 20 px for a 100 px tall view.
		TranslateAnimation ta = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF,
				-0.2f);
		ta.setDuration(200);
		ta.setStartOffset(0);
		as.addAnimation(ta);

		TranslateAnimation ta2 = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0.2f);
		ta2.setInterpolator(new BounceInterpolator());
		ta2.setDuration(300);
		// Starts 400 ms into the set, leaving a pause after the rise before the bouncing fall.
		ta2.setStartOffset(400);
		as.addAnimation(ta2);
		as.setRepeatCount(2);
		as.setRepeatMode(Animation.RESTART);
		as.setDuration(700);
		as.setStartOffset(startOffset);
		// When time is 1 or less, no listener is added and the set is started only once, below.
		if (time > 1) {
			ta2.setAnimationListener(new Animation.AnimationListener() {
				int times = 1;
				@Override
				public void onAnimationStart(Animation animation) {
				}
				@Override
				public void onAnimationEnd(Animation animation) {
					// times counts plays; with time = 3 the set is restarted after the first and
					// second ends and not after the third.
					if (times < time) {
						++times;
						// Restarts only while this set is still the view's current animation, so
						// an animation started meanwhile by another call is not replaced.
						if (view.getAnimation() != null && view.getAnimation() == as) {
							view.startAnimation(as);
						}
					}
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
			});
		}
		view.startAnimation(as);
	}

	//顶部淡入淡出
	public static void topFadeIn(final View view, long aniTime, int startOffset) {
		if (view.getVisibility() != View.VISIBLE) {
			Animation ani = AnimationUtils.loadAnimation(view.getContext(), R.anim.pa_ani_top_fade_in);
			aniView(ani, view, aniTime, startOffset, View.VISIBLE, true);
		}
	}


	public static void topFadeOut(final View view, long aniTime, int startOffset) {
		if (view.getVisibility() == View.VISIBLE) {
			Animation ani = AnimationUtils.loadAnimation(view.getContext(), R.anim.pa_ani_top_fade_out);
			aniView(ani, view, aniTime, startOffset, View.GONE, true);
		}
	}


	//上下动画
	public static void topIn(final View view, long aniTime, int startOffset) {
		if (view.getVisibility() != View.VISIBLE) {
			Animation ani = AnimationUtils.loadAnimation(view.getContext(), R.anim.pa_ani_top_in);
			aniView(ani, view, aniTime, startOffset, View.VISIBLE, false);
		}
	}

	public static void topOut(final View view, long aniTime, int startOffset) {
		if (view.getVisibility() == View.VISIBLE) {
			Animation ani = AnimationUtils.loadAnimation(view.getContext(), R.anim.pa_ani_top_out);
			aniView(ani, view, aniTime, startOffset, View.GONE, false);
		}
	}

	//下动画
	public static void bottomFadeIn(final View view, long aniTime, int startOffset) {
		if (view.getVisibility() != View.VISIBLE) {
			Animation ani = AnimationUtils.loadAnimation(view.getContext(), R.anim.pa_ani_bottom_fade_in);
			aniView(ani, view, aniTime, startOffset, View.VISIBLE, false);
		}
	}


	public static void bottomFadeOut(final View view, long aniTime, int startOffset) {
		if (view.getVisibility() == View.VISIBLE) {
			Animation ani = AnimationUtils.loadAnimation(view.getContext(), R.anim.pa_ani_bottom_fade_out);
			aniView(ani, view, aniTime, startOffset, View.GONE, false);
		}
	}

	//大缩小动画
	public static void largeScaleFadeIn(final View view, long aniTime, int startOffset) {
		if (view.getVisibility() != View.VISIBLE) {
			AnimationSet as = new AnimationSet(false);
			AlphaAnimation aa = new AlphaAnimation(0, 1);
			// Starts at 1.5 times the size and shrinks to normal around the view's centre while
			// alpha goes from 0 to 1.
			ScaleAnimation sa = new ScaleAnimation(1.5f, 1.0f, 1.5f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			// aniView later sets the duration to aniTime, replacing this 300.
			as.setDuration(300);
			as.addAnimation(aa);
			as.addAnimation(sa);

			aniView(as, view, aniTime, startOffset, View.VISIBLE, false);
		}
	}

	public static void largeScaleFadeOut(final View view, long aniTime, int startOffset) {
		if (view.getVisibility() == View.VISIBLE) {
			Animation ani = AnimationUtils.loadAnimation(view.getContext(), R.anim.pa_ani_large_scale_fade_out);
			aniView(ani, view, aniTime, startOffset, View.GONE, false);
		}
	}

	//Scale动画
	public static void scaleOut(float pivotX, float pivotY, final View view, long aniTime, int startOffset) {
		// pivotX and pivotY are fractions of the view's own width and height: 0.5, 0.5 shrinks
		// toward the centre, and 0, 0 toward the top-left corner.
		if (view.getVisibility() == View.VISIBLE) {

			ScaleAnimation sa = new ScaleAnimation(1, 0, 1, 0,
					Animation.RELATIVE_TO_SELF, pivotX, Animation.RELATIVE_TO_SELF, pivotY);

			AnimationSet as = new AnimationSet(false);
			as.addAnimation(sa);
			AlphaAnimation aa = new AlphaAnimation(1, 0);
			as.addAnimation(aa);
			aniView(as, view, aniTime, startOffset, View.GONE, true);
		}
	}

	/**
	 * Mirror of scaleOut: the view grows from zero to full size around the given pivot while
	 * fading in.
	 */
	public static void scaleIn(float pivotX, float pivotY, final View view, long aniTime, int startOffset) {
		if (view.getVisibility() != View.VISIBLE) {
			ScaleAnimation sa = new ScaleAnimation(0, 1, 0, 1,
					Animation.RELATIVE_TO_SELF, pivotX, Animation.RELATIVE_TO_SELF, pivotY);

			AnimationSet as = new AnimationSet(false);
			as.addAnimation(sa);
			AlphaAnimation aa = new AlphaAnimation(0, 1);
			as.addAnimation(aa);
			aniView(as, view, aniTime, startOffset, View.VISIBLE, true);
		}
	}

	//抖动
	public static void shake(final View view, long aniTime, int startOffset) {
		// There is no visibility guard and VISIBLE is passed, so a hidden view is shown once the
		// shake ends.
		Animation ani = AnimationUtils.loadAnimation(view.getContext(), R.anim.pa_shake);
		aniView(ani, view, aniTime, startOffset, View.VISIBLE, false);
	}

	//透明度调节
	public static void fadeIn(final View view, long aniTime, int startOffset) {
		if (view.getVisibility() != View.VISIBLE) {
			AlphaAnimation aa = new AlphaAnimation(0, 1);
			aniView(aa, view, aniTime, startOffset, View.VISIBLE, false);
		}
	}

	public static void fadeOut(final View view, long aniTime, int startOffset) {
		if (view.getVisibility() == View.VISIBLE) {
			AlphaAnimation aa = new AlphaAnimation(1, 0);
			aniView(aa, view, aniTime, startOffset, View.GONE, false);
		}
	}

	public static void fadeOutInvisible(final View view, long aniTime, int startOffset) {
		if (view.getVisibility() == View.VISIBLE) {
			AlphaAnimation aa = new AlphaAnimation(1, 0);
			// INVISIBLE keeps the view's layout space, unlike the GONE used in fadeOut, so
			// neighbouring views do not shift.
			aniView(aa, view, aniTime, startOffset, View.INVISIBLE, false);
		}
	}

	//播放动画，期间禁用view，结束后设置可见性并恢复
	public static void aniView(Animation ani, final View view, long aniTime,
								int startOffset,
								final int visibility, boolean interp) {
		// These override any duration and offset already on ani, including values from an anim
		// resource or a set built by the caller.
		ani.setDuration(aniTime);
		ani.setStartOffset(startOffset);
		// The view ignores input while animating and is re-enabled only in onAnimationEnd.
		view.setEnabled(false);
		if (interp) {
			ani.setInterpolator(new OvershootInterpolator(2f));
		}
		// This replaces any listener the caller had already set on ani.
		ani.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				// The target visibility is applied only here; for example, a 300 ms fadeOut with a
				// 100 ms offset leaves the view VISIBLE until about 400 ms, then GONE.
				view.setVisibility(visibility);
				view.setEnabled(true);
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		view.startAnimation(ani);
	}
}
