package com.lx.app.testsupport;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A picture file as the device's gallery or camera leaves it, made by the test (a small plain
 * JPEG), to hand to the app through the same onActivityResult path the gallery or camera uses.
 * Needs @GraphicsMode(NATIVE) so the bytes are a real image.
 */
public final class TestPhoto {

	private TestPhoto() {
	}

	/** Writes the picture to the file (creating its folder) and returns the file. */
	public static File at(File file) throws IOException {
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.rgb(63, 143, 210));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}
}
