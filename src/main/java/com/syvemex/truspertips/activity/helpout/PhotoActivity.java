/*
 * Shows the photos of one album in a four-column grid, lets the user toggle a selection on each,
 * and on "done" writes three scaled copies of every chosen image before handing them back. The
 * album arrives as the "aibum" intent extra, and its photo list is shared by the adapter and the
 * item listener. The item listener flips each model's selected flag and keeps gl_arr in step.
 * MakeFileTask then swaps every entry of gl_arr in the background for a new PhotoModel that holds
 * the large, main and thumb file paths and sizes. Finally it returns the list as the activity
 * result and finishes.
 */
package com.syvemex.truspertips.activity.helpout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.helpout.PhotoAdappter;
import com.syvemex.truspertips.model.PhotoModel;
import com.syvemex.truspertips.model.choosephoto.PhotoAibum;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.TrusperUtils;

import java.io.File;
import java.util.ArrayList;

public class PhotoActivity extends BasicActivity {

	private final String TAG = PhotoActivity.class.getSimpleName();
	private GridView photoView;
	private PhotoAdappter adapter;
	private PhotoAibum aibum;
	private TextView title, rightText, leftText;
	private ImageButton back, right;
	/**
	 * Photos picked by the user, in the order they were picked. After MakeFileTask runs, each
	 * entry is replaced by the model of its saved copies, so the list keeps its size and order.
	 */
	private ArrayList<PhotoModel> gl_arr = new ArrayList<>();
	/**
	 * Target sizes passed to getSmallPhotoByWidth. They are also compared with the height of each
	 * resulting bitmap to choose its save quality in saveImages.
	 */
	private final int LARGE_IMAGE_HEIGHT = 960;
	private final int MAIN_IMAGE_HEIGHT = 640;
	private final int THUMB_IMAGE_HEIGHT = 160;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_photoalbum);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		title = (TextView) findViewById(R.id.comment_title_text);
		rightText = (TextView) findViewById(R.id.comment_title_right_text);
		leftText = (TextView) findViewById(R.id.comment_title_left_text);
		back = (ImageButton) findViewById(R.id.comment_title_left);
		right = (ImageButton) findViewById(R.id.comment_title_right);
		back.setVisibility(View.INVISIBLE);
		right.setVisibility(View.INVISIBLE);
		leftText.setVisibility(View.VISIBLE);
		rightText.setVisibility(View.VISIBLE);
		leftText.setTextColor(getResources().getColor(R.color.black));
		leftText.setText(R.string.cancel);
		rightText.setText(R.string.done);
		photoView = (GridView) findViewById(R.id.album_gridview);
		photoView.setNumColumns(4);
	}

	@Override
	protected void initData() {
		// The adapter and the item listener both read aibum.getBitList(), so the flags set on
		// those models are what the grid shows after notifyDataSetChanged.
		aibum = (PhotoAibum) getIntent().getExtras().get("aibum");
		title.setText(getIntent().getStringExtra("title"));
		adapter = new PhotoAdappter(this, aibum.getBitList());
		photoView.setAdapter(adapter);
	}

	@Override
	protected void setEvent() {
		photoView.setOnItemClickListener(gvItemClickListener);
		leftText.setOnClickListener(clickListener);
		rightText.setOnClickListener(clickListener);
	}

	private AdapterView.OnItemClickListener gvItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			// A tap on a selected photo removes it from gl_arr, and a tap on an unselected one
			// appends it, so each model appears in gl_arr at most once.
			PhotoModel img = aibum.getBitList().get(arg2);
			if (img.isSelected()) {
				img.setSelected(false);
				gl_arr.remove(img);
			} else {
				img.setSelected(true);
				gl_arr.add(img);
			}
			adapter.notifyDataSetChanged();
		}
	};

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == leftText) {
				finish();
			}
			if (v == rightText) {
				// With nothing selected, "done" does nothing and the activity stays open.
				if (gl_arr.size() > 0)
					new MakeFileTask().execute();
			}
		}
	};

	class MakeFileTask extends AsyncTask<Object, Object, Object> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			TrusperUtils.showEmptyProgress(getContext());
		}

		@Override
		protected Object doInBackground(Object... params) {
			// Entries are replaced in place with set, so index i still refers to the same photo
			// while the loop walks the list.
			for (int i = 0; i < gl_arr.size(); i++) {
				gl_arr.set(i, saveImages(gl_arr.get(i).getmPath()));
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object o) {
			super.onPostExecute(o);
			TrusperUtils.dismissProgress();
			// The returned list holds the saved-copy models, not the original album models.
			Intent intent = new Intent();
			intent.putExtra(Constants.INTENT_GOOGLE_IMAGE, gl_arr);
			setResult(RESULT_OK, intent);
			finish();
		}
	}


	private PhotoModel saveImages(String path) {
		Bitmap largeBitmap, mainBitmap, thumbBitmap;
		File largeFile, mainFile, thumbFile;
		String extention = TrusperUtils.getFileExtension(path);
		largeBitmap = TrusperUtils.getSmallPhotoByWidth(path, LARGE_IMAGE_HEIGHT);
		// The suffix goes in front of the extension, e.g. "/p/a.jpg" with extension "jpg" becomes
		// "/p/a-large.jpg". String.replace changes every occurrence of ".jpg" in the path, not
		// just the last.
		largeFile = TrusperUtils.createFile(path.replace("." + extention, "-large." + extention));
		mainBitmap = TrusperUtils.getSmallPhotoByWidth(path, MAIN_IMAGE_HEIGHT);
		mainFile = TrusperUtils.createFile(path.replace("." + extention, "-main." + extention));
		thumbBitmap = TrusperUtils.getSmallPhotoByWidth(path, THUMB_IMAGE_HEIGHT);
		thumbFile = TrusperUtils.createFile(path.replace("." + extention, "-thumb." + extention));
		// An image that scales to less than the target height is kept at quality 100, and one that
		// reaches it is saved at 60. For example, a 700-high large bitmap gives 100 and a 960-high
		// one gives 60. The thumb works the same way but uses 40 instead of 60.
		int large_quality = largeBitmap.getHeight() < LARGE_IMAGE_HEIGHT ? 100 : 60;
		int main_quality = mainBitmap.getHeight() < MAIN_IMAGE_HEIGHT ? 100 : 60;
		int thumb_quality = thumbBitmap.getHeight() >= THUMB_IMAGE_HEIGHT ? 40 : 100;
		File largeImage = TrusperUtils.getFilePathByBitmap(largeBitmap, largeFile.getAbsolutePath(), large_quality);
		File mainImage = TrusperUtils.getFilePathByBitmap(mainBitmap, mainFile.getAbsolutePath(), main_quality);
		File thumbImage = TrusperUtils.getFilePathByBitmap(thumbBitmap, thumbFile.getAbsolutePath(), thumb_quality);

		// Widths and heights come from the scaled bitmaps, not the target constants. mPath, which
		// held the source path, now holds the main copy's path.
		PhotoModel selected = new PhotoModel();
		selected.setlHeight(largeBitmap.getHeight());
		selected.setlPath(largeImage.getAbsolutePath());
		selected.setlWidth(largeBitmap.getWidth());
		selected.setmHeight(mainBitmap.getHeight());
		selected.setmPath(mainImage.getAbsolutePath());
		selected.setmWidth(mainBitmap.getWidth());
		selected.settHeight(thumbBitmap.getHeight());
		selected.settPath(thumbImage.getAbsolutePath());
		selected.settWidth(thumbBitmap.getWidth());
		return selected;
	}

	@Override
	protected Activity getActivity() {
		return this;
	}

	@Override
	protected Context getContext() {
		return this;
	}

}
