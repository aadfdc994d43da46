package com.elnevex.surprise.Main.Dialog;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Builder for the plain alert dialogs of the app
 */
public class DialogAlert {

    /**
     * Returns a builder with title and message set; the caller adds buttons and shows it.
     */
    public static AlertDialog.Builder getAlertDialogBuilder(Context context, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        // An empty message would leave a blank text area above a view set by the caller.
        if (message != null && message.length() > 0) {
            builder.setMessage(message);
        }
        return builder;
    }
}
