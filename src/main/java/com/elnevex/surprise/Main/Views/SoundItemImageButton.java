/*
 * An ImageButton that carries a Sound through getSound and setSound; the field is null until
 * setSound is called, and the AttributeSet constructors let it be inflated from layout XML.
 */
package com.elnevex.surprise.Main.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.elnevex.surprise.Main.Command.Sound;

public class SoundItemImageButton extends ImageButton {

    private Sound sound;

    public SoundItemImageButton(Context context) {
        super(context);
    }


    public SoundItemImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SoundItemImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Sound getSound() {
        return sound;
    }

    public void setSound(Sound sound) {
        this.sound = sound;
    }
}
