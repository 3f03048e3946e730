/*
 * Renders one how-to instruction card. setData fills the title, an optional HTML description, a
 * two-column grid of tappable images that open a photo preview, a video cover that plays the video
 * externally, and a list of checkable steps built as nested step holders. Each step holder reports
 * checkbox changes through the shared checkedChangedRunnable, and the card answers allChecked and
 * setCheckboxVisible by walking its stepVHs list. A separate foldable-section holder shows a title
 * with a description panel that toggles from the title row, or a learn-more row that toggles a
 * second panel.
 */
package com.syvemex.truspertips.vh;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.gridlayout.widget.GridLayout;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.api.netbean.journey.ENurseHowToData;
import com.syvemex.truspertips.api.netbean.journey.HowToInstruction;
import com.syvemex.truspertips.api.netbean.journey.HowToInstruction.HowToInstructionStep;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.TrusperUtils;

import java.util.ArrayList;
import java.util.List;

public class ENurseHowToInstructionViewHolder extends BasicViewHolder<HowToInstruction> {

	public LinearLayout titleLayout;
	public TextView titleView;
	public TextView descView;
	public GridLayout imagesLayout;
	public LinearLayout stepsLayout;
	public View videoLayout;
	public ImageView videoCoverView;

	/**
	 * Rebuilt by initSteps on every bind; allChecked and setCheckboxVisible act only on the
	 * holders in it.
	 */
	protected List<HowToInstructionStepViewHolder> stepVHs = new ArrayList<>();
	/**
	 * Copied into each step holder when initSteps creates it, so it must be assigned before
	 * setData; reassigning it later does not reach existing steps.
	 */
	public Runnable checkedChangedRunnable;

	public ENurseHowToInstructionViewHolder(View view) {
		super(view);
	}

	public ENurseHowToInstructionViewHolder(Context context) {
		super(context, R.layout.layout_enurse_how_to_instruction_item);
	}

	@Override
	public void initView(View view) {
		fixFullWidth();
		titleLayout = findViewById(R.id.title_layout);
		titleView = findViewById(R.id.title);

		descView = findViewById(R.id.desc);

		imagesLayout = findViewById(R.id.image_layout);

		stepsLayout = findViewById(R.id.step_layout);

		videoLayout = findViewById(R.id.video_layout);
		videoCoverView = findViewById(R.id.video);
	}

	@Override
	public void setData(HowToInstruction data) {
		super.setData(data);
		if (data != null) {
			titleView.setText(data.title);

			initImages(data.images);

			initVideo(data.videoCover, data.videoUrl);

			initSteps(data.steps);

			setVisilibity(View.VISIBLE);

			if (!TextUtils.isEmpty(data.desc)) {
				TrusperUtils.setTextViewHtml(descView, data.desc);
				descView.setVisibility(View.VISIBLE);
			} else {
				descView.setVisibility(View.GONE);
			}
		} else {
			setVisilibity(View.GONE);
		}
	}

	protected void initVideo(String coverUrl, String url) {
		// Both the cover and the video URL are needed; with either empty the whole video area is
		// hidden and no click listener is set.
		if (!TextUtils.isEmpty(coverUrl) && !TextUtils.isEmpty(url)) {
			TrusperUtils.setImageViewByUrlOrId(videoCoverView, coverUrl);
			videoLayout.setVisibility(View.VISIBLE);
			videoCoverView.setOnClickListener(v -> {
				MuselyHelper.playVideoExternal(getContext(), url, null);
			});
		} else {
			videoLayout.setVisibility(View.GONE);
		}
	}

	protected void initImages(List<String> imageUrls) {
		// An empty or null list hides the grid without removing the images from an earlier bind.
		if (imageUrls != null && !imageUrls.isEmpty()) {
			imagesLayout.removeAllViews();

			// two images per row; fall back to screen width when the layout isn't measured yet
			int width = TrusperUtils.getViewWidth(imagesLayout);
			// Example fallback: a 1080px screen at density 3 gives 1080 - 240 = 840, then minus 30
			// for the gap = 810, halved to 405px per image.
			if (width <= 0) {
				width = getContext().getResources().getDisplayMetrics().widthPixels - TrusperUtils.dip2px(getContext(), 80);
			}
			width -= TrusperUtils.dip2px(getContext(), 10);
			width /= 2;

			ImageView imageView;
			for (int i = 0; i < imageUrls.size(); i++) {
				imageView = (ImageView) LayoutInflater.from(getContext()).inflate(R.layout.layout_enurse_how_to_instruction_image_item, imagesLayout, false);
				imageView.getLayoutParams().width = width;
				TrusperUtils.setImageViewByUrlOrId(imageView, imageUrls.get(i));
				imagesLayout.addView(imageView);

				// Captured per iteration so each image opens the preview at its own position.
				final int index = i;
				imageView.setOnClickListener(v -> previewImage(index));
			}
			imagesLayout.setVisibility(View.VISIBLE);
		} else {
			imagesLayout.setVisibility(View.GONE);
		}
	}

	protected void previewImage(int index) {
		// The index is checked against the current mData images, the same list the grid was built
		// from on the last bind.
		if (mData != null && mData.images != null && index >= 0 && index < mData.images.size()) {
			IntentManager.Photo.previewPhotos(getContext(), index, mData.images);
		}

	}

	protected void initSteps(List<HowToInstructionStep> steps) {
		if (steps != null && !steps.isEmpty()) {
			stepsLayout.removeAllViews();
			stepVHs.clear();

			HowToInstructionStepViewHolder vh;
			LinearLayout.LayoutParams params;
			for (int i = 0; i < steps.size(); i++) {
				HowToInstructionStep step = steps.get(i);

				vh = new HowToInstructionStepViewHolder(getContext());
				vh.checkedChangedRunnable = checkedChangedRunnable;
				vh.setData(step, i);

				params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				stepsLayout.addView(vh.itemView, params);

				stepVHs.add(vh);
			}

			stepsLayout.setVisibility(View.VISIBLE);
		} else {
			// Cleared here too, so step holders from an earlier bind don't count toward
			// allChecked.
			stepsLayout.removeAllViews();
			stepVHs.clear();
			stepsLayout.setVisibility(View.GONE);
		}
	}

	public boolean allChecked() {
		// Returns true when there are no steps, since the loop then finds nothing unchecked.
		for (HowToInstructionStepViewHolder vh : stepVHs) {
			if (!vh.checkbox.isChecked()) {
				return false;
			}
		}
		return true;
	}

	public void setCheckboxVisible(boolean visible) {
		for (HowToInstructionStepViewHolder vh : stepVHs) {
			vh.setCheckboxVisible(visible);
		}
	}

	public static class HowToInstructionStepViewHolder extends BasicViewHolder<HowToInstruction.HowToInstructionStep> {

		public CheckBox checkbox;
		public TextView label;
		public ImageView arrow;
		public TextView descView;
		public View expandLayout;
		public TextView expandView;

		public HowToInstructionStepViewHolder(View view) {
			super(view);
		}

		public HowToInstructionStepViewHolder(Context context) {
			super(context, R.layout.layout_enurse_how_to_instruction_step_item);
		}

		@Override
		public void initView(View view) {
			fixFullWidth();

			checkbox = findViewById(R.id.check);
			label = findViewById(R.id.label);
			arrow = findViewById(R.id.arrow);
			descView = findViewById(R.id.desc);

			expandLayout = findViewById(R.id.expand_layout);
			expandView = findViewById(R.id.expand_text);

			// Checking a step reveals its expand panel first and then notifies the card, which can
			// query allChecked.
			checkbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
				showExpandLayout(isChecked);
				if (checkedChangedRunnable != null) {
					checkedChangedRunnable.run();
				}
			});

			// Tapping the label toggles the checkbox, which fires the listener above.
			label.setOnClickListener(v -> {
				checkbox.setChecked(!checkbox.isChecked());
			});

			TrusperUtils.delegateClick(arrow, label);
		}

		@Override
		public void setData(HowToInstructionStep data) {
			super.setData(data);
			if (data != null) {
				TrusperUtils.setTextViewHtml(label, data.text);

				if (!TextUtils.isEmpty(data.desc)) {
					TrusperUtils.setTextViewHtml(descView, data.desc);
					descView.setVisibility(View.VISIBLE);
				} else {
					descView.setVisibility(View.GONE);
				}

				// Without expand text the arrow is hidden and showExpandLayout keeps the panel
				// GONE even when the step is checked.
				if (!TextUtils.isEmpty(data.expandText)) {
					TrusperUtils.setTextViewHtml(expandView, data.expandText);
					arrow.setVisibility(View.VISIBLE);
				} else {
					arrow.setVisibility(View.GONE);
				}
			}
		}

		protected void showExpandLayout(boolean check) {
			// Both conditions are needed: an unchecked step, or one without expand text, collapses
			// the panel and points the arrow down.
			if (check && mData != null && !TextUtils.isEmpty(mData.expandText)) {
				expandLayout.setVisibility(View.VISIBLE);
				arrow.setImageResource(R.drawable.arrow_up_how_to);
			} else {
				expandLayout.setVisibility(View.GONE);
				arrow.setImageResource(R.drawable.arrow_down_how_to);
			}
		}

		public Runnable checkedChangedRunnable;

		public void setCheckboxVisible(boolean visible) {
			checkbox.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	public static class HowToFoldableSectionViewHolder extends BasicViewHolder<ENurseHowToData.FoldableSection> {

		public TextView titleView;
		public TextView descView;

		public View titleLayout;
		public View layout1;
		public View layout2;
		public View learnMoreLayout;

		public ImageView topArrow;
		public ImageView learnMoreArrow;

		public HowToFoldableSectionViewHolder(View view) {
			super(view);
		}

		public HowToFoldableSectionViewHolder(Context context) {
			super(context, R.layout.layout_enurse_how_to_section_foldable);
		}

		@Override
		public void initView(View view) {
			titleView = findViewById(R.id.title);
			descView = findViewById(R.id.desc);

			titleLayout = findViewById(R.id.title_layout);
			layout1 = findViewById(R.id.layout1);
			layout2 = findViewById(R.id.layout2);
			learnMoreLayout = findViewById(R.id.learn_more_layout);

			topArrow = findViewById(R.id.arrow_top);
			learnMoreArrow = findViewById(R.id.arrow_more);

			titleLayout.setOnClickListener(v -> {
				// Title taps do nothing while the top arrow is hidden, which is the case when
				// learn-more is shown or the description is empty.
				if (topArrow.getVisibility() == View.VISIBLE) {
					showLayout1(layout1.getVisibility() == View.GONE);
				}
			});

			learnMoreLayout.setOnClickListener(v -> showLayout2(layout2.getVisibility() == View.GONE));
		}

		@Override
		public void setData(ENurseHowToData.FoldableSection data) {
			super.setData(data);
			if (data != null) {
				titleView.setText(data.title);

				// Runs before the description check, so an empty description can still hide the
				// top arrow and learn-more row that this call may have shown.
				showLearnMore(data.more);

				TrusperUtils.setTextViewHtml(descView, data.desc);
				// With a description present, layout1 keeps whatever visibility it had, so a
				// reused holder stays open or closed as before.
				if (TextUtils.isEmpty(data.desc)) {
					layout1.setVisibility(View.GONE);
					learnMoreLayout.setVisibility(View.GONE);
					topArrow.setVisibility(View.GONE);
				}
				setVisilibity(View.VISIBLE);
			} else {
				setVisilibity(View.GONE);
			}
		}

		public void showLearnMore(boolean show) {
			learnMoreLayout.setVisibility(show ? View.VISIBLE : View.GONE);
			// The top arrow and the learn-more row are exclusive: exactly one of them is visible
			// after this call.
			topArrow.setVisibility(show ? View.GONE : View.VISIBLE);
		}

		protected void showLayout1(boolean show) {
			if (show) {
				layout1.setVisibility(View.VISIBLE);
				topArrow.setImageResource(R.drawable.up_arrow_black_2);
			} else {
				layout1.setVisibility(View.GONE);
				topArrow.setImageResource(R.drawable.down_arrow_black_2);
			}
		}

		protected void showLayout2(boolean show) {
			if (show) {
				layout2.setVisibility(View.VISIBLE);
				learnMoreArrow.setImageResource(R.drawable.arrow_up_pink_small);
			} else {
				layout2.setVisibility(View.GONE);
				learnMoreArrow.setImageResource(R.drawable.arrow_down_pink_small);
			}
		}

	}
}
