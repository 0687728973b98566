/*
 * A form widget that shows the selected tax basis and opens the picker on tap. On phones it opens
 * a BasisChooseActivity; on tablets it opens a BasisChooseDialogFragment with a ResultReceiver.
 * Both are given the widget's view id, under which the picker stores its result as JSON.
 * readValues reads that entry, removes it, parses it and displays it through setBases.
 */
package ru.raltenor.ux.ib.pay.opers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.gson.Gson;

import ru.raltenor.R;
import ru.raltenor.io.resp.TaxBasisItem;
import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.ui.widget.BaseWidget;
import ru.raltenor.ui.widget.ViewAnnotationsUtils;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.utils.project.TaskExecutor;
import ru.raltenor.ux.base.BaseFragmentActivity;

@ViewAnnotationsUtils.ContentView(resourceId = R.layout.widget_baseschoose)
public class BasisChooseWidget extends BaseWidget {

	@ViewAnnotationsUtils.ViewMember(resourceId = R.id.tv_basesNoSelect)
	public TextView noSelectView;

	@ViewAnnotationsUtils.ViewMember(resourceId = R.id.tv_bases)
	public TextView basesView;

	/**
	 * Annotated as a saved object field; it is null until a basis is chosen.
	 */
	@ViewAnnotationsUtils.Saved(fieldType = ViewAnnotationsUtils.SavedType.OBJECT)
	public TaxBasisItem selectedBasis;

	public TaxBasisItem getBases() {
		return this.selectedBasis;
	}

	public DialogFragment dialog;

	public BasisChooseWidget(Context context) {
		super(context);
		init(null);
	}

	@SuppressLint("NewApi")
	public BasisChooseWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	public BasisChooseWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	@Override
	public void postInit(AttributeSet attrs) {
		// Skipped in the layout editor, where there is no activity to launch.
		if (!isInEditMode()) {
			setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// The view id is the storage key, so each such widget on a screen needs a
					// distinct id.
					if (!isTablet()) {
						BasisChooseActivity.start(getContext(), getId());
					} else {

						ResultReceiver resultReceiver = new ResultReceiver(new Handler()) {
							@Override
							public void onReceiveResult(int resultCode, Bundle resultData) {
								// Only the submit code triggers this: the dialog is dismissed
								// first, then readValues loads the stored result.
								if (resultCode == BasisChooseFragment.RESULT_RECEIVER_SUBMIT) {
									if (dialog != null) {

										onDialogDismiss(dialog);
										dialog.dismiss();

									}

									readValues();
								}
								super.onReceiveResult(resultCode, resultData);
							}
						};

						// The cast requires the widget's context to be a BaseFragmentActivity.
						dialog = BasisChooseDialogFragment.showDialog(
								(BaseFragmentActivity) getContext(), getId(), resultReceiver);
					}

				}
			});
		}
	}

	@Override
	public void fillValues() {
		// A basis with an empty description is shown as no selection.
		if (selectedBasis != null && !TextUtils.isEmpty(selectedBasis.description)) {
			basesView.setVisibility(View.VISIBLE);
			basesView.setText(selectedBasis.description);
			if (noSelectView != null) {
				noSelectView.setVisibility(View.GONE);
			}
		} else {
			basesView.setText("");
			// Without a placeholder view, basesView stays visible but blank.
			if (noSelectView != null) {
				basesView.setVisibility(View.GONE);

				noSelectView.setVisibility(View.VISIBLE);
			} else {
				basesView.setVisibility(View.VISIBLE);
			}

		}
	}

	@Override
	public boolean hasData() {
		// No basis means no data; otherwise TaxBasisItem decides.
		return selectedBasis != null ? selectedBasis.hasData() : false;
	}

	@Override
	public void readValues() {
		TaskExecutor.execute(new TaskExecutor.TaskRunnable() {

			@Override
			public void run(Object... args) {
				Context context = (Context) args[0];

				String key = String.valueOf(getId());
				String data = RaltenorContract.AdditionData.getString(context, key);

				// A missing entry leaves the current selection unchanged.
				if (TextUtils.isEmpty(data)) {
					return;
				}
				// The entry is removed before parsing, so each result is consumed once and a later
				// read cannot apply it again.
				RaltenorContract.AdditionData.remove(context, key);

				Gson gson = ParserUtils.newGson();
				TaxBasisItem poluchatel = gson.fromJson(data, TaxBasisItem.class);
				// setBases refreshes the views through fillValuesInUiThread, because this code
				// runs inside a TaskExecutor task.
				setBases(poluchatel);

				fillValuesInUiThread();
			}
		}, getContext());
	}

	public void setBases(TaxBasisItem bases) {
		this.selectedBasis = bases;
		fillValuesInUiThread();
	}

}
