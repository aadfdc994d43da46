package com.elnevex.surprise.Main.Utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.elnevex.surprise.R;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;

/**
 * Static helpers for images: server images into ImageViews, the picture chooser for the profile
 * and group pictures, resolving the chosen picture to a file and shrinking it for the upload.
 */
public class ImageUtils {

    /**
     * Where the camera of the last chooser writes its picture. Read by the callers when the
     * chooser's result carries no data URI (the camera was used).
     */
    public static Uri outputFileUri;

    /**
     * Loads an image URL (e.g. a getImageFullPath) into the view; the no-picture image shows while
     * loading and when there is no image.
     */
    public static void putImageIntoView(Context context, String url, ImageView imageView) {
        Picasso.with(context).load(url)
                .placeholder(R.drawable.ic_contact_no_pic)
                .error(R.drawable.ic_contact_no_pic)
                .into(imageView);
    }

    /**
     * Like putImageIntoView, but always from the server, for an image that was just uploaded.
     */
    public static void putImageIntoViewOnline(Context context, String url, ImageView imageView) {
        Picasso.with(context).load(url)
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .networkPolicy(NetworkPolicy.NO_CACHE)
                .placeholder(R.drawable.ic_contact_no_pic)
                .error(R.drawable.ic_contact_no_pic)
                .into(imageView);
    }

    /**
     * A chooser of the gallery pickers plus the camera. The camera writes to a new file whose URI
     * is kept in outputFileUri; its name holds "elnevex_snap", which ImageFileDecoder treats as a
     * camera picture.
     */
    public static Intent getPickImageChooserIntent(Context context) {
        // getExternalCacheDir is null when external storage is missing; the internal cache is used
        // then.
        File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        File snap = new File(dir, "elnevex_snap_" + System.currentTimeMillis() + ".jpg");
        outputFileUri = Uri.fromFile(snap);

        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);

        Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
        galleryIntent.setType("image/*");

        Intent chooserIntent = Intent.createChooser(galleryIntent, null);
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{captureIntent});

        // from API 24 on, exposing a file:// uri to other apps throws unless this check is disabled
        if (Build.VERSION.SDK_INT >= 24) {
            try {
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return chooserIntent;
    }

    /**
     * For a content URI (another app's picture), copies the picture into this app's cache and
     * returns that file's path. Null for other URIs or when the picture cannot be read.
     */
    public static String getImageUrlWithAuthority(Context context, Uri uri) {
        if (uri == null || !ContentResolver.SCHEME_CONTENT.equals(uri.getScheme()))
            return null;

        try {
            InputStream is = context.getContentResolver().openInputStream(uri);
            if (is == null) return null;
            File copy = new File(context.getCacheDir(), "elnevex_picked.jpg");
            FileOutputStream os = new FileOutputStream(copy);
            GeneralUtils.CopyStream(is, os);
            os.close();
            is.close();
            return copy.getPath();
        } catch (IOException | SecurityException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The file path of a URI given as text: a content URI is looked up in the media store, a path
     * or file URI gives its path.
     */
    public static String getRealPathFromURI(Context context, String contentURI) {
        Uri uri = Uri.parse(contentURI);
        String path = null;
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme()))
            path = queryDataColumn(context, uri);
        return path != null ? path : uri.getPath();
    }

    /**
     * The file path of a file or content URI; null when there is none.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) return null;
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()))
            return uri.getPath();
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme()))
            return queryDataColumn(context, uri);
        return null;
    }

    private static String queryDataColumn(Context context, Uri uri) {
        String path = null;
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (index >= 0) path = cursor.getString(index);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return path;
    }

    /**
     * Writes a smaller JPEG copy of the picture (scaled down to the display when big, turned
     * upright after the camera's orientation) into the cache and returns its path. The original
     * path comes back when the picture cannot be decoded or written.
     */
    public static String compressImage(Context context, String filePath) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        ImageFileDecoder decoder = new ImageFileDecoder();

        int size = decoder.isFileBigPic(filePath, metrics);
        if (size == ImageFileDecoder.DECODE_FAILED) return filePath;

        Bitmap bitmap = (size == ImageFileDecoder.FILE_BIG)
                ? decoder.decodeFileBigPic(filePath, metrics)
                : decoder.decodeFileSmallPic(filePath);
        if (bitmap == null) return filePath;

        // Exif orientations 2 to 8 need turning; 1 is upright and -1 means no tag.
        int orientation = ImageFileDecoder.checkOrientation(bitmap, filePath);
        if (orientation > 1) {
            Matrix matrix = ImageFileDecoder.getOrientationRotationMatrix(orientation, bitmap.getWidth(), bitmap.getHeight());
            if (matrix != null)
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }

        File compressed = new File(context.getCacheDir(), "elnevex_upload.jpg");
        try {
            FileOutputStream os = new FileOutputStream(compressed);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, os);
            os.close();
        } catch (IOException e) {
            e.printStackTrace();
            return filePath;
        }
        return compressed.getPath();
    }
}
