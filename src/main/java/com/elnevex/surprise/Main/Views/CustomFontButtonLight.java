/*
 * A button whose typeface LanguageUtils.setTypefaceAccordingToLocale sets after the superclass has
 * applied the XML attributes, with no added shadow.
 */
package com.elnevex.surprise.Main.Views;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.elnevex.surprise.Main.Utils.LanguageUtils;

public class CustomFontButtonLight extends AppCompatButton {

    public CustomFontButtonLight(Context context, AttributeSet attrs) {
        super(context, attrs);
        LanguageUtils.setTypefaceAccordingToLocale(context, this);
    }
}
