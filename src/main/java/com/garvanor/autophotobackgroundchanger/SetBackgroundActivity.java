/*
 * Lets the user place a foreground image, loaded from a temporary file, over a chosen background,
 * apply filters to either layer and save the combined picture. onCreate sets up ads, views and
 * listeners, then puts a MultiTouchView holding the foreground into the frame with a default
 * background drawable. The camera and gallery buttons start activities, and onActivityResult
 * replaces the background bitmap with their result. Tapping an effect runs TaskApplyEffect on a
 * fresh copy of whichever layer isEffectOnBackground selects. Saving goes through the name dialog,
 * then joinBitmap captures the frame, the handler shows an interstitial if one is ready, and
 * savePhoto writes the file off the UI thread.
 */
package com.garvanor.autophotobackgroundchanger;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;
import com.garvanor.autophotobackgroundchanger.utils.EffectUtils;
import com.garvanor.autophotobackgroundchanger.utils.Utility;
import com.garvanor.autophotobackgroundchanger.view.MultiTouchView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class SetBackgroundActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {
	/**
	 * Chooses which layer effects apply to. It also sets the effect bar length: items 0..20 for
	 * the background, 0..14 for the foreground.
	 */
	private boolean isEffectOnBackground = false;
	private FrameLayout flMainForImage;
	ImageView btnEffectOption;

	/**
	 * Unfiltered foreground decoded in init. Effects are applied to copies, so this stays the
	 * original.
	 */
	private Bitmap bitmapForground;

	/**
	 * Unfiltered background, starting as bg3 and replaced by camera or gallery results. Effects on
	 * the background start from this bitmap, not from what is currently displayed.
	 */
	private Bitmap bitmapBackground;
	private int mScreenHeight;
	private int mScreenWidth;
	private ProgressDialog pd;
	private InterstitialAd interstitial;
	/**
	 * Set to 101 by the handler so that closing the interstitial knows it must continue with
	 * saving. This is separate from the activity request code 101.
	 */
	private int id;
	/**
	 * Composite captured by joinBitmap, kept until savePhoto runs, either straight from the
	 * handler or after the ad closes.
	 */
	private Bitmap bit;
	MultiTouchView multiTouchView;

	/**
	 * Effect thumbnails. Bar item k, for k >= 1, shows fxs[k - 1]. Item 0 is the "no effect" entry
	 * and has no thumbnail.
	 */
	static final int fxs[] = { R.drawable.fx_1, R.drawable.fx_2, R.drawable.fx_3, R.drawable.fx_4, R.drawable.fx_5, R.drawable.fx_6, R.drawable.fx_7, R.drawable.fx_8,
			R.drawable.fx_9, R.drawable.fx_10, R.drawable.fx_11, R.drawable.fx_12, R.drawable.fx_13, R.drawable.fx_14, R.drawable.fx_15, R.drawable.fx_16, R.drawable.fx_17,
			R.drawable.fx_18, R.drawable.fx_19, R.drawable.fx_20 };
	ArrayList<LinearLayout> selectedViewList;

	@Override
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		multiTouchView = new MultiTouchView(this);
		setContentView(R.layout.set_background_activity);
		// The order matters: bindView must run before addListner, which uses btnEffectOption, and
		// init must run before setPinchWidget so bitmapForground is already decoded.
		loadAd();
		bindView();
		init();
		addListner();
		setBackground(getResources().getDrawable(R.drawable.bg3));
		multiTouchView.setPinchWidget(bitmapForground);
		// Whatever the layout put in the frame is replaced by the multi-touch view. Because of
		// this, the frame's drawing cache later captures exactly the background plus the
		// positioned foreground.
		flMainForImage.removeAllViews();
		flMainForImage.addView(multiTouchView);
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private void setBackground(final Drawable drawable) {
		// View.setBackground exists only from API 16. Older devices fall back to the deprecated
		// setBackgroundDrawable.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
			multiTouchView.setBackground(drawable);
		} else {
			multiTouchView.setBackgroundDrawable(drawable);
		}

	}

	private void init() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		mScreenHeight = metrics.heightPixels;
		mScreenWidth = metrics.widthPixels;
		// Uses the same resource that onCreate shows as the background, so background effects work
		// before the user picks a picture.
		bitmapBackground = ((BitmapDrawable) getResources().getDrawable(R.drawable.bg3)).getBitmap();
		// Decodes the foreground from Utility's temp file, bounded by the screen size read just
		// above.
		bitmapForground = Utility.setSelectedImage(Utility.mFileTempFG.getAbsolutePath(), mScreenWidth, mScreenHeight);
		Utility.setHeaderFont(this, (TextView) findViewById(R.id.tvHeader));
	}

	private void bindView() {
		btnEffectOption = (ImageView) findViewById(R.id.btnEffectOption);
		flMainForImage = (FrameLayout) findViewById(R.id.flMainForImage);
	}

	private void addListner() {
		findViewById(R.id.btnCamera).setOnClickListener(this);
		findViewById(R.id.btnGallery).setOnClickListener(this);
		findViewById(R.id.btnSave).setOnClickListener(this);
		btnEffectOption.setOnClickListener(this);
		findViewById(R.id.imgGetMore).setOnClickListener(this);

	}

	public void loadAd() {
		NativeExpressAdView nAd = (NativeExpressAdView) findViewById(R.id.adViewN);
		AdRequest adRequestn = new AdRequest.Builder().build();
		nAd.loadAd(adRequestn);
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId(getString(R.string.admob_inter));
		AdRequest adRequest1 = new AdRequest.Builder().build();
		interstitial.loadAd(adRequest1);
		// The listener runs only when an ad is closed. Saving then continues here instead of in
		// the handler, so the photo is written after the ad rather than under it.
		interstitial.setAdListener(new AdListener() {

			public void onAdClosed() {
				switch (id) {
				case 101:
					if (bit != null) {
						savePhoto(bit);
					}
					break;
				default:
					break;
				}

			}
		});

	}

	private void showGetMoreDailog() {
		final Dialog builder = new Dialog(this, R.style.dialog);
		// Android requires requestFeature to be called before setContentView, so the order of
		// these calls is fixed.
		builder.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		builder.setContentView(R.layout.custom_dialogc);
		builder.show();
		((TextView) builder.findViewById(R.id.tv_message)).setText("Get more application?");
		Button btnYes = (Button) builder.findViewById(R.id.btn_yes);
		Button btnNo = (Button) builder.findViewById(R.id.btn_no);
		btnYes.setText("Yes");
		btnNo.setText("No");
		btnYes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadGetmore();
				builder.dismiss();
			}
		});
		btnNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				builder.dismiss();
			}
		});
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, View view, final int position, long rowId) {
		// The 100 ms delay lets the tap finish before TaskApplyEffect's constructor opens its
		// progress dialog.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				new TaskApplyEffect(position).execute();
			}
		}, 100);
	}

	private void loadGetmore() {
		Intent intentG = new Intent(Intent.ACTION_VIEW);
		// Opens a store search through ACTION_VIEW. This throws if no app handles the market
		// scheme.
		intentG.setData(Uri.parse("market://search?q=pub:Example Apps"));
		startActivity(intentG);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgGetMore:
			loadGetmore();
			break;
		case R.id.btnSave:
			mConfirmImageName();
			break;
		case R.id.btnCamera:
			takePicture();
			break;
		case R.id.btnGallery:
			Intent intent = new Intent(android.content.Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(intent, 101);
			break;
		case R.id.btnEffectOption:
			chooseEffectForDialog();
			break;

		default:
			// effect items carry their filter index as tag
			final int pos = (Integer) v.getTag();
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					new TaskApplyEffect(pos).execute();
				}
			}, 100);
			break;
		}

	}

	public void joinBitmap() {
		// The drawing cache is built here on the UI thread. The worker thread below only reads the
		// result.
		flMainForImage.setDrawingCacheEnabled(true);
		flMainForImage.buildDrawingCache();
		flMainForImage.refreshDrawableState();
		new Thread() {
			public void run() {
				try {
					bit = flMainForImage.getDrawingCache();
					if (bit != null) {
						// Sends what 1 when a bitmap was captured and 0 when it was not. The
						// handler turns these into a save or an error toast.
						handler.sendEmptyMessage(1);
					} else {
						handler.sendEmptyMessage(0);
					}

				} catch (Exception e) {

				}
			}
		}.start();
	}

	/**
	 * Starts as a millisecond timestamp string. Confirming a name in the save dialog replaces it
	 * before joinBitmap runs.
	 */
	String imageName = System.currentTimeMillis() + "";

	// what == 1: drawing cache captured, 0: capture failed
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				Toast.makeText(SetBackgroundActivity.this, "Photo not Edit Successfully!", Toast.LENGTH_SHORT).show();
			} else {
				// Marks the pending save for onAdClosed. When no ad is loaded, the photo is saved
				// straight away.
				id = 101;
				if (interstitial != null && interstitial.isLoaded()) {
					interstitial.show();
				} else {
					savePhoto(bit);
				}

			}

		};
	};

	public void savePhoto(final Bitmap bitmap) {
		// Cancelable progress dialog stored in the field pd. Both outcomes of the worker thread
		// dismiss it on the UI thread.
		pd = ProgressDialog.show(this, "", "Wait Please,Saving Image..", true, true);
		Thread thread = new Thread() {
			public void run() {
				File file = new File(Utility.appDirectory, imageName + ".jpg");
				FileOutputStream out;
				try {
					out = new FileOutputStream(file);
					// The stream is closed before the result is checked. A false return then goes
					// to the same catch as I/O failures and shows "Image not Saved".
					boolean written = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
					out.close();
					if (!written)
						throw new IOException("Image not written");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// On success the saved-image list opens before the toast appears.
							startActivity(new Intent(SetBackgroundActivity.this, ImageListActivity.class));
							pd.dismiss();
							Toast.makeText(SetBackgroundActivity.this, "Image Saved", Toast.LENGTH_LONG).show();
						}
					});
				} catch (Exception e) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							pd.dismiss();
							Toast.makeText(SetBackgroundActivity.this, "Image not Saved", Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		};
		thread.start();
	}

	private void takePicture() {
		final Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
		Uri mImageCaptureUri = null;
		try {
			String state = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(state)) {
				// The output Uri stays null unless external storage is mounted. The camera request
				// is sent either way, and a result for request 102 is read back from mFileTempBG.
				mImageCaptureUri = Uri.fromFile(Utility.mFileTempBG);
			}
			intent.putExtra("output", mImageCaptureUri);
			intent.putExtra("return-data", true);
			startActivityForResult(intent, 102);
		} catch (final ActivityNotFoundException e) {
			com.garvanor.autophotobackgroundchanger.utils.Log.e("error", "cannot take picture" + e);
		}
	}

	@Override
	@SuppressWarnings("deprecation")
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// 101 is the gallery pick from onClick and 102 is the camera from takePicture. Results
			// that are not RESULT_OK leave the background unchanged.
			case 101:
				bitmapBackground = Utility.setSelectedImage(getGalleryImagePath(data), mScreenWidth, mScreenHeight);
				setBackground(Utility.convertToDrawable(bitmapBackground, this));
				break;
			case 102:
				bitmapBackground = Utility.setSelectedImage(Utility.mFileTempBG.getAbsolutePath(), mScreenWidth, mScreenHeight);
				setBackground(Utility.convertToDrawable(bitmapBackground, this));
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private String getGalleryImagePath(Intent data) {
		Uri imgUri = data.getData();
		String filePath = "";
		String type = data.getType();
		// The media store is queried only when the result intent has no MIME type. Otherwise the
		// method returns the empty string it started with.
		if (type == null) {
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			Cursor cursor = getContentResolver().query(imgUri, filePathColumn, null, null, null);
			try {
				// Reads the DATA column of the first row as a file path. The cursor is closed in
				// finally even if reading fails.
				cursor.moveToFirst();
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				filePath = cursor.getString(columnIndex);
			} finally {
				cursor.close();
			}
		}

		return filePath;
	}

	@SuppressLint("SimpleDateFormat")
	private void mConfirmImageName() {
		final Dialog builder = new Dialog(this, R.style.dialog);
		builder.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		builder.setContentView(R.layout.delete_custom_dialog_icon);
		builder.show();

		final TextView tvFileSize = (TextView) builder.findViewById(R.id.tv_file_size);
		final TextView tvFileName = (TextView) builder.findViewById(R.id.tv_file_name);
		final TextView tvTitle = (TextView) builder.findViewById(R.id.tv_title);
		final EditText etImageName = (EditText) builder.findViewById(R.id.etImageName);
		etImageName.setVisibility(View.VISIBLE);

		// The suggested name is the current date and time with fields run together, such as day,
		// month abbreviation and two-digit year, followed by the time with underscores and an
		// AM/PM marker.
		DateFormat df = new SimpleDateFormat("ddMMMyyHH_mm_ssa");
		String date = df.format(Calendar.getInstance().getTime());
		etImageName.setText(date);
		tvTitle.setText(getString(R.string.save));
		tvFileName.setText("Image Name :");
		tvFileSize.setVisibility(View.GONE);
		final Button btnOk = (Button) builder.findViewById(R.id.btnOk);
		final Button btnCancle = (Button) builder.findViewById(R.id.btnCancel);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String imageoname = etImageName.getText().toString();
				if (imageoname.length() > 0) {
					// The existence check uses name + ".jpg" in appDirectory, the same path
					// savePhoto writes to, so an existing file is never overwritten.
					File file = new File(Utility.appDirectory + "/" + imageoname + ".jpg");
					if (file.exists()) {
						Toast.makeText(SetBackgroundActivity.this, getString(R.string.image_name_exist), Toast.LENGTH_LONG).show();
					} else {
						imageName = imageoname;
						joinBitmap();
					}
				} else {
					Toast.makeText(SetBackgroundActivity.this, getString(R.string.enter_image_name), Toast.LENGTH_LONG).show();
				}
				// The dialog closes in every branch, so after an error toast the user has to press
				// Save again.
				builder.dismiss();
			}
		});

		btnCancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				builder.dismiss();
			}
		});

	}

	/**
	 * A highlight is restored only when this is above 0. At -1 nothing is selected after the bar
	 * is rebuilt.
	 */
	int currentPos = -1;

	private void setupFxs() {
		findViewById(R.id.fx_bar).setVisibility(View.VISIBLE);
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.fx_bar_container);
		// Rebuilding from scratch lets the bar switch between the 15-item foreground set and the
		// 21-item background set.
		linearLayout.removeAllViews();
		selectedViewList = new ArrayList<LinearLayout>();
		selectedViewList.clear();
		LayoutInflater localLayoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		int size = isEffectOnBackground ? 20 : 14;
		// The bound is inclusive. Example: size 14 gives items 0..14, 15 entries, so filters 15 to
		// 20 in TaskApplyEffect can only be reached when the target is the background.
		for (int effectNum = 0; effectNum <= size; effectNum++) {
			View item = localLayoutInflater.inflate(R.layout.item_fx, null);
			LinearLayout linearSelect = (LinearLayout) item.findViewById(R.id.list_container);
			linearLayout.setTag(effectNum);
			// This tag becomes the filter number that onClick's default branch passes to
			// TaskApplyEffect.
			item.setTag(effectNum);
			item.setOnClickListener(this);
			if (effectNum != 0)
				((ImageView) item.findViewById(R.id.list_item_img)).setImageResource(fxs[effectNum - 1]);

			((TextView) item.findViewById(R.id.list_item_txt)).setText(EffectUtils.FILTERS[effectNum]);
			Utility.setFont(this, (TextView) item.findViewById(R.id.list_item_txt));
			linearLayout.addView(item);
			selectedViewList.add(linearSelect);
		}

		if (currentPos > 0) {
			selectedViewList.get(currentPos).setSelected(true);
		}
	}

	/**
	 * Applies one numbered filter to a copy of the target layer off the UI thread and then
	 * displays the result. Filter 0, or any number without a case, leaves the copy unchanged, so
	 * choosing it shows the original layer again.
	 */
	private class TaskApplyEffect extends AsyncTask<Void, Void, Void> {
		Bitmap mBitmap;
		int filter = 0;
		ProgressDialog pd;

		public TaskApplyEffect(int filter) {
			this.filter = filter;
			// The progress dialog is shown in the constructor, so the task must be created on the
			// UI thread, as the Handler posts in this class do. This pd shadows the activity's
			// field.
			pd = new ProgressDialog(SetBackgroundActivity.this);
			pd.setMessage("Applying Effect");
			pd.show();
			pd.setCanceledOnTouchOutside(false);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (isEffectOnBackground) {
				if (bitmapBackground != null)
					mBitmap = bitmapBackground.copy(Bitmap.Config.ARGB_8888, true);
			} else {
				mBitmap = bitmapForground.copy(Bitmap.Config.ARGB_8888, true);
				if (mBitmap != null) {
					com.garvanor.autophotobackgroundchanger.utils.Log.d("tag", "Not Null");
				} else {
					com.garvanor.autophotobackgroundchanger.utils.Log.d("tag", "Not Null");
				}

			}
		}

		@Override
		protected void onPostExecute(Void result) {
			if (isEffectOnBackground) {
				// The background result is shown only as a drawable. bitmapBackground keeps the
				// unfiltered image.
				setBackground(Utility.convertToDrawable(mBitmap, SetBackgroundActivity.this));
			} else {
				multiTouchView.setPinchWidget(mBitmap);
				// invalidate redraws the view with the new foreground bitmap.
				multiTouchView.invalidate();
			}

			super.onPostExecute(result);
			pd.dismiss();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Maps bar positions to EffectUtils calls. For example, 12 is greyscale and 15 rotates
			// by 90. The numeric arguments are fixed per position.
			switch (filter) {
			case 1:
				mBitmap = EffectUtils.AlphaBlending(mBitmap);
				break;
			case 2:
				mBitmap = EffectUtils.BinaryImage(mBitmap, 127);
				break;
			case 3:
				mBitmap = EffectUtils.BoostColorType(mBitmap, 1, 50.0f);
				break;
			case 4:
				mBitmap = EffectUtils.BoostColorType(mBitmap, 2, 50.0f);
				break;
			case 5:
				mBitmap = EffectUtils.BoostColorType(mBitmap, 3, 50.0f);
				break;
			case 6:
				mBitmap = EffectUtils.BrownishFilter(mBitmap);
				break;
			case 7:
				mBitmap = EffectUtils.CreateContrast(mBitmap, 80);
				break;
			case 8:
				mBitmap = EffectUtils.DecreaseColorDepth(mBitmap, 50);
				break;
			case 9:
				mBitmap = EffectUtils.DoColorFilter(mBitmap, 255, 0, 0);
				break;
			case 10:
				mBitmap = EffectUtils.DoColorFilter(mBitmap, 0, 255, 0);
				break;
			case 11:
				mBitmap = EffectUtils.DoColorFilter(mBitmap, 0, 0, 255);
				break;
			case 12:
				mBitmap = EffectUtils.DoGreyscale(mBitmap);
				break;
			case 13:
				mBitmap = EffectUtils.HardLightMode(mBitmap);
				break;
			case 14:
				mBitmap = EffectUtils.MirrorImage(mBitmap, 2);
				break;
			case 15:
				mBitmap = EffectUtils.RotateImage(mBitmap, 90);
				break;
			case 16:
				mBitmap = EffectUtils.BoxBlur(mBitmap, 70);
				break;
			case 17:
				mBitmap = EffectUtils.MirrorImageGlass(mBitmap);
				break;
			case 18:
				mBitmap = EffectUtils.RoundCorners(mBitmap, 45.0f);
				break;
			case 19:
				mBitmap = EffectUtils.Vignette(mBitmap);
				break;
			case 20:
				mBitmap = EffectUtils.VintageEffect(mBitmap);
				break;
			default:
				break;
			}
			return null;
		}
	}

	public void chooseEffectForDialog() {
		final Dialog dialog = new Dialog(this);
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.setting_dailog);
		dialog.show();
		// The radio buttons are preset from the current target before listeners are attached, so
		// this setChecked does not itself rebuild the bar.
		if (isEffectOnBackground) {
			((RadioButton) dialog.findViewById(R.id.rbtnBackground)).setChecked(true);
			((RadioButton) dialog.findViewById(R.id.rbtnCropImage)).setChecked(false);
		} else {
			((RadioButton) dialog.findViewById(R.id.rbtnBackground)).setChecked(false);
			((RadioButton) dialog.findViewById(R.id.rbtnCropImage)).setChecked(true);
		}
		((RadioButton) dialog.findViewById(R.id.rbtnBackground)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The flag is set only when checked. setupFxs and dismiss run on any change, so a
				// later uncheck event still rebuilds the bar for the current target.
				if (isChecked) {
					isEffectOnBackground = true;
				}
				setupFxs();
				dialog.dismiss();
			}

		});

		((RadioButton) dialog.findViewById(R.id.rbtnCropImage)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// This mirrors the background button: choosing the foreground clears the flag, and
				// the bar is rebuilt with items 0..14.
				if (isChecked)
					isEffectOnBackground = false;
				setupFxs();
				dialog.dismiss();

			}
		});

	}

}
