/*
 * Builds an ad row programmatically as a horizontal LinearLayout. A square image sits on the left,
 * and a vertical column holds a bold title above a description. Sizes are given in dp and
 * converted to pixels for the current screen before any layout params are built. The constructor
 * builds the view tree and then fills it through setUpInfos.
 */
package com.elnevex.surprise.Main.Dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnevex.surprise.Main.Utils.GeneralUtils;

/**
 * Creates an Ad view with image, title and description
 */
public class Ad extends LinearLayout {

    private ImageView ivAd;
    private TextView tvTitle;
    private TextView tvDescription;
    private String id;

    public Ad(Context context, String name, String description, Drawable image) {
        super(context);

        // Inner vertical column holding the title and description, placed to the right of the
        // image.
        LinearLayout liLaAdText = new LinearLayout(context);

        // Data with Information
        ivAd = new ImageView(context);
        tvTitle = new TextView(context);
        tvDescription = new TextView(context);

        // Convert dp sizes to pixels for the current screen
        int picSize = (int) GeneralUtils.getDpSize(context, 72);
        int margin = (int) GeneralUtils.getDpSize(context, 5);
        int bigMargin = (int) GeneralUtils.getDpSize(context, 20);

        tvTitle.setTextSize(16);
        tvTitle.getPaint().setFakeBoldText(true);

        // Set Layout
        LayoutParams params = new LayoutParams(picSize, picSize);
        params.setMargins(margin, margin, margin, margin);
        ivAd.setLayoutParams(params);

        LayoutParams paramsMatchParentWidthWrapContentHeight = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The large margin goes only above and below, spacing consecutive ads vertically while
        // keeping small side margins.
        paramsMatchParentWidthWrapContentHeight.setMargins(margin, bigMargin, margin, bigMargin);
        setLayoutParams(paramsMatchParentWidthWrapContentHeight);

        setOrientation(HORIZONTAL);
        LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textParams.setMargins(margin, margin, margin, margin);
        liLaAdText.setLayoutParams(textParams);
        liLaAdText.setOrientation(VERTICAL);

        // Create view
        addView(ivAd);
        addView(liLaAdText);
        liLaAdText.addView(tvTitle);
        liLaAdText.addView(tvDescription);

        setUpInfos(name, description, image);

    }

    /**
     * Set contents on text fields
     * @param name ad name
     * @param description ad description
     * @param image ad image
     */
    private void setUpInfos(String name, String description, Drawable image) {
        // FIT_XY stretches the drawable to fill the square, so non-square images are distorted
        // rather than cropped.
        ivAd.setScaleType(ImageView.ScaleType.FIT_XY);
        ivAd.setImageDrawable(image);
        tvTitle.setText(name);
        tvDescription.setText(description);
    }
}
