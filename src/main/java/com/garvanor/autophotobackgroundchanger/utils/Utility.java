package com.garvanor.autophotobackgroundchanger.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.widget.TextView;

import java.io.File;

/**
 * The paths are fixed when this class first loads, so a later change of external storage isn't
 * seen.
 */
public class Utility {
	/** Saved images go here; it is made when the app starts. */
	public static File appDirectory = new File(Environment.getExternalStorageDirectory(), "AutoPhotoBackgroundChanger");
	/** The cut-out photo that the editor places over the background. */
	public static File mFileTempFG = new File(Environment.getExternalStorageDirectory(), "temp_fg.png");
	/** Where the camera writes the background it takes. */
	public static File mFileTempBG = new File(Environment.getExternalStorageDirectory(), "temp_bg.jpg");

	private static final String FONT = "fonts/DejaVuSans.ttf";

	static {
		// Runs once, on class load; mkdirs returns false when the folder already exists, which is
		// fine here.
		appDirectory.mkdirs();
	}

	/**
	 * Decodes the image at path, scaled down to fit inside width x height; null when it can't be
	 * decoded.
	 */
	public static Bitmap setSelectedImage(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This first pass only reads the size and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = 1;
		// Halves while the halved image still covers width x height, so the decoded image stays at
		// least that large: 4000x3000 into 1000x700 gives 4, decoding 1000x750.
		while (options.outWidth / (options.inSampleSize * 2) >= width && options.outHeight / (options.inSampleSize * 2) >= height) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return null;
		}
		// One scale for both sides keeps the aspect ratio. Images already inside the box are never
		// enlarged.
		float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		if (scale >= 1) {
			return bitmap;
		}
		// 1000x750 into 1000x700 gives scale 0.933, so 933x700. A side is kept at 1 or more, since
		// createScaledBitmap rejects 0.
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)), Math.max(1, (int) (bitmap.getHeight() * scale)), true);
	}

	public static Drawable convertToDrawable(Bitmap bitmap, Context context) {
		return new BitmapDrawable(context.getResources(), bitmap);
	}

	public static void setHeaderFont(Context context, TextView textView) {
		textView.setTypeface(Typeface.createFromAsset(context.getAssets(), FONT), Typeface.BOLD);
	}

	public static void setFont(Context context, TextView textView) {
		textView.setTypeface(Typeface.createFromAsset(context.getAssets(), FONT));
	}
}
