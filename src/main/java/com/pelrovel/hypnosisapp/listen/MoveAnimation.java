/*
 * Moves a view by a given offset with a translate animation, then sets the view's left and top to
 * the target when the animation ends. The view keeps its new place instead of snapping back.
 */
package com.pelrovel.hypnosisapp.listen;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class MoveAnimation extends TranslateAnimation implements Animation.AnimationListener {

    private View mView;
    private int mToX;
    private int mToY;

    public MoveAnimation(View view, int toXDelta, int toYDelta) {
        // TranslateAnimation's values here are deltas from the view's current layout, so it starts
        // at 0.
        super(0, toXDelta, 0, toYDelta);
        mView = view;
        // The end position is absolute, e.g. left 10 plus delta 40 gives 50, applied in
        // onAnimationEnd.
        mToX = view.getLeft() + toXDelta;
        mToY = view.getTop() + toYDelta;
        setAnimationListener(this);
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        mView.setLeft(mToX);
        mView.setTop(mToY);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

}
