/*
 * Configurable alert dialog with an optional title, a plain or HTML message, a custom content
 * layout and two optional buttons. Builder gathers texts and flags in an arguments Bundle and sets
 * the listeners as fields in build. onCreate copies the Bundle into fields through readArguments,
 * and onViewCreated applies them to the inflated views. Each button runs its listener, if one is
 * set, and then dismisses allowing state loss. Because the listeners are not in the Bundle, a
 * fragment recreated by the framework keeps its texts but has null listeners.
 */
package ru.raltenor.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import ru.raltenor.R;

/**
 * Диалог
 */
public class AlertDialogFragment extends DialogFragment
{
    public static final String EXTRA_TITLE = "extra_title";
    public static final String EXTRA_MESSAGE = "extra_message";
    public static final String EXTRA_MESSAGE_HTML = "extra_message_html";

    public static final String EXTRA_SUCCESS_BUTTON_TEXT = "extra_success_button_text";
    public static final String EXTRA_SHOW_SUCCESS_BUTTON = "extra_show_success_button";

    public static final String EXTRA_CANCEL_BUTTON_TEXT = "extra_cancel_button_text";
    public static final String EXTRA_SHOW_CANCEL_BUTTON = "extra_show_cancel_button ";

    public static final String EXTRA_CANCEL_ON_TOUCH_OUTSIDE = "extra_cancel_on_touch_outside";

    public static final String EXTRA_LAYOUT = "extra_layout";

    /**
     * Copies of the arguments, filled by readArguments during onCreate so they are ready when
     * onViewCreated runs.
     */
    public String title;
    public String message = null;
    public boolean messageHtml;

    public String successButtonText;
    public boolean showSuccessButton;

    public String cancelButtonText;
    public boolean showCancelButton;

    /**
     * Set only by Builder.build and never restored from arguments, so they may be null; each call
     * site checks for that.
     */
    public OnSuccessListener successListener;
    public OnCancelListener cancelListener;

    /**
     * Defaults for absent keys are: no HTML, success button shown, cancel button hidden and dialog
     * cancelable. With no arguments at all, the fields keep their initial values, so both buttons
     * are hidden and the dialog stays cancelable.
     */
    public final void readArguments()
    {
        Bundle args = getArguments();

        if (args == null)
            return;

        title = args.getString(EXTRA_TITLE);

        message = args.getString(EXTRA_MESSAGE);
        messageHtml = args.getBoolean(EXTRA_MESSAGE_HTML, false);

        successButtonText = args.getString(EXTRA_SUCCESS_BUTTON_TEXT);
        showSuccessButton = args.getBoolean(EXTRA_SHOW_SUCCESS_BUTTON, true);

        cancelButtonText = args.getString(EXTRA_CANCEL_BUTTON_TEXT);
        showCancelButton = args.getBoolean(EXTRA_SHOW_CANCEL_BUTTON, false);

        // Despite the key name, setCancelable controls cancelling by the back key as well as by an
        // outside touch; passing false disables both.
        setCancelable(args.getBoolean(EXTRA_CANCEL_ON_TOUCH_OUTSIDE, true));
    }

    @Override
    public void onCancel(DialogInterface dialogInterface)
    {
        if (cancelListener != null)
        {
            cancelListener.onCancel();
        }

        this.dismissAllowingStateLoss();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        readArguments();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState)
    {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Allows outside-touch cancelling at the dialog level; it only takes effect while the
        // cancelable flag from the arguments is true.
        dialog.setCanceledOnTouchOutside(true);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_alert_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        ViewGroup frameContent = view.findViewById(R.id.frameContent);

        // A layout id of 0, the default, means there is no custom content, and the frame is
        // hidden. Any other id is inflated and attached inside frameContent.
        int layout = getArguments().getInt(EXTRA_LAYOUT, 0);

        if (layout != 0)
        {
            frameContent.setVisibility(View.VISIBLE);
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            inflater.inflate(layout, frameContent, true);
        } else
        {
            frameContent.setVisibility(View.GONE);
        }

        // A null title or message hides its view instead of leaving an empty line; HTML messages
        // are parsed with Html.fromHtml.
        TextView tvTitle = view.findViewById(R.id.tv_title);
        if (title != null)
            tvTitle.setText(title);
        else
            tvTitle.setVisibility(View.GONE);

        TextView tvMessage = view.findViewById(R.id.tv_message);
        if (message != null)
            if (messageHtml)
                tvMessage.setText(Html.fromHtml(message));
            else
                tvMessage.setText(message);
        else
            tvMessage.setVisibility(View.GONE);

        final Button btSuccess = view.findViewById(R.id.bt_succces);

        if (!showSuccessButton)
            btSuccess.setVisibility(View.GONE);

        // A null text keeps the button label defined in the layout.
        if (successButtonText != null)
            btSuccess.setText(successButtonText);

        // Visibility depends only on showSuccessButton. When the button is shown, a click runs the
        // success listener, if set, and then dismisses.
        if (showSuccessButton)
        {
            btSuccess.setVisibility(View.VISIBLE);

            btSuccess.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    if (successListener != null)
                        successListener.onSuccess();

                    dismissAllowingStateLoss();
                }
            });
        }
        else
            btSuccess.setVisibility(View.GONE);

        final Button btCancel = view.findViewById(R.id.bt_cancel);

        if (!showCancelButton)
            btCancel.setVisibility(View.GONE);

        if (cancelButtonText != null)
            btCancel.setText(cancelButtonText);

        // Same pattern as the success button; the click calls the cancel listener directly and
        // dismisses without going through onCancel.
        if (showCancelButton)
        {
            btCancel.setVisibility(View.VISIBLE);

            btCancel.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    if (cancelListener != null)
                        cancelListener.onCancel();

                    dismissAllowingStateLoss();
                }
            });
        }
        else
            btCancel.setVisibility(View.GONE);
    }

    /**
     * EMPTY is a do-nothing listener for callers that need a non-null instance.
     */
    public interface OnSuccessListener
    {
        OnSuccessListener EMPTY = new OnSuccessListener()
        {
            @Override
            public void onSuccess()
            {
            }
        };

        void onSuccess();
    }

    public interface OnCancelListener
    {
        OnCancelListener EMPTY = new OnCancelListener()
        {
            @Override
            public void onCancel()
            {
            }
        };

        void onCancel();
    }

    /**
     * Gathers dialog settings; every setter returns the builder for chaining, and a later call
     * overwrites an earlier one for the same key.
     */
    public static class Builder
    {
        public Bundle arguments = new Bundle();

        public OnSuccessListener successListener;
        public OnCancelListener cancelListener;

        public Builder setTitle(String title)
        {
            arguments.putString(EXTRA_TITLE, title);

            return this;
        }

        public Builder setMessage(String message)
        {
            arguments.putString(EXTRA_MESSAGE, message);

            return this;
        }

        public Builder setMessageHtml(boolean messageHtml)
        {
            arguments.putBoolean(EXTRA_MESSAGE_HTML, messageHtml);

            return this;
        }

        /**
         * Setting a text or a listener also turns its button on, but a later
         * setShowSuccessButton(false) hides it again. For example,
         * setSuccessListener(l).setShowSuccessButton(false) gives no success button, although l is
         * still assigned.
         */
        public Builder setSuccessButtonText(String text)
        {
            arguments.putString(EXTRA_SUCCESS_BUTTON_TEXT, text);

            setShowSuccessButton(true);

            return this;
        }

        public Builder setSuccessListener(OnSuccessListener successListener)
        {
            this.successListener = successListener;
            setShowSuccessButton(true);

            return this;
        }

        public Builder setSuccessListener(String text, OnSuccessListener successListener)
        {
            setSuccessButtonText(text);
            setSuccessListener(successListener);

            return this;
        }

        public Builder setShowSuccessButton(boolean showSuccessButton)
        {
            arguments.putBoolean(EXTRA_SHOW_SUCCESS_BUTTON, showSuccessButton);

            return this;
        }

        /**
         * Mirrors the success setters: a text or listener shows the cancel button, which is hidden
         * by default.
         */
        public Builder setCancelButtonText(String text)
        {
            arguments.putString(EXTRA_CANCEL_BUTTON_TEXT, text);
            setShowCancelButton(true);

            return this;
        }

        public Builder setCancelListener(OnCancelListener cancelListener)
        {
            this.cancelListener = cancelListener;
            setShowCancelButton(true);

            return this;
        }

        public Builder setCancelListener(String text, OnCancelListener cancelListener)
        {
            setCancelButtonText(text);
            setCancelListener(cancelListener);

            return this;
        }

        public Builder setShowCancelButton(boolean showCancelButton)
        {
            arguments.putBoolean(EXTRA_SHOW_CANCEL_BUTTON, showCancelButton);

            return this;
        }

        public Builder setCancelOnTouchOutside(boolean cancelOnTouchOutside)
        {
            arguments.putBoolean(EXTRA_CANCEL_ON_TOUCH_OUTSIDE, cancelOnTouchOutside);

            return this;
        }

        public Builder setLayout(int layout)
        {
            arguments.putInt(EXTRA_LAYOUT, layout);

            return this;
        }

        /**
         * Creates the fragment with the gathered Bundle, copies the listeners into its fields and
         * applies STYLE_NO_TITLE with the dialog_fragment theme.
         */
        public AlertDialogFragment build()
        {
            AlertDialogFragment fragment = new AlertDialogFragment();
            fragment.setArguments(arguments);
            fragment.successListener = successListener;
            fragment.cancelListener = cancelListener;
            fragment.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialog_fragment);

            return fragment;
        }

        /**
         * Shows with a null tag, so the dialog cannot be found by tag later; each call builds a
         * new fragment from the same Bundle object.
         */
        public void show(FragmentActivity activity)
        {
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            build().show(fragmentManager, null);
        }
    }
}
