package com.pelrovel.hypnosisapp.listen;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class MoveAnimation extends TranslateAnimation implements Animation.AnimationListener {

    private View mView;
    private int mToX;
    private int mToY;

    public MoveAnimation(View view, int toXDelta, int toYDelta) {
        // TranslateAnimation's values here are deltas from the view's current layout, so starting
        // at getX()/getY() offsets it by its own position.
        super(view.getX(), toXDelta, view.getY(), toYDelta);
        mView = view;
        // mToX is built from getTop and mToY from getLeft, and onAnimationEnd writes them back in
        // the same crossed way.
        mToX = view.getTop() + toXDelta;
        mToY = view.getLeft() + toYDelta;
        setAnimationListener(this);
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        mView.setTop(mToX);
        mView.setLeft(mToY);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

}
