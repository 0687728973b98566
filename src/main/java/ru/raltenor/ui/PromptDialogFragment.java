/*
 * Shows a dialog with a title, one text field and confirm and cancel buttons, and reports the
 * outcome to an OnPromptListener. newInstance wraps the listener in a PromptResultReceiver and
 * stores it, with optional Options, in the fragment arguments; onCreate reads both back, and
 * onViewCreated wires the buttons and applies the options. Confirm sends RESULT_OK with the typed
 * text, cancel sends RESULT_CANCEL, and the receiver then calls the matching listener method on
 * its handler's thread.
 */
package ru.raltenor.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.io.Serializable;

import ru.raltenor.R;

/**
 * 
 * Данный класс необходимо предоставлять как Parcelable {@link ResultReceiver} : extra_listener=
 * 
 * extra_options=#Options - дополнительные опции для показа
 * 
 * После нажатия на кнопку, либо вызывается {@link OnPromptListener#onPromptSuccess(String)} или {@link OnPromptListener#onPromptCancel()}
 * 
 */
public class PromptDialogFragment extends DialogFragment {

	public static final String EXTRA_LISTENER = "extra_listener";
	public static final String EXTRA_RESULT = "extra_result";
	public static final String EXTRA_OPTIONS = "extra_options";

	/**
	 * Read back from the arguments in onCreate; both button handlers send their result through it.
	 */
	public PromptResultReceiver resultReceiver;
	public Options options;

	public PromptDialogFragment() {
		super();
	}

	public static DialogFragment newInstance(OnPromptListener listener, Options options) {
		PromptDialogFragment f = new PromptDialogFragment();

		Bundle args = new Bundle();

		// The listener travels inside a ResultReceiver, which is Parcelable, so it can sit in the
		// arguments Bundle.
		PromptResultReceiver prr = new PromptResultReceiver(listener);
		args.putParcelable(EXTRA_LISTENER, prr);

		// Without options the fragment keeps options null; onViewCreated and the success click
		// check for that.
		if (options != null)
			args.putSerializable(EXTRA_OPTIONS, options);

		f.setArguments(args);
		// Untitled dialog style, so the only title shown is the layout's own title view.
		f.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialog_fragment);
		return f;
	}

	public static void showDialog(FragmentActivity activity, OnPromptListener listener, Options options) {
		FragmentManager fm = activity.getSupportFragmentManager();
		DialogFragment df = newInstance(listener, options);
		df.show(fm, null);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();
		if (args == null)
			return;

		if (args.containsKey(EXTRA_LISTENER))
			resultReceiver = (PromptResultReceiver) args.getParcelable(EXTRA_LISTENER);

		if (args.containsKey(EXTRA_OPTIONS))
			options = (Options) args.getSerializable(EXTRA_OPTIONS);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// Tapping outside cancels the dialog without either button, so the listener receives no
		// result at all.
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_prompt_dialog, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		final TextView tv = (TextView) view.findViewById(R.id.tv_title);
		final EditText promptText = (EditText) view.findViewById(R.id.et_prompt);

		Button button = (Button) view.findViewById(R.id.bt_succces);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				// Empty input is refused only when options exist and allowEmpty is false; the
				// field then plays a BumBumAnimation and the dialog stays open. Without options,
				// or with the default allowEmpty of true, an empty string is sent as the result.
				if (getOptions(PromptDialogFragment.this) != null && !getOptions(PromptDialogFragment.this).allowEmpty && promptText.getText().length() <= 0) {
					promptText.startAnimation(new BumBumAnimation(0.3f));
				} else {
					bundle.putString(EXTRA_RESULT, promptText.getText().toString());
					// The text travels under EXTRA_RESULT, the key onReceiveResult reads it back
					// from.
					getResultReceiver(PromptDialogFragment.this).send(PromptResultReceiver.RESULT_OK, bundle);
					dismiss();
				}

			}
		});

		Button btnCancel = (Button) view.findViewById(R.id.bt_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel sends a null Bundle, which onReceiveResult never reads for RESULT_CANCEL.
				getResultReceiver(PromptDialogFragment.this).send(PromptResultReceiver.RESULT_CANCEL, null);
				dismiss();
			}
		});

		if (options != null) {
			// A resource id of 0 means not set, so each int option replaces the layout's text only
			// when positive; a null text leaves the field as the layout has it.
			if (options.promptHint > 0) {
				promptText.setHint(options.promptHint);
			}
			if (options.text != null) {
				promptText.setText(options.text);
			}
			if (options.titleResId > 0)
				tv.setText(options.titleResId);

			if (options.buttonSuccessText > 0)
				button.setText(options.buttonSuccessText);

			if (options.buttonCancelText > 0) {
				btnCancel.setText(options.buttonCancelText);
			}

		}

	}

	/**
	 * Static accessors through which the anonymous click listeners read this fragment's receiver
	 * and options.
	 */
	public static PromptResultReceiver getResultReceiver(PromptDialogFragment fragment) {
		return fragment.resultReceiver;
	}

	public static Options getOptions(PromptDialogFragment fragment) {
		return fragment.options;
	}

	/**
	 * Turns the result codes into listener calls: RESULT_OK passes the EXTRA_RESULT string to
	 * onPromptSuccess, RESULT_CANCEL calls onPromptCancel, and any other code or a null listener
	 * does nothing.
	 */
	public static class PromptResultReceiver extends ResultReceiver {

		public static final int RESULT_OK = 1;
		public static final int RESULT_CANCEL = 0;

		public final OnPromptListener listener;

		public PromptResultReceiver(OnPromptListener listener) {
			// A Handler built with no Looper argument binds to the constructing thread's Looper,
			// so newInstance must run on a thread that has one, such as the main thread, and
			// callbacks arrive on that thread.
			super(new Handler());
			this.listener = listener;
		}

		@Override
		public void onReceiveResult(int resultCode, Bundle resultData) {
			if (RESULT_OK == resultCode) {
				if (listener != null)
					listener.onPromptSuccess(resultData.getString(EXTRA_RESULT));
			} else if (resultCode == RESULT_CANCEL) {
				if (listener != null)
					listener.onPromptCancel();
			}
		}

	}

	public interface OnPromptListener {
		public void onPromptSuccess(String text);

		public void onPromptCancel();
	}

	/**
	 * Serializable so it can go into the arguments Bundle; each int field holds a string resource
	 * id, where 0 keeps the layout's text.
	 */
	public static class Options implements Serializable {
		public static final long serialVersionUID = 1;

		/**
		 * Ресурс заголовка
		 */
		public int titleResId;

		/**
		 * Подсказка внутри поля ввода
		 */
		public int promptHint;

		/**
		 * Текст на кнопке подверждения
		 */
		public int buttonSuccessText;
		/**
		 * Текст на кнопке отмены
		 */
		public int buttonCancelText;
		/**
		 * Начальный текст поля ввода
		 */
		public String text;

		/**
		 * Разрешить пустое поле
		 */
		public boolean allowEmpty = true;

	}
}
