/*
 * A bare View subclass with only a code constructor and no added state.
 */
package com.elnevex.surprise.Main.Views;

import android.content.Context;
import android.view.View;

public class MessageListItemView extends View {


    public MessageListItemView(Context context) {
        super(context);
    }
}
