/*
 * Lists the files in Utility.appDirectory, sorted by path, as a column of image views inside
 * llImages. Each file is decoded by Utility.setSelectedImage so that it fits the screen's pixel
 * size.
 */
package com.garvanor.autophotobackgroundchanger;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garvanor.autophotobackgroundchanger.utils.Utility;

import java.io.File;
import java.util.Arrays;

/** Shows the images saved in Utility.appDirectory. */
public class ImageListActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_list_activity);
		LinearLayout llImages = (LinearLayout) findViewById(R.id.llImages);
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		File[] files = Utility.appDirectory.listFiles();
		// listFiles gives null when the folder is missing or can't be read; the list is then left
		// empty.
		if (files == null) {
			return;
		}
		// File compares by path, so a.jpg comes before b.jpg.
		Arrays.sort(files);
		for (File file : files) {
			ImageView imageView = new ImageView(this);
			imageView.setAdjustViewBounds(true);
			// A file that can't be decoded gives a null bitmap, which leaves that view blank.
			imageView.setImageBitmap(Utility.setSelectedImage(file.getAbsolutePath(), metrics.widthPixels, metrics.heightPixels));
			llImages.addView(imageView);
		}
	}
}
