/*
 * Downloads an image on a background thread and shows it in a given ImageView, which then opens a
 * dialog with the same image on every tap. The caller must call the two-argument onPreExecute
 * before execute, because doInBackground reads the stored context and onPostExecute writes to the
 * stored view.
 */
package com.elnevex.surprise.Main.Communication.AsyncTasks;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;

import com.elnevex.surprise.Main.Utils.ImageLoader;
import com.elnevex.surprise.R;

/**
 * Load the bitmap into an ImageView and show it enlarged in a dialog on click
 *
 */
public class AsyncGetBitmap extends AsyncTask<String, Void, Drawable> {

    public Context context;
    private ImageView imgView;
    public String response;
    public Drawable draw;


    public void onPreExecute(Context context, ImageView imgView) {
        this.context = context;
        this.imgView = imgView;
    }

    @Override
    public Drawable doInBackground(String... params) {

        // The first execute argument is the image URL; executing with no arguments throws here.
        String url = params[0];

        ImageLoader imgLoader = new ImageLoader(context);
        draw = new BitmapDrawable(imgLoader.getBitmap(url));

        return draw;
    }

    @Override
    public void onPostExecute(final Drawable draw) {


        imgView.setImageDrawable(draw);
        imgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setView(R.layout.alert_dialog);

                AlertDialog dia = builder.create();
                dia.show();

                // The lookup comes after show() so that the dialog's layout has been inflated;
                // this local imgView is the dialog's view, not the field.
                ImageView imgView = (ImageView) dia.findViewById(R.id.imgViewAlert);

                imgView.setImageDrawable(draw);

            }
        });

    }
}
