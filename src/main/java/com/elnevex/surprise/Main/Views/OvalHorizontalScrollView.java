/*
 * A HorizontalScrollView that records every child of each LinearLayout added through the
 * one-argument addView in hmVisibleViews, each starting at 0.0f. startScrollerTask saves the
 * current scroll offset and posts scrollerTask after checkDelay.
 */
package com.elnevex.surprise.Main.Views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.HashMap;

public class OvalHorizontalScrollView extends HorizontalScrollView {

    private int checkDelay = 100;
    private int marginDp = 0;
    /**
     * Static, so one value is shared by every instance.
     */
    public static int halfViewWidth;
    private OnScrollStoppedListener onScrollStoppedListener;
    private int initialPosition;

    public OvalHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    HashMap<View, Float> hmVisibleViews = new HashMap<View, Float>();

    @Override
    public void addView(View child) {
        super.addView(child);

        // Covers a call made before field initializers run, such as one from the superclass
        // constructor.
        if (hmVisibleViews == null) {
            hmVisibleViews = new HashMap<View, Float>();
        }

        // The child must be a LinearLayout or the cast throws ClassCastException; only this
        // overload is overridden, so children added through others, such as during XML inflation,
        // are not recorded.
        LinearLayout lin = (LinearLayout)child;
        for (int i = 0; i < lin.getChildCount(); i++) {
            View v = lin.getChildAt(i);
            hmVisibleViews.put(v, 0.0f);
        }

    }

    private void init(View child) {
        // animation
        TranslateAnimation anim = new TranslateAnimation(0, 0, 0, 500);
        anim.setFillAfter(true);
        anim.setDuration(1);
        child.startAnimation(anim);


    }


    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
    }

    public interface OnScrollStoppedListener{
        void onScrollStopped();
    }

    private Runnable scrollerTask;

    public void setOnScrollStoppedListener(OnScrollStoppedListener listener){
        onScrollStoppedListener = listener;
    }

    /**
     * Records the current scroll offset, then posts scrollerTask checkDelay ms later (100).
     */
    public void startScrollerTask(){

        initialPosition = getScrollX();
        postDelayed(scrollerTask, checkDelay);
    }

    private OvalHorizontalScrollView getThis() {
        return this;
    }
}
