package com.elnevex.surprise.Main.Command;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.widget.Toast;

import com.elnevex.surprise.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;

/**
 * Renders a fixed 600x360 share card (background, message, icon) and hands it to a share chooser.
 */
public class CommandPainter {

    public static void share(final Context context, final String message, Drawable image) {
        final int shareImageWidth = 600;
        final int shareImageHeight = 360;
        Rect rect = new Rect();
        int textOffsetY = 240;
        final int textOffsetBottom = 20;
        final int textOffsetX = 40;
        final int imageOffsetX = 466;
        final int imageOffsetY = 120;
        final int textSizeMultiline = 28;
        final int textSizeMedium = 32;
        final int textSizeHuge = 42;
        final int textSizeXHuge = 56;
        final int textSizeXXHuge = 120;
        final int textSizeXXXHuge = 170;

        // init paint for text
        Paint textPaint = new Paint();
        textPaint.setColor(Color.DKGRAY);
        Typeface typefaceDescription = Typeface.createFromAsset(context.getAssets(), "PLUMP.TTF");
        textPaint.setTypeface(typefaceDescription);
        textPaint.setAntiAlias(true);

        // Text size shrinks as the message gets longer. Length 0 or 1 gives 170, 2 gives 120, 3–4
        // gives 56, 5–9 gives 42, 10–14 gives 32, and 15 or more gives 28. A null message throws
        // here.
        if (message.length() < 2) {
            textPaint.setTextSize(textSizeXXXHuge);
            textOffsetY += 10;
        }
        else if (message.length() < 3) {
            textPaint.setTextSize(textSizeXXHuge);
            textOffsetY += 10;
        }
        else if (message.length() < 5) {
            textPaint.setTextSize(textSizeXHuge);
            textOffsetY += 20;
        }
        else if (message.length() < 10) {
            textPaint.setTextSize(textSizeHuge);
        }
        else if (message.length() < 15) {
            textPaint.setTextSize(textSizeMedium);
            textOffsetY += 70;
        }
        else if (message.length() < 25) {
            textPaint.setTextSize(textSizeMultiline);
            textOffsetY += 70;
        }
        else {
            textPaint.setTextSize(textSizeMultiline);
        }
        // set text drawing area
        rect.set(textOffsetX, textOffsetY, 350, shareImageHeight - textOffsetY - textOffsetBottom);

        // create bitmap
        Bitmap sharePic = Bitmap.createBitmap(shareImageWidth, shareImageHeight, Bitmap.Config.ARGB_8888);
        // create canvas from bitmap
        Canvas c = new Canvas(sharePic);
        // get background drawable
        Resources res = context.getResources();
        // The background is drawn first and the icon last, so the message sits over the background
        // and the icon over the message.
        Drawable sharePhoto = res.getDrawable(R.drawable.share_background);
        // set bounds of the given drawable
        sharePhoto.setBounds(0, 0, shareImageWidth, shareImageHeight);
        sharePhoto.setFilterBitmap(true);
        sharePhoto.setDither(true);
        sharePhoto.draw(c);

        // The text rect is 310 wide (40 to 350). Its top and bottom both move with textOffsetY, so
        // exactCenterY stays at 340 / 2 = 170 for every size branch above.
        CommandPainter.drawMultilineText(message, textPaint, c, rect);

        // set bounds of the icon and draw it
        image.setBounds(imageOffsetX, imageOffsetY, imageOffsetX + 48, imageOffsetY + 48);
        // The icon is scaled into a 48x48 box from (466,120) to (514,168), to the right of the
        // text area.
        image.setFilterBitmap(true);
        image.setDither(true);
        image.draw(c);
        CommandPainter.sendIntent(context, sharePic);
    }

    private static void sendIntent(Context context, Bitmap sharePic) {
        Intent share = new Intent(Intent.ACTION_SEND);
        if (sharePic != null) {
            share.setType("image/png");
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 100 has no effect.
            sharePic.compress(Bitmap.CompressFormat.PNG, 100, bytes);
            try {
                // getExternalCacheDir returns null when external storage is unavailable, and
                // createTempFile then uses the default temp directory.
                File outputDir = context.getExternalCacheDir();
                File outputFile = File.createTempFile("ash_do_shared", ".png", outputDir);
                FileOutputStream outStream = new FileOutputStream(outputFile);
                try {
                    outStream.write(bytes.toByteArray());
                } finally {
                    outStream.close();
                }
                share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + outputFile.toString()));
                share.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.share_command_subject));
                share.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_command)
                        + ": https://play.google.com/store/apps/details?id=com.elnevex.surprise #SurpriseMe");

                // from API 24 on, exposing a file:// uri to other apps throws unless this check is disabled
                if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)) {
                    try {
                        Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                        m.invoke(null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                context.startActivity(Intent.createChooser(share, context.getString(R.string.share)));
            }
            catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(context, context.getString(R.string.error_occured), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * method to draw a multiline text on a given canvas in a given layout
     * use "\n" to create a line break
     * always returns true
     */
    public static boolean drawMultilineText(String text, Paint paint, Canvas canvas, Rect rect) {
        // create TextPaint from Paint for StaticLayout
        TextPaint mtp = new TextPaint(paint);
        // create a StaticLayout and set attributes
        StaticLayout layout = new StaticLayout(
                text, // text
                mtp, // TextPaint
                rect.width(), // layout width
                Layout.Alignment.ALIGN_CENTER, // text alignment
                1.0f, // line spacing multiplier
                1.0f, // line spacing delta
                true // include padding
        );
        // save/restore keeps the translate below from shifting anything drawn on the canvas
        // afterwards, such as the icon.
        canvas.save();

        // This is the ink-bounds height of the whole text measured as one run, not the layout's
        // line height. Example: 3 lines at 30 px with a centre of 170 give yOffset = 170 - 45 =
        // 125.
        float textHeight = getTextHeight(text, mtp);
        // number of lines from layout
        int lines = layout.getLineCount();
        // based on center of rectangle - number of lines multiplied by the height of the text divided by 2
        float yOffset = rect.exactCenterY() - ((lines * textHeight) / 2);

        // horizontal offset: left edge of the rectangle
        float xOffset = rect.left;

        // move the layout to the given position (starting with top of first line)
        canvas.translate(xOffset, yOffset);

        // draw the layout on the given Canvas
        layout.draw(canvas);
        canvas.restore();

        return true;
    }

    /**
     * helper for the method drawMultilineText
     * returns the height of the current text on the Canvas
     */
    private static float getTextHeight(String text, Paint paint) {
        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);
        return rect.height();
    }
}
