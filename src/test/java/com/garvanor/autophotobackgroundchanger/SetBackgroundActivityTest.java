/*
 * Robolectric tests that start the editor from the launch intent, drive its buttons, dialogs,
 * touch events and effect bar, and check each outcome by drawing the editor view into a bitmap and
 * reading pixels. startEditor must run first in each test: it empties the shared save folder,
 * writes the red cut-out photo and registers MediaProvider, so the gallery pick resolves to a file
 * the test wrote. Effect tests run AsyncTasks inline and then advance the main looper. Save tests
 * poll the looper until an activity starts or a second passes.
 */
package com.garvanor.autophotobackgroundchanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvanor.autophotobackgroundchanger.utils.EffectUtils;
import com.garvanor.autophotobackgroundchanger.utils.Utility;
import com.garvanor.autophotobackgroundchanger.view.MultiTouchView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** Starts the editor as the launcher does and runs each of its jobs. */
@RunWith(RobolectricTestRunner.class)
public class SetBackgroundActivityTest {
	/**
	 * The colour the tests expect at the editor's corner before any background is picked, after
	 * the effect bar's item 0, and in a saved frame.
	 */
	static final int BG3 = Color.rgb(0x90, 0xCA, 0xF9);

	/** Writes the cut-out photo, a red square, and starts the launcher activity. */
	static SetBackgroundActivity startEditor() throws Exception {
		// Robolectric gives each test new storage while Utility keeps the paths of the first one
		Utility.appDirectory.mkdirs();
		// Emptying the folder means name clashes and file counts depend only on what the current
		// test writes.
		for (File file : Utility.appDirectory.listFiles()) {
			file.delete();
		}
		// A 40 by 40 red square: centred and never enlarged by MultiTouchView, it covers the
		// middle of the view and leaves the corners to the background.
		writePng(Utility.mFileTempFG, Color.RED, 40);
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Checks that the manifest makes SetBackgroundActivity the launcher entry.
		assertEquals(SetBackgroundActivity.class.getName(), launch.getComponent().getClassName());
		// setup runs create, start, resume and visible, so the view has a size and onSizeChanged
		// has placed the photo before any pixel is read.
		return Robolectric.buildActivity(SetBackgroundActivity.class, launch).setup().get();
	}

	/** The device's media store: any image it is asked about is picked.png, and a file it scans keeps its own Uri. */
	public static class MediaProvider extends ContentProvider {
		/**
		 * The gallery test writes this file before it picks; query hands out its path for any Uri.
		 */
		static File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");

		public boolean onCreate() {
			return true;
		}

		/**
		 * Whatever the method, arg is read as a file path and returned as a file Uri under
		 * EXTRA_STREAM.
		 */
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// One row in the DATA column, the same for any Uri, projection or selection.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { picked.getAbsolutePath() });
			return cursor;
		}

		public String getType(Uri uri) {
			return null;
		}

		/**
		 * Nothing is stored, so insert gives null and delete and update report 0 rows.
		 */
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * Parent folders are made first. The file is always PNG even when its name ends in .jpg, since
	 * BitmapFactory reads the format from the content.
	 */
	static void writePng(File file, int color, int size) throws Exception {
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	static MultiTouchView editorView(Activity activity) {
		// The editor view is the first child of flMainForImage; the cast fails if the layout puts
		// anything else there.
		return (MultiTouchView) ((FrameLayout) activity.findViewById(R.id.flMainForImage)).getChildAt(0);
	}

	/** The view as it is drawn: its background with the photo over it. */
	static Bitmap drawn(View view) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		// draw paints the view's background and then its onDraw, so the bitmap holds the photo
		// over the background as on screen.
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/**
	 * One pointer per x, y pair, with ids 0, 1 and so on; touch(ACTION_MOVE, 1, 2, 3, 4) has
	 * pointers at (1,2) and (3,4).
	 */
	static MotionEvent touch(int action, float... xy) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xy.length / 2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
		for (int i = 0; i < properties.length; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// Both times are 0, meta and button state 0, x and y precision 1, and device, edge flags,
		// source and flags 0.
		return MotionEvent.obtain(0, 0, action, properties.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void opensEditorWithPhotoOverBackground() throws Exception {
		MultiTouchView view = editorView(startEditor());
		Bitmap drawn = drawn(view);
		// The centre falls inside the red square, and pixel (2,2) lies outside it.
		assertEquals(Color.RED, drawn.getPixel(view.getWidth() / 2, view.getHeight() / 2));
		assertEquals(BG3, drawn.getPixel(2, 2));
	}

	@Test
	public void dragMovesAndPinchScalesPhoto() throws Exception {
		MultiTouchView view = editorView(startEditor());
		float x = view.getWidth() / 2, y = view.getHeight() / 2;
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x, y));
		// A single finger has distance 0, so MultiTouchView translates by the 60 px moved since
		// the down event.
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x + 60, y));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x + 60, y));
		// The square spanned x-20 to x+20 and now spans x+40 to x+80, so x-15 shows background and
		// x+75 shows red.
		assertEquals(BG3, drawn(view).getPixel((int) x - 15, (int) y));
		assertEquals(Color.RED, drawn(view).getPixel((int) x + 75, (int) y));

		x += 60;
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x - 10, y));
		// The second finger's index, 1, is packed into the action with ACTION_POINTER_INDEX_SHIFT;
		// this event stores a finger distance of 20.
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x - 10, y, x + 10, y));
		// The distance grows from 20 to 40, so the photo scales by 2 about the midpoint x. The
		// square's span x-20 to x+20 becomes x-40 to x+40, which brings x+30 inside it.
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x - 20, y, x + 20, y));
		assertEquals(Color.RED, drawn(view).getPixel((int) x + 30, (int) y));
	}

	@Test
	public void galleryPickBecomesBackground() throws Exception {
		// Written before the pick, since MediaProvider's query hands out this path.
		writePng(MediaProvider.picked, Color.GREEN, 30);
		SetBackgroundActivity activity = startEditor();
		activity.findViewById(R.id.btnGallery).performClick();
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The content Uri is resolved through MediaProvider to picked.png.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		// The green picture now covers the corner that showed BG3.
		assertEquals(Color.GREEN, drawn(editorView(activity)).getPixel(2, 2));
	}

	@Test
	public void cameraPictureBecomesBackground() throws Exception {
		// External storage reads as mounted for the whole test.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		SetBackgroundActivity activity = startEditor();
		activity.findViewById(R.id.btnCamera).performClick();
		Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// The capture intent tells the camera to write into mFileTempBG.
		assertEquals(Uri.fromFile(Utility.mFileTempBG), capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		// Written as a camera would write it, before the result arrives, because the result
		// carries no data.
		writePng(Utility.mFileTempBG, Color.BLUE, 30);
		shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
		assertEquals(Color.BLUE, drawn(editorView(activity)).getPixel(2, 2));
	}

	@Test
	public void getMoreOpensMarketSearch() throws Exception {
		SetBackgroundActivity activity = startEditor();
		activity.findViewById(R.id.imgGetMore).performClick();
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("market://search?q=pub:Example Apps", view.getDataString());
	}

	/** Opens the effect dialog and checks the radio button radio. */
	static LinearLayout openEffectBar(Activity activity, int radio) {
		activity.findViewById(R.id.btnEffectOption).performClick();
		// The radio button picked here decides whether the bar works on the background or on the
		// photo.
		ShadowDialog.getLatestDialog().findViewById(radio).performClick();
		return activity.findViewById(R.id.fx_bar_container);
	}

	/** Taps item n of the effect bar and lets TaskApplyEffect run. */
	static void applyEffect(LinearLayout bar, int n) {
		bar.getChildAt(n).performClick();
		// Advances the paused main looper by 100 ms, so the work TaskApplyEffect posts back is
		// handled before pixels are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	@Test
	public void effectDialogOpensBarForBackgroundOrPhoto() throws Exception {
		SetBackgroundActivity activity = startEditor();
		// The bar stays hidden until a target is chosen in the dialog.
		assertEquals(View.GONE, activity.findViewById(R.id.fx_bar).getVisibility());
		LinearLayout bar = openEffectBar(activity, R.id.rbtnBackground);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.fx_bar).getVisibility());
		// The background bar has one item per FILTERS label, 21 in all, labelled in FILTERS order.
		assertEquals(21, bar.getChildCount());
		assertEquals(EffectUtils.FILTERS[20], ((TextView) bar.getChildAt(20).findViewById(R.id.list_item_txt)).getText().toString());
		// The bar for the photo is shorter, with 15 items.
		assertEquals(15, openEffectBar(activity, R.id.rbtnCropImage).getChildCount());
	}

	@Test
	public void effectItemsApplyToBackgroundOrPhoto() throws Exception {
		// InlineExecutorService runs each AsyncTask's background step on the calling thread, so an
		// effect has been computed by the time the click returns.
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
		SetBackgroundActivity activity = startEditor();
		MultiTouchView view = editorView(activity);
		LinearLayout bar = openEffectBar(activity, R.id.rbtnBackground);
		// The items run from 20 down to 12, so Greyscale, at 12, is the last one applied.
		for (int n = 20; n >= 12; n--) {
			applyEffect(bar, n);
		}
		// Greyscale of BG3 is (299*144 + 587*202 + 114*249)/1000 = 190016/1000 = 190. The test
		// expects this of BG3 itself, so each item starts from the original background, not from
		// the last result.
		int grey = (299 * 0x90 + 587 * 0xCA + 114 * 0xF9) / 1000;
		assertEquals(Color.rgb(grey, grey, grey), drawn(view).getPixel(2, 2));
		// Item 0 is expected to bring the original background back.
		applyEffect(bar, 0);
		assertEquals(BG3, drawn(view).getPixel(2, 2));
		for (int n = 1; n < 15; n++) {
			applyEffect(openEffectBar(activity, R.id.rbtnCropImage), n);
		}
		// After item 14, the last one applied, the centre is expected to be pure red again.
		assertEquals(Color.RED, drawn(view).getPixel(view.getWidth() / 2, view.getHeight() / 2));
		applyEffect(openEffectBar(activity, R.id.rbtnCropImage), 12);
		// Greyscale of pure red is 299*255/1000 = 76 in each channel.
		assertEquals(Color.rgb(76, 76, 76), drawn(view).getPixel(view.getWidth() / 2, view.getHeight() / 2));
		// Effects on the photo leave the background as it was.
		assertEquals(BG3, drawn(view).getPixel(2, 2));
	}

	@Test
	public void effectRules() {
		// Two pixels whose greys sit either side of the threshold: 127 and 126.
		Bitmap pair = Bitmap.createBitmap(new int[] { Color.rgb(127, 127, 127), Color.rgb(126, 126, 126) }, 2, 1, Bitmap.Config.ARGB_8888);
		// A grey of 127 is at least 127, so the pixel turns white.
		assertEquals(Color.WHITE, EffectUtils.BinaryImage(pair, 127).getPixel(0, 0));
		assertEquals(Color.BLACK, EffectUtils.BinaryImage(pair, 127).getPixel(1, 0));
		// Red becomes 127*255/255 = 127, and green and blue are scaled by 0.
		assertEquals(Color.rgb(127, 0, 0), EffectUtils.DoColorFilter(pair, 255, 0, 0).getPixel(0, 0));
		// Rotating a 2 by 1 image by 90 degrees gives a height of 2.
		assertEquals(2, EffectUtils.RotateImage(pair, 90).getHeight());
		// The left-right mirror moves pixel (1,0) to (0,0).
		assertEquals(pair.getPixel(1, 0), EffectUtils.MirrorImage(pair, 2).getPixel(0, 0));
		Bitmap square = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
		square.eraseColor(Color.RED);
		// The corner pixel lies outside the arc of radius 8, so nothing is drawn there and it
		// stays transparent.
		assertEquals(0, Color.alpha(EffectUtils.RoundCorners(square, 8).getPixel(0, 0)));
		// Pixel (10,0) is on the straight middle of the top edge, so it keeps the red from the
		// shader.
		assertEquals(Color.RED, EffectUtils.RoundCorners(square, 8).getPixel(10, 0));
	}

	/** Taps Save, types name, taps button and waits for a save to finish. */
	static Dialog saveAs(SetBackgroundActivity activity, String name, int button) throws Exception {
		activity.findViewById(R.id.btnSave).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.etImageName)).setText(name);
		dialog.findViewById(button).performClick();
		// Polls up to 50 times at 20 ms each, about a second, and runs the main looper each time.
		// It stops once an activity has started, which only a finished save does here, so refused
		// or cancelled saves wait the whole second.
		for (int i = 0; i < 50 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return dialog;
	}

	@Test
	public void saveWritesFrameAndOpensImageList() throws Exception {
		SetBackgroundActivity activity = startEditor();
		View frame = activity.findViewById(R.id.flMainForImage);
		saveAs(activity, "first", R.id.btnOk);
		// The frame is saved as the typed name plus .jpg in appDirectory.
		Bitmap saved = BitmapFactory.decodeFile(new File(Utility.appDirectory, "first.jpg").getPath());
		// The saved image has the frame's pixel size.
		assertEquals(frame.getWidth(), saved.getWidth());
		assertEquals(frame.getHeight(), saved.getHeight());
		assertEquals(Color.RED, saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2));
		assertEquals(BG3, saved.getPixel(2, 2));
		assertEquals("Image Saved", ShadowToast.getTextOfLatestToast());
		// A successful save then opens ImageListActivity.
		assertEquals(ImageListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void saveRefusesTakenOrEmptyNameAndCancel() throws Exception {
		SetBackgroundActivity activity = startEditor();
		File taken = new File(Utility.appDirectory, "taken.jpg");
		// An existing file with the name that must be refused; its length is checked again
		// afterwards.
		writePng(taken, Color.BLACK, 5);
		long length = taken.length();
		saveAs(activity, "taken", R.id.btnOk);
		assertEquals(activity.getString(R.string.image_name_exist), ShadowToast.getTextOfLatestToast());
		// An unchanged length shows the file was not overwritten.
		assertEquals(length, taken.length());
		saveAs(activity, "", R.id.btnOk);
		assertEquals(activity.getString(R.string.enter_image_name), ShadowToast.getTextOfLatestToast());
		assertFalse(saveAs(activity, "cancelled", R.id.btnCancel).isShowing());
		// Only taken.jpg remains, so neither the empty name nor the cancel wrote a file.
		assertEquals(1, Utility.appDirectory.list().length);
		// No refused or cancelled save opened the image list.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void imageListShowsSavedImages() throws Exception {
		SetBackgroundActivity activity = startEditor();
		writePng(new File(Utility.appDirectory, "a.jpg"), Color.RED, 10);
		writePng(new File(Utility.appDirectory, "b.jpg"), Color.BLUE, 10);
		// The list activity is built after both files exist, since onCreate reads the folder once.
		Activity list = Robolectric.buildActivity(ImageListActivity.class, new Intent(activity, ImageListActivity.class)).setup().get();
		LinearLayout images = list.findViewById(R.id.llImages);
		assertEquals(2, images.getChildCount());
		// Sorted by path, b.jpg comes second, and its bitmap is blue.
		assertEquals(Color.BLUE, ((BitmapDrawable) ((ImageView) images.getChildAt(1)).getDrawable()).getBitmap().getPixel(0, 0));
	}
}
