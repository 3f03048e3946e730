/*
 * Shows check-up progress as a donut pie chart with three slices (check-ups left, missed and
 * completed) plus a row of tappable legend labels. setData builds the slices and stores their
 * total in sum. The chart's selection listener turns the selected slice into a rounded percentage
 * of that total and prints it in the chart label. Legend taps and the initial selection both
 * highlight slices by position, so the legend order must match the entry order. A Stub is attached
 * to each entry and identified by reference to choose the label text.
 */
package com.syvemex.truspertips.vh;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.api.netbean.journey.JourneyProgressStats;
import com.syvemex.truspertips.widget.custom.CustomPieLegendView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ENurseJourneyCheckUpChartViewHolder extends BasicViewHolder<JourneyProgressStats> {

	public PieChart pieChart;
	public TextView chartLabel;
	public LinearLayout labelsLayout;

	/**
	 * Total of all three slices, kept for the selection listener; with a zero total, selecting a
	 * slice leaves the label unchanged.
	 */
	protected float sum;
	private final Stub checkupLeftStub = new Stub(0xffFFE089, "check-ups left");
	private final Stub checkupMissedStub = new Stub(0xffFF8071, "missed check-ups");
	private final Stub checkupCompletedStub = new Stub(0xffC9EB9F, "completed check-ups");

	public ENurseJourneyCheckUpChartViewHolder(View v) {
		super(v);
	}

	public ENurseJourneyCheckUpChartViewHolder(Context context) {
		super(context, R.layout.layout_enurse_2_check_up_history_chart);
	}

	@Override
	public void initView(View view) {
		fixFullWidth();

		pieChart = findViewById(R.id.chart);
		chartLabel = findViewById(R.id.chart_label);
		labelsLayout = findViewById(R.id.labels);

		pieChart.setLogEnabled(false);

		pieChart.getLegend().setEnabled(false);
		pieChart.getDescription().setEnabled(false);

		// The hole radius is a percentage of the pie radius, leaving a thin ring with room for the
		// centered label.
		pieChart.setHoleRadius(80);
		pieChart.setHoleColor(Color.TRANSPARENT);
		pieChart.setDrawHoleEnabled(true);

		pieChart.setTransparentCircleRadius(0);

		pieChart.setDrawCenterText(false);

		pieChart.setDrawEntryLabels(false);

		pieChart.setUsePercentValues(true);

		pieChart.setNoDataText("");

		pieChart.setRotationAngle(0);

		pieChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
			@Override
			public void onValueSelected(Entry e, Highlight h) {
				if (e instanceof PieEntry) {
					PieEntry entry = (PieEntry) e;
					float value = entry.getValue();
					if (sum > 0) {
						// Example: left 5, missed 1, completed 4 gives sum 10; selecting completed
						// yields round(400 / 10) = 40.
						int percent = Math.round(value * 100 / sum);
						String label = "";
						Object data = entry.getData();
						// Compared by reference against the three fields; any other data keeps the
						// label empty.
						if (data instanceof Stub) {
							if (data == checkupLeftStub) {
								label = "Journey Left";
							} else if (data == checkupMissedStub) {
								label = "Journey Missed";
							} else if (data == checkupCompletedStub) {
								label = "Journey Completed";
							}
						}


						updateChartLabel(percent, label);
					}
				}
			}

			@Override
			public void onNothingSelected() {
				int percent = 0;
				String label = "";
				updateChartLabel(percent, label);
			}
		});
	}

	@Override
	public void setData(JourneyProgressStats data) {
		super.setData(data);

		if (data != null) {
			List<PieEntry> entries = new ArrayList<>();
			// Remaining and available numbers together form the left slice.
			float sumLeft = data.getRemainingNumber() + data.getAvailableNumber();
			sum = sumLeft + data.getMissedNumber() + data.getCompletedNumber();
			entries.add(new PieEntry(sumLeft, checkupLeftStub.text.toString(), checkupLeftStub));
			entries.add(new PieEntry(data.getMissedNumber(), checkupMissedStub.text.toString(), checkupMissedStub));
			entries.add(new PieEntry(data.getCompletedNumber(), checkupCompletedStub.text.toString(), checkupCompletedStub));

			PieDataSet dataSet = new PieDataSet(entries, "");

			dataSet.setColors(checkupLeftStub.formColor, checkupMissedStub.formColor, checkupCompletedStub.formColor);

			PieData pieData = new PieData(dataSet);
			pieData.setDrawValues(false);

			pieChart.setData(pieData);

			pieChart.invalidate();

			setupLegends();

			// preselect the "completed" slice
			pieChart.highlightValue(2, 0);
		} else {
			pieChart.clear();
		}
	}

	public void setupLegends() {
		// Legends are added only once per holder and later binds reuse them, which works because
		// the stubs and their colors are fixed fields.
		if (labelsLayout.getChildCount() == 0) {
			LegendLabelViewHolder vh;
			Stub stub;
			List<Stub> list = Arrays.asList(checkupLeftStub, checkupMissedStub, checkupCompletedStub);
			for (int i = 0; i < list.size(); i++) {
				stub = list.get(i);
				vh = new LegendLabelViewHolder(getContext());
				vh.setData(stub, i);
				vh.itemView.setOnClickListener(v -> {
					// The child's position equals its slice index because legends are added in the
					// same order as the entries.
					int index = labelsLayout.indexOfChild(v);
					pieChart.highlightValue(index, 0);
				});
				labelsLayout.addView(vh.itemView);
			}
		}
	}

	public void updateChartLabel(int percent, String label) {
		// Zero, including a slice with no check-ups, and anything above 100 clear the label;
		// example: 40 with Journey Completed renders a large bold 40% above the label.
		if (percent > 0 && percent <= 100) {
			chartLabel.setText(Html.fromHtml(String.format("<b><big>%d%%</big></b><br/>%s", percent, label)));
		} else {
			chartLabel.setText("");
		}
	}

	public static class Stub extends CustomPieLegendView.Stub {
		public Stub() {
		}

		public Stub(int formColor, String text) {
			this.formColor = formColor;
			this.text = text;
		}
	}

	public static class LegendLabelViewHolder extends BasicViewHolder<Stub> {

		protected ImageView form;
		protected TextView label;

		public LegendLabelViewHolder(View v) {
			super(v);
		}

		public LegendLabelViewHolder(Context context) {
			super(context, R.layout.layout_item_legend_label_enurse_2);
		}

		@Override
		public void initView(View view) {
			form = findViewById(R.id.form);
			label = findViewById(R.id.label);
		}

		@Override
		public void setData(Stub data) {
			if (data != null) {
				label.setText(data.text);

				// Only a GradientDrawable background is tinted with the stub color; any other
				// background keeps its own look.
				Drawable drawable = form.getBackground();
				if (drawable instanceof GradientDrawable) {
					((GradientDrawable) drawable).setColor(data.formColor);
				}
			}
		}
	}


}
