/*
 * Decides whether an image file or stream is too big for the display and decodes it either at full
 * size or downsampled, so that its longer side comes near the display's longer side. Callers first
 * call isFileBigPic or isStreamBigPic, which read only the bounds into the shared options field,
 * and then pick the small or big decode from the result; decodeStreamBigPic reuses those bounds
 * when they are there. It also loads a raw ARGB_8888 pixel dump that starts with two little-endian
 * int headers. Orientation is read from EXIF or the media store, and EXIF codes become rotation
 * matrices.
 */
package com.elnevex.surprise.Main.Utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore.Images.ImageColumns;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class ImageFileDecoder {

	/**
	 * Result codes of isFileBigPic and isStreamBigPic; DECODE_FAILED means the bounds could not be
	 * read, so outWidth stayed -1.
	 */
	public static final int DECODE_FAILED = 0;
	public static final int FILE_SMALL= 1;
	public static final int FILE_BIG = 2;

	/**
	 * Shared between calls: the bounds-only decode in isStreamBigPic fills outWidth and outHeight,
	 * and decodeStreamBigPic reads them instead of decoding the bounds again.
	 */
	private BitmapFactory.Options options = null;

	/**
	 * Scratch values that each big decode overwrites; fScale is the display's longer side divided
	 * by the image's longer side.
	 */
	int nDisplayHeight = 0, nDisplayWidth = 0;
	int nImageHeight = 0, nImageWidth = 0;
	float fBiggestBitmapSize = 0;
	float fBiggestDisplaySize = 0;
	float fScale = 0;

	/**
	 * Slack for the non-snap check: width plus height may reach 1.2 times the display's, e.g. 3600
	 * for a 1080x1920 display.
	 */
	float displayBufferMultiplikator = 1.2f;

	/**
	 * Checks, if File bitmap is very big.
	 */
	public int isFileBigPic(String filePath, DisplayMetrics metrics){

		int nReturn = FILE_BIG;

		options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, no pixels are allocated; only outWidth and outHeight are
		// filled, and outWidth is -1 when the file can't be decoded.
		BitmapFactory.decodeFile(filePath, options);

		nDisplayHeight = metrics.heightPixels;
		nDisplayWidth = metrics.widthPixels;

		if (options.outWidth == -1) {
			nReturn = DECODE_FAILED;
		}else {
			if(filePath.contains("elnevex_snap")){
				// For paths containing "elnevex_snap", an image is small while width + height
				// stays within twice the display's. For example, a 1080x1920 display allows up to
				// 6000.
				if (options.outWidth + options.outHeight <= nDisplayHeight*2 + nDisplayWidth*2) {
					nReturn = FILE_SMALL;
				}
			}else{
				// Small when width + height <= 1.2 * (display width + height); a 2000x1500 photo
				// (3500) on 1080x1920 (limit 3600) counts as small.
				if (!((options.outWidth + options.outHeight) > (nDisplayHeight * displayBufferMultiplikator) + (nDisplayWidth * displayBufferMultiplikator))) {
					nReturn = FILE_SMALL;
				}
			}
		}

		return nReturn;
	}


	/**
	 * Decodes a small bitmap.
	 */
	public Bitmap decodeFileSmallPic(String filePath){
		return BitmapFactory.decodeFile(filePath);
	}


	/**
	 * Decodes a big bitmap.
	 */
	public Bitmap decodeFileBigPic(String filePath, DisplayMetrics metrics) {
		nDisplayHeight = metrics.heightPixels;
		nDisplayWidth = metrics.widthPixels;

		options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);

		nImageHeight = options.outHeight;
		nImageWidth = options.outWidth;

		if (nImageWidth > nImageHeight)
			fBiggestBitmapSize = nImageWidth;
		else
			fBiggestBitmapSize = nImageHeight;

		if (nDisplayHeight > nDisplayWidth)
			fBiggestDisplaySize = nDisplayHeight;
		else
			fBiggestDisplaySize = nDisplayWidth;

		// Example: a 4000x3000 image on a 1080x1920 display gives 1920/4000 = 0.48, so the target
		// is 1920x1440 and calculateInSampleSize returns 2, decoding about 2000x1500.
		fScale = fBiggestDisplaySize / fBiggestBitmapSize;

		options.inSampleSize = calculateInSampleSize(options, (int) (options.outWidth * fScale), (int) (options.outHeight * fScale));
		options.inJustDecodeBounds = false;
		Bitmap bitmap = null;
		// If this decode throws an Exception, bitmap stays null and null is returned.
		try {
			bitmap = BitmapFactory.decodeFile(filePath, options);
		}catch (java.lang.Exception e){

		}
		return bitmap;
	}

/*

---InputStream---

 */

	/**
	 * Checks, if the stream bitmap is very big.
	 */
	public int isStreamBigPic(InputStream imageStream, DisplayMetrics metrics){

		int nReturn = FILE_BIG;

		options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(imageStream, null, options);

		int displayHeight = metrics.heightPixels;
		int displayWidth = metrics.widthPixels;

		if (options.outWidth == -1) {
			nReturn = DECODE_FAILED;
		}else {
			// The stream check allows only 100 pixels over the display's width + height, e.g. 3100
			// for 1080x1920, with no multiplier.
			if (!((options.outWidth + options.outHeight) > (displayHeight + displayWidth) + 100)) {
				nReturn = FILE_SMALL;
			}
		}


		return nReturn;
	}


	/**
	 * Decodes a small bitmap.
	 */
	public Bitmap decodeStreamSmallPic(InputStream imageStream){
		return BitmapFactory.decodeStream(imageStream);
	}


	/**
	 * Decodes a big bitmap.
	 */
	public Bitmap decodeStreamBigPic(InputStream imageStream, DisplayMetrics metrics) {

		// The bounds from an earlier isStreamBigPic call on this instance are reused. Without such a
		// call the options are new, and an outHeight of 0 means they have not been read yet.
		if(options == null) options = new BitmapFactory.Options();
		if(options.outHeight == 0){
			// This discovers the Metadata of the imagestream
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(imageStream, null, options);
		}

		nDisplayHeight = metrics.heightPixels;
		nDisplayWidth = metrics.widthPixels;

		// Relies on the bounds read above or by an earlier isStreamBigPic call; the scale then
		// works as in decodeFileBigPic.
		nImageHeight = options.outHeight;
		nImageWidth = options.outWidth;

		if (nImageWidth > nImageHeight)
			fBiggestBitmapSize = nImageWidth;
		else
			fBiggestBitmapSize = nImageHeight;

		if (nDisplayHeight > nDisplayWidth)
			fBiggestDisplaySize = nDisplayHeight;
		else
			fBiggestDisplaySize = nDisplayWidth;

		fScale = fBiggestDisplaySize / fBiggestBitmapSize;

		options.inSampleSize = calculateInSampleSize(options, (int) (options.outWidth * fScale), (int) (options.outHeight * fScale));
		options.inJustDecodeBounds = false;

		// Decodes from wherever the stream now stands, with the sample size found above.
		return BitmapFactory.decodeStream(imageStream, null, options);
	}

	/**
	 * Load a bitmap from a raw binary file.
	 */
	public static Bitmap loadTempPic(String sFileName) throws IOException {
		// Expected layout: bytes 0-3 width and 4-7 height, little-endian as convertByteToInt reads
		// them, then width*height*4 bytes of ARGB_8888 pixels from offset 8.
		File file = new File(sFileName);
		FileInputStream fis = new FileInputStream(file);
		FileChannel channel = fis.getChannel();
		byte[] byArray = new byte[4];
		fis.read(byArray, 0, 4);
		int nWidth = convertByteToInt(byArray);
		fis.read(byArray, 0, 4);
		int nHeight = convertByteToInt(byArray);
		// Four bytes per pixel; a 100x50 image needs 20000 bytes.
		int nImageDataSize = nWidth*nHeight*4;
		ByteBuffer byteBuf = ByteBuffer.allocate(nImageDataSize);
		Bitmap bitmap;
		bitmap = Bitmap.createBitmap(nWidth, nHeight, Bitmap.Config.ARGB_8888);
		// Positional read from offset 8, independent of the stream position after the two header
		// reads.
		channel.read(byteBuf, 8);
		// Rewind so copyPixelsFromBuffer reads from index 0 rather than from the end that the read
		// left.
		byteBuf.rewind();
		bitmap.copyPixelsFromBuffer(byteBuf);
		channel.close();
		fis.close();
		return bitmap;
	}

	/**
	 * Convert a byte array to an integer.
	 */
	public static int convertByteToInt(byte[] b) {
		// Little-endian: b[0] is the lowest byte and the 0xFF mask stops sign extension; {0x38,
		// 0x04, 0, 0} gives 56 + 4*256 = 1080. Needs at least 4 bytes.
		int value = 0;
		int MASK = 0xFF;

		value = b[0] & MASK;
		value += (b[1] & MASK) << 8;
		value += (b[2] & MASK) << 16;
		value += (b[3] & MASK) << 24;

		return value;
	}

	/**
	 * Convert an integer to a byte array.
	 */
	public static byte[] convertIntToByte(int b) {
		// Inverse of convertByteToInt: 1080 becomes {0x38, 0x04, 0, 0}.
		byte[] value = new byte[4];

		value[0] = (byte) b;
		value[1] = (byte) (b >> 8);
		value[2] = (byte) (b >> 16);
		value[3] = (byte) (b >> 24);

		return value;
	}

	/**
	 * Maps EXIF orientation codes to a rotation about the point (width, height): 1 gives null, 2
	 * and 4 an identity matrix, 3 a 180-degree turn, 5, 6 and 7 a 90-degree turn, 8 a 270-degree
	 * turn; any other value is passed to setRotate as degrees.
	 */
	public static Matrix getOrientationRotationMatrix(int orientation, float width, float height)
	{
		Matrix mat = new Matrix();
		switch(orientation)
		{
			case 1:
				mat = null;
				break;
			case 2:
			case 4:
				break;
			case 3:
				mat.setRotate(180, width, height);
				break;
			case 5:
				mat.setRotate(90, width, height);
				break;
			case 6:
				mat.setRotate(90, width, height);
				break;
			case 7:
				mat.setRotate(90, width, height);
				break;
			case 8:
				mat.setRotate(270, width, height);
				break;
			default:
				mat.setRotate(orientation, width, height);
		}
		return mat;
	}

	public static int checkOrientation(Bitmap bitmap, String imagePath) {
		int orientation = -1;
		try {
			// we need this to read out camera orientation
			ExifInterface exif = new ExifInterface(imagePath);

			// -1 comes back when the tag is missing, and it is kept when the ExifInterface
			// constructor throws IOException.
			orientation = exif.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					-1);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return orientation;
	}

	/**
	 * Reads the media store ORIENTATION column of the content URI from the first row; -1 when the
	 * URI is null, the query returns no cursor or the cursor has no rows. The cursor is closed in
	 * the finally block.
	 */
	public static int getOrientationFromGalleryPic(Context c, Uri selectedImage)
	{
		int iRet = -1;
		String[] fileLocationColmn = { ImageColumns.ORIENTATION };

		if(selectedImage != null)
		{
			Cursor orientationCursor = c.getContentResolver().query(selectedImage, fileLocationColmn, null, null, null);

			try
			{
				if (orientationCursor != null && orientationCursor.moveToFirst())
				{
					iRet = orientationCursor.getInt(0);
				}
			}
			finally
			{
				if (orientationCursor != null)
					orientationCursor.close();
			}
		}

		return iRet;
	}

	/**
	 * Helper function to calculate a good scale factor for a bitmap. Used when decoding a bitmap from a file.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight)
	{
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		// Downsampling happens only when either side exceeds the request; the smaller of the two
		// rounded ratios is kept, so 4000x3000 asked down to 1000x1000 gives min(3, 4) = 3.
		if (height > reqHeight || width > reqWidth)
		{
			final int heightRatio = Math.round((float)height / (float)reqHeight);
			final int widthRatio = Math.round((float)width / (float)reqWidth);
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}

		return inSampleSize;
	}

}
