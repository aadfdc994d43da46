/*
 * Shows an about dialog built from the app name, the installed version and a block of credits
 * text. Web addresses in the text are made tappable. The message view also counts taps toward
 * developer mode through DevMode. Both public entry points show the dialog immediately and return
 * false.
 */
package com.elnevex.surprise.Main.Dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.widget.TextView;

import com.elnevex.surprise.Main.Utils.GeneralUtils;
import com.elnevex.surprise.R;

/**
 * Dialog that allows to show information about the Application
 */
public class DialogAbout {

    /**
     * Shows the about dialog with the application name
     * @param context
     * @return always false
     */
    public static boolean createAboutDialog(Context context ){

        // Defaults the headline to the application name and delegates to the two-argument
        // overload.
        String pageName = context.getString(R.string.app_name);

        return createAboutDialog(context, pageName);
    }


    /**
     * Shows the about dialog with the passed name as headline text
     * @param context
     * @param pageName
     * @return always false
     */
    public static boolean createAboutDialog(Context context, String pageName){


        // Starts with an empty message because the real text is supplied as a custom TextView
        // below.
        final AlertDialog.Builder builder = DialogAlert.getAlertDialogBuilder(context, context.getString(R.string.about),
                "");

        builder.setIcon(context.getResources().getDrawable(R.drawable.launcher_icon_48));

        String version = getVersion(context);

        // The headline name and version lead the text; the rest is fixed credits text with
        // localized lines mixed in.
        String message = pageName + " " + version + "\nCopyright © 1999-2020 \nSample Soft GmbH & Co. KG. \n" + context.getString(R.string.all_rights_reserved) + "\nwww.samplesoft.example\n\nDeveloped by: Jane Roe \nDesigned by: Alex Doe \n\nSounds by: Soundbible and Freesound, \nLicense CC.0 & License CC.3 \n\n" + context.getString(R.string.thanks_to) +
                "\nsound_maker1, beat_builder, echo_field, noise_garden, tone_crafter, wave_rider, audio_fox, sample_smith, drum_robot, synth_owl";
        SpannableString s = new SpannableString(message);
        final TextView tvMessage = new TextView(context);


        int padd = (int) GeneralUtils.getDpSize(context,24);

        // Converts web addresses inside the text into clickable spans; without the
        // LinkMovementMethod below, taps on them would do nothing.
        Linkify.addLinks(s, Linkify.WEB_URLS);

        tvMessage.setPadding(padd,0,0,0);

        tvMessage.setText(s);
        tvMessage.setMovementMethod(LinkMovementMethod.getInstance());

        // On API levels below Ice Cream Sandwich, padding is applied on all sides and the text is
        // white.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            tvMessage.setPadding(padd, padd, padd, padd);
            tvMessage.setTextColor(Color.WHITE);
        }

        // Taps on the message text count toward the developer mode toggle.
        DevMode.addDevMode(context, tvMessage);

        builder.setView(tvMessage);

        builder.setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.cancel();

            }
        });


        builder.show();

        // Returns false regardless of the dialog's outcome.
        return false;
    }

    /**
     * Produces "versionName, versionCode", for example "1.4, 14", read from this package's own
     * PackageInfo.
     */
    private static String getVersion(Context context){
        PackageInfo pInfo = null;
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return pInfo.versionName + ", " + pInfo.versionCode;
    }
}
