/*
 * Drives one collapsible photo-upload row: tapping the head toggles between an expanded body with
 * the large image and camera view, and a collapsed head that shows a thumbnail once a photo path
 * is set. initView must run before anything else, since it binds every view and installs the
 * toggle listener. expand, hasPhoto and setPhotoPath all rely on those bound views and on the
 * shared photoPath field, and expanding also scrolls an enclosing scroll view toward the body.
 */
package com.syvemex.truspertips.vh;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.image.TaImageLoader;

import java.io.File;

public class CustomUploadPhotoSectionViewHolder extends CustomBaseViewHolder {

	protected int demoRes;

	public View headSection;
	public TextView headLabel;
	public ImageView thumbImageView;
	public ImageView arrow;

	public View bodySection;
	public ImageView imageView;
	public ImageView cameraView;

	public String photoPath;

	public int index = -1;
	public String tag;

	protected int screenHeight;

	public CustomUploadPhotoSectionViewHolder(View v) {
		super(v);
	}

	@Override
	protected void initView() {
		super.initView();

		headSection = findViewById(R.id.head_section);
		headLabel = (TextView) findViewById(R.id.head_label);
		thumbImageView = (ImageView) findViewById(R.id.thumb_image);
		arrow = (ImageView) findViewById(R.id.arrow);

		bodySection = findViewById(R.id.body_section);
		imageView = (ImageView) findViewById(R.id.image);
		cameraView = (ImageView) findViewById(R.id.camera);

		headSection.setOnClickListener(v -> {
			expand(!isExpand());
		});

		screenHeight = getContext().getResources().getDisplayMetrics().heightPixels;
	}

	public void setDemo(String label, int demoRes) {
		headLabel.setText(label);
		// Non-positive ids leave both the stored demo id and the image untouched, so the previous
		// demo stays.
		if (demoRes > 0) {
			this.demoRes = demoRes;
			imageView.setImageResource(demoRes);
		}
	}

	public void expand(boolean expand) {
		if (expand) {
			bodySection.setVisibility(View.VISIBLE);
			thumbImageView.setVisibility(View.GONE);
			this.arrow.setImageResource(R.drawable.up_arrow_black_2);

			// scroll the enclosing scroll view so the expanded body becomes visible
			int distanceFromBottom = TrusperUtils.getBottomDistanceInScrollView(rootView);
			// -1 means no scroll distance was found, and then no scroll happens; example: distance
			// 50, root height 120px, 200dp = 600px at density 3 gives yScroll 650.
			if (distanceFromBottom != -1) {
				int yScroll = distanceFromBottom + Math.max(rootView.getHeight(), TrusperUtils.dip2px(getContext(), 200));
				if (yScroll > 0) {
					// Posting moves the scroll out of the click handler to a later turn of the UI
					// thread.
					bodySection.post(() -> {
						TrusperUtils.scrollViewBy(rootView, 0, yScroll, true);
					});
				}
			}
		} else {
			bodySection.setVisibility(View.GONE);
			this.arrow.setImageResource(R.drawable.down_arrow_black_2);
			// Without a photo the thumbnail keeps its current visibility, which after an expand is
			// GONE.
			if (hasPhoto()) {
				thumbImageView.setVisibility(View.VISIBLE);
			}
		}
	}

	public boolean isExpand() {
		return bodySection.getVisibility() == View.VISIBLE;
	}

	public boolean hasPhoto() {
		return !TextUtils.isEmpty(photoPath);
	}

	public void setPhotoPath(String photoPath) {
		this.photoPath = photoPath;
		// The path is stored even when the file is absent, so hasPhoto can be true while both
		// images keep their old content.
		if (!TextUtils.isEmpty(photoPath) && new File(photoPath).exists()) {
			// Clearing first drops the previous picture before the loader fills the view.
			imageView.setImageURI(null);
			TaImageLoader.load(getContext(), photoPath, imageView, ImageView.ScaleType.CENTER_CROP);

			thumbImageView.setImageURI(null);
			TaImageLoader.load(getContext(), photoPath, thumbImageView, ImageView.ScaleType.CENTER_CROP);
		}
	}

	public String getPhotoPath() {
		return photoPath;
	}
}
