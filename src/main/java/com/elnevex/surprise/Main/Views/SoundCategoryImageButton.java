/*
 * An ImageButton that carries a SoundCategory, which is null until setCat; with only a Context
 * constructor it is built in code, not inflated from XML.
 */
package com.elnevex.surprise.Main.Views;

import android.content.Context;
import android.widget.ImageButton;

import com.elnevex.surprise.Main.Command.SoundCategory;

public class SoundCategoryImageButton extends ImageButton {

    private SoundCategory cat;

    public SoundCategoryImageButton(Context context) {
        super(context);
    }



    public SoundCategory getCat() {
        return cat;
    }

    public void setCat(SoundCategory cat) {
        this.cat = cat;
    }
}
