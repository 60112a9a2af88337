/*
 * Picks power-of-two sample sizes for decoding image files at reduced resolution. readBounds reads
 * only the dimensions, and both calculations start from them: one targets a requested size, the
 * other the heap still free. decodeSampledBitmapFromResource then decodes the pixels with the
 * chosen size.
 */
package TorleNia;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public class Image {

	/**
	 * Doubles the size while both half-dimensions, divided by it, still reach the request. For a
	 * 4000x3000 image asked for 500x500, the halves are 2000x1500: sizes 1 and 2 pass and 4 fails
	 * (1500/4=375). The result is 4, which decodes to 1000x750, never below the request.
	 */
	public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		int halfHeight = options.outHeight / 2;
		int halfWidth = options.outWidth / 2;
		while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}

	public Bitmap decodeSampledBitmapFromResource(File file, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = readBounds(file);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		// The bounds pass left this flag true, and with it set decodeFile returns no bitmap, so it
		// must be cleared before the real decode.
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(file.getPath(), options);
	}

	// smallest sample size at which the whole image (4 bytes a pixel) fits the memory left to the app
	public int CalculateAppInSampleSize(File file) {
		BitmapFactory.Options options = readBounds(file);
		Runtime rt = Runtime.getRuntime();
		long free = rt.maxMemory() - (rt.totalMemory() - rt.freeMemory());
		int inSampleSize = 1;
		// The cast makes the product long, so large images cannot overflow int. Free memory is the
		// max heap minus what is already in use.
		while ((long) (options.outWidth / inSampleSize) * (options.outHeight / inSampleSize) * 4 > free) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}

	// the image's size only, without decoding its pixels
	private BitmapFactory.Options readBounds(File file) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), options);
		return options;
	}
}
