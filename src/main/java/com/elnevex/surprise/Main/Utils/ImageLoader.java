package com.elnevex.surprise.Main.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads images into a file cache under the app's cache dir and decodes them. getBitmap blocks,
 * so it runs on a background thread.
 */
public class ImageLoader {

    private File cacheDir;

    public ImageLoader(Context context) {
        cacheDir = new File(context.getCacheDir(), "images");
        cacheDir.mkdirs();
    }

    /**
     * The image at url, from the cache when it was loaded before; null when it can be neither
     * loaded nor decoded.
     */
    public Bitmap getBitmap(String url) {
        File file = new File(cacheDir, String.valueOf(url.hashCode()));

        if (file.exists()) {
            Bitmap cached = BitmapFactory.decodeFile(file.getPath());
            if (cached != null) return cached;
        }

        try {
            HttpURLConnection urlConnection = (HttpURLConnection) new URL(url).openConnection();
            urlConnection.setConnectTimeout(100000);
            urlConnection.setReadTimeout(100000);
            urlConnection.setInstanceFollowRedirects(true);

            InputStream is = urlConnection.getInputStream();
            FileOutputStream os = new FileOutputStream(file);
            GeneralUtils.CopyStream(is, os);
            os.close();
            is.close();
            urlConnection.disconnect();

            return BitmapFactory.decodeFile(file.getPath());
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
