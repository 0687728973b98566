/*
 * Shows a card limit either as a single text line or as a used-versus-total progress bar with
 * range labels and hint blocks. initViews inflates the child layout and starts with everything
 * hidden. setCardLimit then chooses which group is visible and fills it.
 */
package ru.raltenor.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import ru.raltenor.R;
import ru.raltenor.io.resp.CardLimit;

public class LimitProgressView extends LinearLayout {

	public TextView periodView;
	public TextView beginView;
	public TextView endView;

	public ProgressBar progressBar;

	public ViewGroup hintBlock;
	public ViewGroup hintBlockBottomEx;

	public LimitProgressView(Context context) {
		super(context);
		initViews();
	}

	public LimitProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public LimitProgressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	/**
	 * Inflates view_limit_progress into this layout and caches its children; in the layout editor
	 * it shows sample values instead of starting hidden.
	 */
	public final void initViews() {
		setOrientation(VERTICAL);
		LayoutInflater.from(getContext()).inflate(R.layout.view_limit_progress, this, true);

		periodView = (TextView) findViewById(R.id.textViewLimitProgress_period);
		beginView = (TextView) findViewById(R.id.textViewLimitProgress_begin);
		endView = (TextView) findViewById(R.id.textViewLimitProgress_end);
		progressBar = (ProgressBar) findViewById(R.id.progressBarLimitProgress);
		hintBlock = (ViewGroup) findViewById(R.id.ll_hintBlock);
		hintBlockBottomEx = (ViewGroup) findViewById(R.id.ll_hintBlockBottomEx);

		if (isInEditMode()) {
			periodView.setVisibility(View.GONE);
			beginView.setVisibility(View.VISIBLE);
			endView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.VISIBLE);

			beginView.setText("0");
			endView.setText("100");
			progressBar.setProgress(20);
		} else {
			periodView.setVisibility(View.GONE);
			beginView.setVisibility(View.GONE);
			endView.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);

			progressBar.setProgress(0);
		}
	}

	public void setCardLimit(CardLimit limit) {
		// Maximum or zero limits show only the period text holding the limit string, with the bar,
		// range labels and hints hidden.
		if (limit.isLimitMax() || limit.isLimitZero()) {
			periodView.setVisibility(View.VISIBLE);
			beginView.setVisibility(View.GONE);
			endView.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
			hintBlock.setVisibility(View.GONE);
			// The bottom hint block may be missing from the inflated layout, hence the null checks
			// in both branches.
			if (hintBlockBottomEx != null) {
				hintBlockBottomEx.setVisibility(View.GONE);
			}
			periodView.setText(limit.getLimit(getContext()));

		} else {
			periodView.setVisibility(View.GONE);
			beginView.setVisibility(View.VISIBLE);
			endView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.VISIBLE);
			hintBlock.setVisibility(View.VISIBLE);
			if (hintBlockBottomEx != null) {
				hintBlockBottomEx.setVisibility(View.VISIBLE);
			}

			beginView.setText(limit.getUsedLimit(getContext()));
			endView.setText(limit.getLimit(getContext()));

			// Progress is the used share of the limit as a whole percent, truncated: a limit of
			// 5000 with 1500 remaining gives 70.
			Double progressValue = (((double) limit.limit - (double) limit.remain)
					/ (double) limit.limit) * 100.0;
			int progress = progressValue.intValue();
			progressBar.setProgress(progress);
		}
	}

}
