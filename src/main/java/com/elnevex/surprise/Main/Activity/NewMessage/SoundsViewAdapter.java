/*
 * Fills a grid with one square button per sound in a SoundCategory. Bought sounds can be picked,
 * which sends the Sound to ISoundSelectListener's dispatcher, or long-pressed to make a shortcut.
 * Unbought ones show an add icon and open a purchase dialog.
 */
package com.elnevex.surprise.Main.Activity.NewMessage;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.elnevex.surprise.Main.Command.Sound;
import com.elnevex.surprise.Main.Command.SoundCategory;
import com.elnevex.surprise.Main.Dialog.DialogPurchaseSound;
import com.elnevex.surprise.Main.Shortcut.SoundShortcutActivity;
import com.elnevex.surprise.Main.Utils.GeneralUtils;
import com.elnevex.surprise.Main.Utils.ViewUtils;
import com.elnevex.surprise.Main.Views.SoundItemImageButton;
import com.elnevex.surprise.R;

public class SoundsViewAdapter extends BaseAdapter {

    SoundCategory soundCategory;
    Context context;
    /**
     * Starts at 48, but the constructor replaces it with 48dp converted to pixels, which is the
     * side of each square cell.
     */
    int dpSizeWidth = 48;

    public SoundsViewAdapter(Context context,
                             SoundCategory soundCategory) {
        this.soundCategory = soundCategory;
        this.context = context;
        dpSizeWidth = (int) GeneralUtils.getDpSize(context, 48);
    }

    @Override
    public int getCount() {
        // A null category shows no cells; positions index members directly.
        return soundCategory != null ? soundCategory.members.length : 0;
    }

    @Override
    public Object getItem(int position) {
        return soundCategory.members[position];
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new button is built on every call and convertView is not reused.
        // AbsListView.LayoutParams is the params type that grid children take.
        final SoundItemImageButton imgBtn = new SoundItemImageButton(context, null, 0);
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(dpSizeWidth, dpSizeWidth);
        imgBtn.setLayoutParams(layoutParams);

        // The sound is stored on the button so the click handlers can read it back via getSound.
        Sound sound = soundCategory.members[position];
        imgBtn.setSound(sound);
        // A bought sound shows its image. A click sends the Sound to the dispatcher's listener and
        // fades the button in; a long press creates a shortcut and is consumed, so no click
        // follows.
        if (sound.isBought()) {
            imgBtn.setImageDrawable(sound.getImage(context));
            imgBtn.setOnClickListener(new View.OnClickListener
                                          () {

                                              @Override
                                              public void onClick(View view) {
                                                  ISoundSelectListener.SoundSelectedDispatcher.raiseEvent(imgBtn.getSound());
                                                  ViewUtils.fadeIn(context, imgBtn);
                                              }
                                          }

        );
            imgBtn.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    //create shortcut
                    SoundShortcutActivity.createSoundShortcut(context, imgBtn.getSound());

                    return true;
                }
            });
        } else {
            // An unbought sound shows its image as the background under the add icon. A click
            // opens DialogPurchaseSound with the sound and this button.
            imgBtn.setBackgroundDrawable(sound.getImage(context));
            imgBtn.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_add_small));
            imgBtn.setOnClickListener(new View.OnClickListener
                                          () {

                                              @Override
                                              public void onClick(View view) {

                                                  DialogPurchaseSound dialogPurchaseSound = new DialogPurchaseSound(context, imgBtn.getSound(), imgBtn);
                                                  dialogPurchaseSound.show();
                                              }
                                          }

        );
        }

        return imgBtn;
    }

}
