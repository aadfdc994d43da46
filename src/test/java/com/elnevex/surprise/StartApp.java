package com.elnevex.surprise;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command of the README: the replacement backend (from stubs/server, or the one that
 * -Dsurprise.server names) and Robolectric launching the manifest's LAUNCHER activity. It says
 * which screen opened.
 */
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        Class<?> launcher = Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launcher.asSubclass(Activity.class), launch).setup().get();
        waitFor(() -> true);
        Intent next = shadowOf(activity).getNextStartedActivity();
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("Backend: " + System.getProperty("surprise.server"));
        System.out.println("Screen opened: " + activity.getClass().getSimpleName()
                + (dialog != null && dialog.isShowing() ? " with the privacy-policy dialog" : "")
                + (next != null ? ", going on to " + next.getComponent().getShortClassName() : ""));
    }
}
