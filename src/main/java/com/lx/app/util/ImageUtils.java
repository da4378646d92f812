package com.lx.app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shrinks a picked photo before it is uploaded.
 */
public class ImageUtils {

	/**
	 * Writes a JPEG copy of the image whose longer side is at most squareSize pixels (a smaller
	 * image keeps its size). Source and target may be the same file: it is read whole before it is
	 * written.
	 *
	 * @param compressLevel 1 keeps full JPEG quality (100); level n writes quality 100 / n
	 * @throws IOException when the source is not a readable image or the target can't be written
	 */
	public static void createImageThumbnail(Context context, String largeImagePath,
			String thumbfilePath, int squareSize, int compressLevel) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(largeImagePath, options);
		int longer = Math.max(options.outWidth, options.outHeight);
		if (longer <= 0) {
			throw new IOException("not an image: " + largeImagePath);
		}
		// Decode at the largest power-of-two reduction that stays at least squareSize.
		int sample = 1;
		while (longer / (sample * 2) >= squareSize) {
			sample *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(largeImagePath, options);
		if (bitmap == null) {
			throw new IOException("not an image: " + largeImagePath);
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int decodedLonger = Math.max(width, height);
		if (decodedLonger > squareSize) {
			float scale = (float) squareSize / decodedLonger;
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * scale)),
					Math.max(1, Math.round(height * scale)), true);
			bitmap.recycle();
			bitmap = scaled;
		}
		FileOutputStream out = new FileOutputStream(thumbfilePath);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100 / compressLevel, out);
		} finally {
			out.close();
			bitmap.recycle();
		}
	}
}
