/*
 * A text view whose typeface LanguageUtils.setTypefaceAccordingToLocale sets after the superclass
 * has applied the XML attributes, drawn with a centred black shadow of radius 4.
 */
package com.elnevex.surprise.Main.Views;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.elnevex.surprise.Main.Utils.LanguageUtils;

public class CustomFontTextView extends AppCompatTextView {

    public CustomFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LanguageUtils.setTypefaceAccordingToLocale(context, this);

        setShadowLayer(4, 0, 0, Color.BLACK);
    }
}
