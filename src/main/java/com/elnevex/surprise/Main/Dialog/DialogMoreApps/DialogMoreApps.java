/*
 * Builds the whole dialog in its constructor: setUpDialog inflates the layout, adds one Ad row per
 * APPS entry, in table order, into liLaMoreApps, and wires the close button, so a new instance
 * only needs show().
 */
package com.elnevex.surprise.Main.Dialog.DialogMoreApps;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.elnevex.surprise.Main.Dialog.Ad;
import com.elnevex.surprise.Main.Utils.GeneralUtils;
import com.elnevex.surprise.R;

/**
 * Lists other apps as Ad rows; a tap on a row opens that app's store page
 */
public class DialogMoreApps extends Dialog {

    /**
     * Package id, name and description per app.
     */
    private static final String[][] APPS = {
            {"com.example.app1", "Example app 1", "Another app of the same maker."},
            {"com.example.app2", "Example app 2", "Another app of the same maker."}
    };

    private Context context;

    public DialogMoreApps(@NonNull Context context) {
        super(context);
        this.context = context;
        setUpDialog();
    }

    public void setUpDialog() {
        // Must come before setContentView, since the platform refuses window features once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_more_apps);

        LinearLayout liLaMoreApps = (LinearLayout) findViewById(R.id.liLaMoreApps);
        // The loop variable is final so each row's listener keeps its own entry; app[0] is the
        // package id opened on tap.
        for (final String[] app : APPS) {
            // Every row shows the platform's default app icon, not the listed app's own.
            Ad ad = new Ad(context, app[1], app[2], context.getResources().getDrawable(android.R.drawable.sym_def_app_icon));
            ad.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GeneralUtils.linkToPlayStore(context, app[0]);
                }
            });
            // Ad sets its own layout params (full width, margins), which addView keeps.
            liLaMoreApps.addView(ad);
        }

        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }
}
