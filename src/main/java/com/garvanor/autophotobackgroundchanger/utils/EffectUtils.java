package com.garvanor.autophotobackgroundchanger.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

/** The effects of the effect bar; each returns a new Bitmap computed from the one given. */
public class EffectUtils {
	/** Labels of the effect bar, in the order of TaskApplyEffect's cases; 0 is the original. */
	public static final String[] FILTERS = { "None", "Alpha Blend", "Black White", "Boost Red", "Boost Green", "Boost Blue", "Brownish", "Contrast", "Color Depth",
			"Red", "Green", "Blue", "Greyscale", "Hard Light", "Mirror", "Rotate", "Blur", "Glass", "Round", "Vignette", "Vintage" };

	/** Maps a pixel at x, y with colour c to its new colour. */
	private interface PixelOp {
		int apply(int x, int y, int c);
	}

	/**
	 * Visits pixels in row order: with width 4, index 9 is x 1, y 2. The result is always
	 * ARGB_8888, whatever the config of src.
	 */
	private static Bitmap mapPixels(Bitmap src, PixelOp op) {
		int width = src.getWidth(), height = src.getHeight();
		int[] pixels = new int[width * height];
		src.getPixels(pixels, 0, width, 0, 0, width, height);
		for (int i = 0; i < pixels.length; i++) {
			pixels[i] = op.apply(i % width, i / width, pixels[i]);
		}
		return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
	}

	/** Colour c with its alpha and the given channels, each capped to 0..255. */
	private static int argb(int c, double red, double green, double blue) {
		// Alpha passes through unchanged, so transparent parts stay transparent under every colour
		// effect.
		return Color.argb(Color.alpha(c), cap(red), cap(green), cap(blue));
	}

	private static int cap(double value) {
		// Clamps first, then truncates: 255.9 gives 255, -3 gives 0.
		return (int) Math.max(0, Math.min(255, value));
	}

	private static int grey(int c) {
		// Integer luma with weights summing to 1000; rgb(0x90, 0xCA, 0xF9) gives 190016 / 1000 =
		// 190.
		return (299 * Color.red(c) + 587 * Color.green(c) + 114 * Color.blue(c)) / 1000;
	}

	/** The image with its left-right mirror laid over it at half opacity. */
	public static Bitmap AlphaBlending(Bitmap src) {
		Bitmap out = src.copy(Bitmap.Config.ARGB_8888, true);
		Paint paint = new Paint();
		// 128 of 255 is about half opacity.
		paint.setAlpha(128);
		// The left-right mirror has the same size as src, so it covers the copy exactly from 0, 0.
		new Canvas(out).drawBitmap(MirrorImage(src, 2), 0, 0, paint);
		return out;
	}

	/**
	 * Grey equal to threshold counts as white: at threshold 127, grey 127 is white and 126 is
	 * black.
	 */
	public static Bitmap BinaryImage(Bitmap src, final int threshold) {
		return mapPixels(src, (x, y, c) -> grey(c) >= threshold ? argb(c, 255, 255, 255) : argb(c, 0, 0, 0));
	}

	/** type 1, 2 or 3 raises red, green or blue by percent. */
	public static Bitmap BoostColorType(Bitmap src, final int type, final float percent) {
		// percent is a float, so this divides without truncation: 50 gives 1.5, and red 200
		// becomes 300, capped to 255.
		final double factor = 1 + percent / 100;
		return mapPixels(src, (x, y, c) -> argb(c, Color.red(c) * (type == 1 ? factor : 1), Color.green(c) * (type == 2 ? factor : 1), Color.blue(c) * (type == 3 ? factor : 1)));
	}

	public static Bitmap BrownishFilter(Bitmap src) {
		// grey - 20 goes below 0 for dark pixels; cap brings it back to 0.
		return mapPixels(src, (x, y, c) -> argb(c, grey(c) + 40, grey(c) + 20, grey(c) - 20));
	}

	public static Bitmap CreateContrast(Bitmap src, int value) {
		// value 0 leaves channels as they are, -100 turns every channel to 128, and 100 gives
		// factor 4, so red 160 becomes 256, capped to 255.
		final double contrast = Math.pow((100 + value) / 100.0, 2);
		return mapPixels(src, (x, y, c) -> argb(c, (Color.red(c) - 128) * contrast + 128, (Color.green(c) - 128) * contrast + 128, (Color.blue(c) - 128) * contrast + 128));
	}

	/** Each channel rounded down to a multiple of offset. */
	public static Bitmap DecreaseColorDepth(Bitmap src, final int offset) {
		// Integer division: offset 64 turns 200 into 192. An offset of 0 throws
		// ArithmeticException.
		return mapPixels(src, (x, y, c) -> argb(c, Color.red(c) / offset * offset, Color.green(c) / offset * offset, Color.blue(c) / offset * offset));
	}

	/** Each channel scaled by the given value over 255. */
	public static Bitmap DoColorFilter(Bitmap src, final int red, final int green, final int blue) {
		// 255 keeps a channel and 0 clears it; red 127 with red 255 stays 127.
		return mapPixels(src, (x, y, c) -> argb(c, Color.red(c) * red / 255.0, Color.green(c) * green / 255.0, Color.blue(c) * blue / 255.0));
	}

	public static Bitmap DoGreyscale(Bitmap src) {
		return mapPixels(src, (x, y, c) -> argb(c, grey(c), grey(c), grey(c)));
	}

	/** The image blended with itself by the hard light rule. */
	public static Bitmap HardLightMode(Bitmap src) {
		return mapPixels(src, (x, y, c) -> argb(c, hardLight(Color.red(c)), hardLight(Color.green(c)), hardLight(Color.blue(c))));
	}

	private static int hardLight(int v) {
		// Below 128 a channel darkens, above it brightens: 64 gives 32, 192 gives 224, and 0 and
		// 255 stay as they are.
		return v < 128 ? 2 * v * v / 255 : 255 - 2 * (255 - v) * (255 - v) / 255;
	}

	/** type 2 flips left-right, any other type top-bottom. */
	public static Bitmap MirrorImage(Bitmap src, int type) {
		Matrix matrix = new Matrix();
		// A scale of -1 flips about the origin; createBitmap returns the bounding box of the
		// mapped image, so the result keeps the size of src.
		matrix.preScale(type == 2 ? -1 : 1, type == 2 ? 1 : -1);
		return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, false);
	}

	public static Bitmap RotateImage(Bitmap src, float degrees) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		// Filtering smooths the in-between samples of a rotation. The bounding box is returned, so
		// 90 degrees turns a 2x1 image into 1x2.
		return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
	}

	/** Averages each pixel over a box range pixels wide, a row pass then a column pass. */
	public static Bitmap BoxBlur(Bitmap src, int range) {
		int width = src.getWidth(), height = src.getHeight();
		int[] pixels = new int[width * height];
		src.getPixels(pixels, 0, width, 0, 0, width, height);
		// Row pass: each line is a row, 1 apart within it and width apart between rows. range 5
		// and range 4 both give radius 2.
		blurLines(pixels, width, height, range / 2, 1, width);
		// Column pass on the row-blurred pixels: lines are columns, width apart within one and 1
		// apart between them.
		blurLines(pixels, height, width, range / 2, width, 1);
		return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
	}

	/** Blurs count lines of length pixels, step apart within a line and stride apart between lines, with running sums. */
	private static void blurLines(int[] pixels, int length, int count, int radius, int step, int stride) {
		// The line is copied because results are written back into pixels; the running sum must
		// subtract unblurred values.
		int[] line = new int[length];
		for (int l = 0; l < count; l++) {
			int[] sums = new int[4];
			int n = 0;
			for (int i = 0; i < length; i++) {
				line[i] = pixels[l * stride + i * step];
			}
			// Starting at -radius preloads line[0..radius]. Near the ends n counts only the pixels
			// inside the line, so edges average fewer pixels instead of padding.
			for (int i = -radius; i < length; i++) {
				if (i + radius < length) {
					n++;
					for (int s = 0; s < 4; s++) {
						// The four bytes are summed apart. A sum of at most 255 times length can't
						// overflow an int for any bitmap size.
						sums[s] += (line[i + radius] >>> (8 * s)) & 0xFF;
					}
				}
				// The pixel leaving the box on the left is dropped, so each step costs the same
				// for any radius.
				if (i - radius - 1 >= 0) {
					n--;
					for (int s = 0; s < 4; s++) {
						sums[s] -= (line[i - radius - 1] >>> (8 * s)) & 0xFF;
					}
				}
				if (i >= 0) {
					int c = 0;
					for (int s = 0; s < 4; s++) {
						// Each average is 0..255, so the bytes don't overlap. With radius 0, n is
						// 1 and every pixel stays unchanged.
						c |= (sums[s] / n) << (8 * s);
					}
					pixels[l * stride + i * step] = c;
				}
			}
		}
	}

	/** The image with its faded reflection below it. */
	public static Bitmap MirrorImageGlass(Bitmap src) {
		// Twice as tall: src fills the top half, its reflection the bottom half.
		Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight() * 2, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		canvas.drawBitmap(src, 0, 0, null);
		Paint paint = new Paint();
		// 100 of 255 is about 39% opacity.
		paint.setAlpha(100);
		// Type 1 flips top-bottom, so the reflection starts with the bottom row of src.
		canvas.drawBitmap(MirrorImage(src, 1), 0, src.getHeight(), paint);
		return out;
	}

	/** Corners outside radius made transparent. */
	public static Bitmap RoundCorners(Bitmap src, float radius) {
		Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// The shader draws src at its own coordinates, which match the rect from 0, 0; CLAMP only
		// matters outside src.
		paint.setShader(new BitmapShader(src, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		new Canvas(out).drawRoundRect(new RectF(0, 0, src.getWidth(), src.getHeight()), radius, radius, paint);
		return out;
	}

	/** Darker towards the edges. */
	public static Bitmap Vignette(Bitmap src) {
		final float cx = src.getWidth() / 2f, cy = src.getHeight() / 2f;
		return mapPixels(src, (x, y, c) -> {
			// f is 1 at the centre and 1 - 0.8 = 0.2 at the corners, where the squared distance
			// equals cx² + cy².
			double f = 1 - 0.8 * ((x - cx) * (x - cx) + (y - cy) * (y - cy)) / (cx * cx + cy * cy);
			return argb(c, Color.red(c) * f, Color.green(c) * f, Color.blue(c) * f);
		});
	}

	/** A faded, warm-toned look: contrast lowered, blacks lifted towards brown. */
	public static Bitmap VintageEffect(Bitmap src) {
		// Black becomes rgb(60, 45, 30) and white becomes rgb(238, 223, 183).
		return mapPixels(src, (x, y, c) -> argb(c, Color.red(c) * 0.7 + 60, Color.green(c) * 0.7 + 45, Color.blue(c) * 0.6 + 30));
	}
}
