package com.elnevex.surprise.Main.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * RelativeLayout that is always as high as it is wide.
 */
public class SquaredRelativeLayoutLayout extends RelativeLayout {

    public SquaredRelativeLayoutLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Measures once for the width, then again with that width as exact width and height, so the
     * children are laid out in the square.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int squareSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        super.onMeasure(squareSpec, squareSpec);
    }
}
