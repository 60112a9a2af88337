package com.app.soorya_lp.qiks.helpers;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.os.Build;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.animation.AlphaAnimation;

public class Animation {

    /**
     * Fades the view from invisible to fully opaque; setFillAfter keeps the final alpha once the
     * animation ends.
     */
    public static void Fade(View v, int millis) {
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setDuration(millis);
        v.startAnimation(alphaAnimation);
    }

    public static ObjectAnimator Rotate(View v, int millis, int angle) {
        // Clears any view animation still attached, such as the one Fade leaves set, before the
        // property animator runs.
        v.setAnimation(null);
        // Rotates to the absolute angle in degrees, not by a relative amount; the animator is
        // returned so callers can cancel or listen.
        ObjectAnimator rotate = ObjectAnimator.ofFloat(v, "rotation", angle);
        rotate.setDuration(millis);
        rotate.start();
        return rotate;
    }

    /**
     * Starts the reveal from a zero radius at the centre; with width 200 and height 100 the circle
     * grows to about 111.8 px. Below Lollipop nothing happens, not even the visibility change.
     */
    public static void circularReveal(View v, int to, int width, int height) {
        // get the center for the clipping circle
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) { // Checks if device is running on lollipop or greater than it, since circular animation is only in Lollipop
            int cx = width / 2;
            int cy = height / 2;

            // get the final radius for the clipping circle
            float finalRadius = (float) Math.hypot(cx, cy);

            // create the animator for this view (the start radius is zero)
            Animator anim =
                    ViewAnimationUtils.createCircularReveal(v, cx, cy, 0, finalRadius);
            // apply the requested visibility and start the animation
            v.setVisibility(to);
            anim.start();
        }
    }
}
