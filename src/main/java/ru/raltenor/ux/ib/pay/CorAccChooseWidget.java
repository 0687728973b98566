/*
 * Shows a correspondent account and, when more than one is offered, lets the user pick one from a
 * list dialog. setCorrAccs supplies the choices and installs the click handler, and setCorrAcc
 * records a pick and redraws. readValues can instead load an account stored as JSON under this
 * widget's id, removing the entry once read. Only the chosen account counts as data and is saved.
 */
package ru.raltenor.ux.ib.pay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;

import java.util.ArrayList;

import ru.raltenor.R;
import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.ui.ListDialogFragment;
import ru.raltenor.ui.widget.BaseWidget;
import ru.raltenor.ui.widget.ViewAnnotationsUtils;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.utils.project.TaskExecutor;

@ViewAnnotationsUtils.ContentView(resourceId = R.layout.widget_cor_acc_choose)
public class CorAccChooseWidget extends BaseWidget
{

	/**
	 * Bundle key under which saveDataState stores the chosen account.
	 */
	public static final String COR_ACC_KEY = "cor_acc_key";
	@ViewAnnotationsUtils.ViewMember(resourceId = R.id.textView_corr_acc)
	public TextView corrAccView;

	@ViewAnnotationsUtils.ViewMember(resourceId = R.id.textView_corAccNoSelect)
	public TextView noSelectView;

	@ViewAnnotationsUtils.ViewMember(resourceId = R.id.imageView_corr_acc)
	public ImageView arrowView;

	@ViewAnnotationsUtils.Saved(fieldType = ViewAnnotationsUtils.SavedType.OBJECT)
	public String corrAcc;

	@ViewAnnotationsUtils.Saved(fieldType = ViewAnnotationsUtils.SavedType.OBJECT)
	public ArrayList<String> corrAccs;

	public CorAccChooseWidget(final Context context)
	{
		super(context);
		init(null);
	}

	public CorAccChooseWidget(final Context context, final AttributeSet attrs)
	{
		super(context, attrs);
		init(attrs);
	}

	@SuppressLint("NewApi")
	public CorAccChooseWidget(final Context context, final AttributeSet attrs, final int defStyle)
	{
		super(context, attrs, defStyle);
		init(attrs);
	}

	@Override
	public void fillValues()
	{

		// The arrow shows only for two or more accounts; with one or none there is nothing to
		// choose.
		if (corrAccs != null && corrAccs.size() > 1)
		{
			if (arrowView != null)
			{
				arrowView.setVisibility(VISIBLE);
			}

		}
		else
		{
			arrowView.setVisibility(GONE);
		}


		// With no account chosen, the not-selected view takes its place if it exists; otherwise
		// the empty account view stays visible.
		if (corrAcc != null)
		{
			corrAccView.setText(corrAcc);
			corrAccView.setVisibility(VISIBLE);
			if (noSelectView != null)
			{
				noSelectView.setVisibility(GONE);
			}
		}
		else
		{
			corrAccView.setText("");
			if (noSelectView != null)
			{
				corrAccView.setVisibility(GONE);
				noSelectView.setVisibility(View.VISIBLE);
			}
			else
			{
				corrAccView.setVisibility(View.VISIBLE);
			}
		}
	}

	public String getCorrAcc()
	{
		return corrAcc;
	}

	@Override
	public boolean hasData()
	{
		// Only a chosen account counts as data; a list of choices alone does not.
		return corrAcc != null;
	}


	@Override
	public void postInit(final AttributeSet attrs)
	{
	}

	@Override
	public void readValues()
	{
		TaskExecutor.execute(new TaskExecutor.TaskRunnable()
		{
			@Override
			public void run(final Object... args)
			{
				Context context = (Context) args[0];
				String key = String.valueOf(getId());
				String value = RaltenorContract.AdditionData.getString(context, key);
				// An empty or missing entry leaves the current account unchanged.
				if (TextUtils.isEmpty(value))
				{
					return;
				}
				RaltenorContract.AdditionData.remove(context, key);
				Gson gson = ParserUtils.newGson();
				// The stored value is a JSON string, so it is parsed as a String rather than used
				// as is.
				String savedCorAcc = gson.fromJson(value, String.class);
				CorAccChooseWidget.this.setCorrAcc(savedCorAcc);
				CorAccChooseWidget.fillValuesOnUiThread(CorAccChooseWidget.this);
			}
		}, getContext());
	}

	@Override
	public Bundle saveDataState()
	{
		Bundle data = new Bundle();
		// The list of choices is not put in this bundle.
		if (corrAcc != null)
		{
			data.putString(COR_ACC_KEY, corrAcc);
		}
		return data;
	}

	public void setCorrAcc(final String corrAcc)
	{
		this.corrAcc = corrAcc;
		fillValuesInUiThread();
	}

	public void setCorrAccs(final ArrayList<String> corrAccs)
	{
		this.corrAccs = corrAccs;
		// The click handler captures the list passed here, not the field, and replaces any earlier
		// handler; a null list makes clicks do nothing.
		setOnClickListener(new OnClickListener()
		{
			public void onClick(final View view)
			{
				if (corrAccs != null)
				{
					ListDialogFragment.OnItemSelectListener listener = new ListDialogFragment.OnItemSelectListener()
					{
						@Override
						public void onItemSelect(final int position)
						{
							// The picked position indexes the same list shown in the dialog, and
							// setCorrAcc redraws the view.
							setCorrAcc(corrAccs.get(position));
						}
					};
					ListDialogFragment.showDialog((FragmentActivity) getContext(),
							listener,
							getContext().getString(R.string.viberite_schet),
							corrAccs);
				}
			}
		});
		// Redraws so the arrow matches the new list size.
		fillValuesInUiThread();
	}

	public static void fillValuesOnUiThread(CorAccChooseWidget corAccChooseWidget)
	{
		corAccChooseWidget.fillValuesInUiThread();
	}
}
