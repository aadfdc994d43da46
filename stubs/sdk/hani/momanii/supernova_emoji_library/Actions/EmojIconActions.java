// Stand-in for the SuperNova emoji keyboard library, which can't be had here: a small emoji panel.
// The emoji button toggles a row of emoji over the bottom of the root view in place of the soft
// keyboard; a tapped emoji goes into the text field at the cursor. While the panel shows, the
// button shows the keyboard icon tinted in the pressed colour, otherwise the smiley icon.
package hani.momanii.supernova_emoji_library.Actions;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import hani.momanii.supernova_emoji_library.Helper.EmojiconEditText;

public class EmojIconActions {

    private static final int[] EMOJI_CODE_POINTS = {
            0x1F600, 0x1F602, 0x1F60D, 0x1F631, 0x1F634, 0x1F47B, 0x1F389, 0x1F514};

    public interface KeyboardListener {
        void onKeyboardOpen();

        void onKeyboardClose();
    }

    private final Context context;
    private final View rootView;
    private final EmojiconEditText editText;
    private final ImageView emojiButton;
    private final int iconPressedColor;
    private final int tabsColor;
    private final int backgroundColor;

    private int keyboardIcon;
    private int smileyIcon;
    private KeyboardListener keyboardListener;
    private PopupWindow popup;

    public EmojIconActions(Context context, View rootView, EmojiconEditText editText, ImageView emojiButton,
                           String iconPressedColor, String tabsColor, String backgroundColor) {
        this.context = context;
        this.rootView = rootView;
        this.editText = editText;
        this.emojiButton = emojiButton;
        this.iconPressedColor = Color.parseColor(iconPressedColor);
        this.tabsColor = Color.parseColor(tabsColor);
        this.backgroundColor = Color.parseColor(backgroundColor);
    }

    /**
     * Makes the emoji button toggle the panel.
     */
    public void ShowEmojIcon() {
        emojiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popup != null && popup.isShowing()) {
                    popup.dismiss();
                } else {
                    showPanel();
                }
            }
        });
    }

    public void setIconsIds(int keyboardIcon, int smileyIcon) {
        this.keyboardIcon = keyboardIcon;
        this.smileyIcon = smileyIcon;
        emojiButton.setImageResource(popup != null && popup.isShowing() ? keyboardIcon : smileyIcon);
    }

    public void setKeyboardListener(KeyboardListener keyboardListener) {
        this.keyboardListener = keyboardListener;
    }

    private void showPanel() {
        if (popup == null) {
            popup = new PopupWindow(createPanel(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popup.setBackgroundDrawable(new ColorDrawable(backgroundColor));
            popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    emojiButton.setImageResource(smileyIcon);
                    emojiButton.clearColorFilter();
                    editText.requestFocus();
                    inputMethodManager().showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                    if (keyboardListener != null) {
                        keyboardListener.onKeyboardOpen();
                    }
                }
            });
        }
        inputMethodManager().hideSoftInputFromWindow(editText.getWindowToken(), 0);
        popup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        emojiButton.setImageResource(keyboardIcon);
        emojiButton.setColorFilter(iconPressedColor);
        if (keyboardListener != null) {
            keyboardListener.onKeyboardClose();
        }
    }

    private View createPanel() {
        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.HORIZONTAL);
        for (int codePoint : EMOJI_CODE_POINTS) {
            final String emoji = new String(Character.toChars(codePoint));
            Button button = new Button(context);
            button.setText(emoji);
            button.setBackgroundColor(tabsColor);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int start = Math.max(editText.getSelectionStart(), 0);
                    int end = Math.max(editText.getSelectionEnd(), 0);
                    editText.getText().replace(Math.min(start, end), Math.max(start, end), emoji);
                }
            });
            panel.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        return panel;
    }

    private InputMethodManager inputMethodManager() {
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
