package com.general.files;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 * Plays a view animation resource on a view, for example the bottom-sheet slide-in on the panels
 * of the ride screen. With show the view is made visible before it slides; without it the view is
 * hidden (GONE) once the animation has ended.
 */
public class SlideAnimator {
    private final View view;
    private final Context context;
    private final int animationRes;
    private final int durationMs;
    private final boolean show;

    public SlideAnimator(View view, Context context, int animationRes, int durationMs, boolean show) {
        this.view = view;
        this.context = context;
        this.animationRes = animationRes;
        this.durationMs = durationMs;
        this.show = show;
    }

    public void start() {
        if (view == null) {
            return;
        }
        Animation animation = AnimationUtils.loadAnimation(context, animationRes);
        animation.setDuration(durationMs);
        if (show) {
            view.setVisibility(View.VISIBLE);
        } else {
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation a) {
                }

                @Override
                public void onAnimationEnd(Animation a) {
                    view.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation a) {
                }
            });
        }
        view.clearAnimation();
        view.startAnimation(animation);
    }
}
