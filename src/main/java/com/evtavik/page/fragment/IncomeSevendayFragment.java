/*
 * The fragment adds one ChartView that fills ll_income_sevenday_chart. The chart reads the host
 * IncomeStatisticsActivity's fields on every draw, so it always shows the values the activity
 * holds at that moment. Each point is mapped linearly from [x_min, x_max] and [y_min, y_max] onto
 * a plot box inside fixed dp margins.
 */
package com.evtavik.page.fragment;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.evtavik.R;
import com.evtavik.page.IncomeStatisticsActivity;

/**
 * The seven-day income trend: draws the line chart from IncomeStatisticsActivity's public chart fields.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class IncomeSevendayFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_income_fragment, container, false);
		LinearLayout chart = (LinearLayout) view.findViewById(R.id.ll_income_sevenday_chart);
		// The cast requires the host activity to be an IncomeStatisticsActivity.
		chart.addView(new ChartView(getActivity(), (IncomeStatisticsActivity) getActivity()),
				new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return view;
	}

	/**
	 * The line chart: axes with the activity's bounds, one point per day, the day labels under the x axis.
	 */
	public static class ChartView extends View {
		private final IncomeStatisticsActivity activity;
		private final Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);

		public ChartView(Context context, IncomeStatisticsActivity activity) {
			super(context);
			this.activity = activity;
			float d = getResources().getDisplayMetrics().density;
			line.setStrokeWidth(2 * d);
			text.setTextSize(10 * d);
			text.setColor(Color.DKGRAY);
			text.setTextAlign(Paint.Align.CENTER);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			float d = getResources().getDisplayMetrics().density;
			// The plot box sits inside dp margins: 40 on the left for y labels, 24 on top for
			// titles, 12 on the right, and 36 at the bottom for day labels and the bottom title.
			// At density 1.5 in a 400x300 view, x runs from 60 to 382 and y from 36 to 246.
			float left = 40 * d, top = 24 * d, right = getWidth() - 12 * d, bottom = getHeight() - 36 * d;
			line.setColor(Color.GRAY);
			canvas.drawLine(left, bottom, right, bottom, line);
			canvas.drawLine(left, top, left, bottom, line);
			canvas.drawText(activity.title, (left + right) / 2, top - 8 * d, text);
			canvas.drawText(activity.y_title, left, top - 12 * d, text);
			canvas.drawText(activity.x_title, right - 20 * d, bottom + 30 * d, text);
			canvas.drawText(activity.bottomTitle, (left + right) / 2, bottom + 30 * d, text);
			// Labels on the y axis: the bounds and the middle
			text.setTextAlign(Paint.Align.RIGHT);
			for (int i = 0; i <= 2; i++) {
				// i = 0, 1, 2 gives the minimum, the midpoint and the maximum; bounds 0 and 300
				// give labels 0, 150 and 300.
				double v = activity.y_min + (activity.y_max - activity.y_min) * i / 2;
				canvas.drawText(String.format("%.0f", v), left - 4 * d, y(v, top, bottom), text);
			}
			text.setTextAlign(Paint.Align.CENTER);
			line.setColor(0xFFFF7A00);
			float px = 0, py = 0;
			// The loop length comes from y_values, so x_values and x_Show must have at least as
			// many entries.
			for (int i = 0; i < activity.y_values.length; i++) {
				// For example, with x_min 1 and x_max 7, an x_value of 4 lies half way, at left +
				// 0.5 * (right - left).
				float x = left + (float) ((activity.x_values[i] - activity.x_min) / (activity.x_max - activity.x_min)) * (right - left);
				float y = y(activity.y_values[i], top, bottom);
				if (i > 0) {
					canvas.drawLine(px, py, x, y, line);
				}
				// The same paint draws the segment and the dot, so both use the orange color.
				// Paint's default FILL style makes the dot a solid circle.
				canvas.drawCircle(x, y, 3 * d, line);
				canvas.drawText(activity.x_Show[i] == null ? "" : activity.x_Show[i], x, bottom + 14 * d, text);
				px = x;
				py = y;
			}
		}

		private float y(double v, float top, float bottom) {
			// The value is inverted because canvas y grows downward: y_min lands on bottom and
			// y_max on top. With bottom 246, top 36 and bounds 0 to 300, a value of 150 sits at
			// 141.
			return bottom - (float) ((v - activity.y_min) / (activity.y_max - activity.y_min)) * (bottom - top);
		}
	}
}
