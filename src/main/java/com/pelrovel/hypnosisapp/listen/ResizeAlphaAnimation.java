/*
 * Animates a view's layout width and height and, on Honeycomb and later, its alpha, from the
 * values the view has at construction to the given targets. Each frame interpolates linearly and
 * writes the result into the view's layout params. The animation is its own listener, so at the
 * end it can set the exact targets.
 */
package com.pelrovel.hypnosisapp.listen;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ResizeAlphaAnimation extends Animation implements Animation.AnimationListener {
    private View mView;
    private float mToHeight;
    private float mFromHeight;

    private float mToWidth;
    private float mFromWidth;

    private float mToAlpha;
    private float mFromAlpha;

    public ResizeAlphaAnimation(View v, float toWidth, float toHeight, float toAlpha) {
        mToHeight = toHeight;
        mToWidth = toWidth;

        // The start size is read now, so a view that has not been laid out yet animates from 0 in
        // both dimensions.
        mFromHeight = v.getHeight();
        mFromWidth = v.getWidth();

        // Below Honeycomb both alpha fields stay 0 and alpha is never applied, so only the size
        // animates.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mFromAlpha = v.getAlpha();
            mToAlpha = toAlpha;
        }

        mView = v;

        // Setting a different listener through setAnimationListener replaces this one, and the
        // final values from onAnimationEnd are then no longer applied.
        setAnimationListener(this);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);

        // Linear interpolation, for example from 100 to 300 at time 0.25 gives 150; the int casts
        // below truncate any fraction.
        float height =
                (mToHeight - mFromHeight) * interpolatedTime + mFromHeight;
        float width =
                (mToWidth - mFromWidth) * interpolatedTime + mFromWidth;

        float alpha =
                (mToAlpha - mFromAlpha) * interpolatedTime + mFromAlpha;

        ViewGroup.LayoutParams p = mView.getLayoutParams();

        p.height = (int) height;
        p.width = (int) width;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mView.setAlpha(alpha);
        }

        mView.requestLayout();
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        ViewGroup.LayoutParams p = mView.getLayoutParams();
        // Applies the exact targets, since the last frame's truncated values may fall short of
        // them.
        p.height = (int) mToHeight;
        p.width = (int) mToWidth;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mView.setAlpha(mToAlpha);
        }

        mView.requestLayout();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
