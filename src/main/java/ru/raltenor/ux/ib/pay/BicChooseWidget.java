/*
 * Shows the chosen bank as its name and BIC, or a not-selected text, and opens the bank search
 * when tapped: a separate activity on phones, a dialog on tablets. The search stores the bank as
 * JSON under this widget's id. readValues loads and removes that entry in the background and sets
 * the bank, which redraws the view and informs the listener. On tablets a ResultReceiver tells the
 * widget to close the dialog and read the stored value.
 */
package ru.raltenor.ux.ib.pay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.gson.Gson;

import ru.raltenor.R;
import ru.raltenor.io.resp.BicBank;
import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.ui.widget.BaseWidget;
import ru.raltenor.ui.widget.ViewAnnotationsUtils;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.utils.project.TaskExecutor;
import ru.raltenor.ux.base.BaseFragmentActivity;

@ViewAnnotationsUtils.ContentView(resourceId = R.layout.widget_bicchoose)
public class BicChooseWidget extends BaseWidget
{
	public interface OnBicChooseListener
	{
		void onBicChosen(BicBank bicBank);
	}

	@ViewAnnotationsUtils.Saved(fieldType = ViewAnnotationsUtils.SavedType.OBJECT)
	public BicBank bank;

	@ViewAnnotationsUtils.ViewMember(resourceId = R.id.textView_bank)
	public TextView bankView;

	@ViewAnnotationsUtils.ViewMember(resourceId = R.id.textView_bankNoSelect)
	public TextView bankNoSelectView;

	public OnBicChooseListener listener;
	public DialogFragment dialogFragment;


	public BicChooseWidget(Context context)
	{
		super(context);
		init(null);
	}

	public BicChooseWidget(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(attrs);
	}

	@SuppressLint("NewApi") public BicChooseWidget(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(attrs);
	}

	@Override
	public void fillValues()
	{
		// Builds HTML so the name and the BIC line can be split by a line break. For example, name
		// "Bank" and bic "123" give "Bank<br/>", then the bic string resource, a space and "123".
		String bankViewTextBuilder = "";
		if (bank != null)
		{
			if (!TextUtils.isEmpty(bank.name))
			{
				bankViewTextBuilder += bank.name + "<br/>";
			}
			if (!TextUtils.isEmpty(bank.bic))
			{
				bankViewTextBuilder += getContext().getString(R.string.bic) + " " + bank.bic;
			}
			bankView.setText(Html.fromHtml(bankViewTextBuilder));
			bankView.setVisibility(VISIBLE);
			if (bankNoSelectView != null)
			{
				bankNoSelectView.setVisibility(GONE);
			}

			// The listener fires on every fill that has a bank, not only on a new choice, so it
			// also runs whenever values are redrawn.
			if (listener != null)
			{
				listener.onBicChosen(bank);
			}
		}
		else
		{
			bankView.setText("");
			if (bankNoSelectView != null)
			{
				bankView.setVisibility(GONE);
				bankNoSelectView.setVisibility(VISIBLE);
			}
			else
			{
				bankView.setVisibility(VISIBLE);
			}
		}
	}

	public BicBank getBicBank()
	{
		return bank;
	}

	@Override
	public boolean hasData()
	{
		// A bank counts as data only if the bank itself reports data, so an empty bank object is
		// treated as missing.
		return bank != null ? bank.hasData() : false;
	}

	@Override
	public void postInit(AttributeSet attrs)
	{

		if (!isInEditMode())
		{
			setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(final View v)
				{
					if (!isTablet())
					{
						// Passes this view's id, which becomes the key the search uses to store
						// the chosen bank.
						BicChooseActivity.start(getContext(), getId());
					}
					else
					{
						ResultReceiver resultReceiver = new ResultReceiver(new Handler())
						{
							@Override
							public void onReceiveResult(final int resultCode, final Bundle resultData)
							{
								switch (resultCode)
								{
									case BicChooseFragment.RESULT_RECEIVER_SUBMIT:
									{
										// On submit the dialog is closed and the stored bank is
										// read back; without readValues the choice would stay in
										// storage and not be shown.
										if (getDialogFragment(BicChooseWidget.this) != null)
										{
											onDialogDismiss(getDialogFragment(BicChooseWidget.this));
											getDialogFragment(BicChooseWidget.this).dismiss();
										}
										readValues();
									}
									break;

									default:
									{

									}
									break;
								}
								super.onReceiveResult(resultCode, resultData);
							}
						};

						// The context is cast to BaseFragmentActivity, so on tablets the widget
						// must sit in such an activity. The returned dialog is kept so it can be
						// closed on submit.
						setDialogFragment(BicChooseWidget.this, BicChooseDialogFragment.showDialog(((BaseFragmentActivity) getContext()), BicChooseWidget.this.getId(), resultReceiver));
					}
				}
			});
		}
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
				// A missing or empty entry means nothing was chosen, and the current bank is left
				// as it is.
				if (TextUtils.isEmpty(value))
				{
					return;
				}
				// The entry is removed once read, so a later call does not apply the same choice
				// again.
				RaltenorContract.AdditionData.remove(context, key);
				Gson gson = ParserUtils.newGson();
				BicBank savedBank = gson.fromJson(value, BicBank.class);
				BicChooseWidget.this.setBicBank(savedBank);
				BicChooseWidget.fillValuesOnUiThread(BicChooseWidget.this);
			}
		}, getContext());
	}

	@Override
	public Bundle saveDataState()
	{
		Bundle data = new Bundle();
		if(bank != null)
		data.putBundle("bicBank", bank.saveDataState());
		return data;
	}

	public void setBicBank(BicBank bicBank)
	{
		bank = bicBank;
		fillValuesInUiThread();
	}

	public void setListener(OnBicChooseListener onBicChoseListener)
	{
		this.listener = onBicChoseListener;
	}

	public static DialogFragment getDialogFragment(final BicChooseWidget bicChooseWidget)
	{
		return bicChooseWidget.dialogFragment;
	}

	public static DialogFragment setDialogFragment(final BicChooseWidget bicChooseWidget, DialogFragment dialogFragment)
	{
		bicChooseWidget.dialogFragment = dialogFragment;
		return dialogFragment;
	}

	public static void fillValuesOnUiThread(BicChooseWidget bicChooseWidget)
	{
		bicChooseWidget.fillValuesInUiThread();
	}
}
