/*
 * Static shortcuts for the app's dialogs. Most overloads fill defaults, such as a single OK button
 * whose callback just dismisses, and funnel into the eight-argument `show`. That method fills a
 * `SimpleDialogParams` and adds one button per id, taking its background and text color from
 * parallel arrays through `valueAt`, before handing it to `SimpleDialogFragment.showDialog`. The
 * error helpers add a red bottom button, an error title and a message fallback chain. Separate
 * helpers create progress dialogs and host a fragment in `DialogFragmentContainer`.
 */
package ru.raltenor.maps.ux.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;

import androidx.fragment.app.FragmentActivity;

import ru.raltenor.base.fragment.BaseFragment;
import ru.raltenor.base.services.ReasonException;
import ru.raltenor.maps.R;

public class DialogUtils {

    /**
     * A null array yields 0 for every index, which `addButton` receives as "no value". A non-null
     * array must have an entry for each index asked for, or indexing throws.
     */
    public static int valueAt(int i, int[] values) {
        if (values == null) {
            return 0;
        }
        return values[i];
    }

    /**
     * This dialog is neither shown nor cancelable by back or outside touch, so the caller must
     * show it and dismiss it.
     */
    public static RaltenorProgressDialog createProgressDialog(final Context context) {
        RaltenorProgressDialog result = new RaltenorProgressDialog(new ContextThemeWrapper( context, R.style.progress_dialog ),R.style.progress_dialog);
        result.setCancelable(false);
        result.setCanceledOnTouchOutside(false);

        return result;
    }

    /**
     * The message is set before `show`, so the dialog keeps it as pending until its views exist.
     * This dialog can be cancelled with back but not by touching outside it.
     */
    public static RaltenorProgressDialog showProgressDialog(Context context, String text) {
        RaltenorProgressDialog dlg = new RaltenorProgressDialog(new ContextThemeWrapper( context, R.style.progress_dialog ), R.style.progress_dialog );

        dlg.setMessage(text);

        dlg.setCancelable(true);
        dlg.setCanceledOnTouchOutside(false);

        dlg.show();
        return dlg;
    }

    public static DialogFragmentContainer show(FragmentActivity activity, BaseFragment dialogFragment){

        return DialogFragmentContainer.showDialog(activity, dialogFragment);
    }

    /**
     * A single OK button uses the given background and the default text color.
     */
    public static void show(FragmentActivity activity, String text, int backgroundRes) {
        show(activity, text, new int[]{R.string.ok}, new int[]{backgroundRes}, null, new SimpleDialogCallback() {
            @Override
            public void callback(Object data, Dialog dialog) {
                dialog.dismiss();
            }
        });
    }

    public static void show(FragmentActivity activity, String title, String text) {
        show(activity, title, text, new SimpleDialogCallback() {
            @Override
            public void callback(Object data, Dialog dialog) {
                dialog.dismiss();
            }
        });
    }

    public static void show(FragmentActivity activity, String text) {
        show(activity, text, new SimpleDialogCallback() {
            @Override
            public void callback(Object data, Dialog dialog) {
                dialog.dismiss();
            }
        });
    }

    public static void show(FragmentActivity activity, String text, SimpleDialogCallback callback) {
        show(activity, text, new int[]{R.string.ok}, callback);
    }

    public static void show(FragmentActivity activity, String text, int[] buttons, SimpleDialogCallback callback) {
        show(activity, text, buttons, null, null, callback);
    }

    public static void show(FragmentActivity activity, String title, String text, SimpleDialogCallback callback) {
        show(activity, title, text, false, new int[]{R.string.ok}, null, null, callback);
    }

    /**
     * Every button here gets `valueAt(i, null)`, which is 0, for both background and color.
     */
    public static void show(FragmentActivity activity, String title, String text, String[] buttons, SimpleDialogCallback callback) {
        SimpleDialogParams p = new SimpleDialogParams();
        p.message = text;
        p.cancelable = false;
        p.isMessageHtml = false;
        p.title = null;
        for (int i = 0; i < buttons.length; i++) {
            p.addButton(buttons[i], valueAt(i, null), valueAt(i, null));
        }
        SimpleDialogFragment.showDialog(p, activity, callback);
    }

    public static void show(FragmentActivity activity, String title, String text, int[] buttons, int[] backgrounds, int[] colors, SimpleDialogCallback callback) {
        show(activity, title, text, false, buttons, backgrounds, colors, callback);
    }

    public static void show(FragmentActivity activity, String text, int[] buttons, int[] backgrounds, int[] colors, SimpleDialogCallback callback) {
        show(activity, null, text, false, buttons, backgrounds, colors, callback);
    }

    /**
     * `buttons` must be non-null, and the dialog is never cancelable. For example, buttons {ok,
     * no} with backgrounds {red} and null colors gives OK a red background, while "no" asks for
     * `backgrounds[1]`, which throws.
     */
    public static void show(FragmentActivity activity, String title, String text, boolean isHtmlMsg, int[] buttons, int[] backgrounds, int[] colors, SimpleDialogCallback callback) {
        SimpleDialogParams p = new SimpleDialogParams();
        p.title = title;
        p.message = text;
        p.isMessageHtml = isHtmlMsg;
        p.cancelable = false;
        for (int i = 0; i < buttons.length; i++) {
            p.addButton(buttons[i], valueAt(i, backgrounds), valueAt(i, colors));
        }
        SimpleDialogFragment.showDialog(p, activity, callback);
    }

    public static void showError(FragmentActivity activity, String title, String text) {
        showError(activity, title, text, new SimpleDialogCallback() {
            @Override
            public void callback(Object data, Dialog dialog) {
                dialog.dismiss();
            }
        });
    }

    public static void showError(FragmentActivity activity, String title, String text, SimpleDialogCallback callback) {
        show(activity, title, text, false, new int[]{R.string.ok}, new int[]{R.drawable.maps_bg_dialog_red_bottom_button}, null, callback);
    }

    /**
     * Only a null `buttons` array gets the default single red OK button; this replaces any passed
     * backgrounds but keeps `colors`.
     */
    public static void showErrorWithFeedback(FragmentActivity activity, ReasonException reason, String text, int[] buttons, int[] backgrounds, int[] colors, SimpleDialogCallback callback) {
        if (buttons == null) {
            buttons = new int[]{R.string.ok};
            backgrounds = new int[]{R.drawable.maps_bg_dialog_red_bottom_button};
        }
        final SimpleDialogCallback userCallback = callback;
        // The button's name object is compared to the boxed `R.string.feedback` id. That button
        // only dismisses, and any other button goes to the caller's callback, or dismisses when
        // there is none.
        SimpleDialogCallback feedbackCallback = new SimpleDialogCallback() {
            @Override
            public void callback(Object data, Dialog dialog) {
                if (data.equals(R.string.feedback)) {
                    dialog.dismiss();
                } else if (userCallback != null) {
                    userCallback.callback(data, dialog);
                } else {
                    dialog.dismiss();
                }
            }
        };

        SimpleDialogParams p = new SimpleDialogParams();
        p.message = text;
        // The message falls back from `text`, to the exception's own message, to a generic string.
        // For example, empty text with a null `reason` shows the generic string.
        if (TextUtils.isEmpty(text) && reason!= null) {
            p.message = reason.getMessage(activity);
        }

        if (TextUtils.isEmpty(p.message)) {
            p.message = activity.getString(R.string.pri_obmene_dannyh_proizoshla_oshibka);
        }
        p.cancelable = false;
        p.isMessageHtml = false;
        p.showFeedback = false;
        // The title is always the error string, whatever the caller passes.
        p.title = activity.getString(R.string.error);
        for (int i = 0; i < buttons.length; i++) {
            p.addButton(buttons[i], valueAt(i, backgrounds), valueAt(i, colors));
        }
        SimpleDialogFragment.showDialog(p, activity, feedbackCallback);
    }

    public static void showErrorWithFeedback(final FragmentActivity activity, ReasonException reason, String text) {
        // Null buttons here select the default red OK button in the full overload.
        showErrorWithFeedback(activity, reason, text, null, null);
    }

    public static void showErrorWithFeedback(final FragmentActivity activity, ReasonException reason, String text, int[] buttons, SimpleDialogCallback callback) {
        showErrorWithFeedback(activity, reason, text, buttons, null, null, callback);
    }

    public static void showErrorWithFeedback(final FragmentActivity activity, ReasonException reason) {
        showErrorWithFeedback(activity, reason, null);
    }

    public static void showErrorWithFeedback(final FragmentActivity activity, String text) {
        showErrorWithFeedback(activity, null, text);
    }

    /**
     * This dialog is cancelable and has two buttons, yes then no. The caller's callback receives
     * the choice directly, with no dismiss added.
     */
    public static void showExitDialog(FragmentActivity activity, SimpleDialogCallback callback) {
        SimpleDialogParams p = new SimpleDialogParams();
        p.message = activity.getString(R.string.vy_uvereny_chto_hotite_viyti);
        p.cancelable = true;
        p.addButton(R.string.da);
        p.addButton(R.string.net);
        SimpleDialogFragment.showDialog(p, activity, callback);
    }

    public static void showFromHtml(FragmentActivity activity, String text) {
        show(activity, null, text, true, new int[]{R.string.ok}, null, null, new SimpleDialogCallback() {
            @Override
            public void callback(Object data, Dialog dialog) {
                dialog.dismiss();
            }
        });
    }
}
