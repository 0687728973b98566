/*
 * Shows a no-title dialog built from SimpleDialogParams: an optional title row with a feedback
 * icon, a plain or HTML message, an optional delimiter, and one button per ButtonItem. Clicks on
 * the feedback icon or an enabled button go to the SimpleDialogCallback along with the dialog. The
 * params travel as a bundle inside the fragment arguments, and onCreate decodes them, so
 * onCreateDialog and onCreateView depend on onCreate having run first. The callback is either set
 * directly (activity path) or found later from the parent fragment whose canonical class name was
 * saved in the arguments.
 */
package ru.raltenor.maps.ux.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ru.raltenor.base.fragment.BaseFragment;
import ru.raltenor.base.fragment.BaseParams;
import ru.raltenor.maps.R;
import ru.raltenor.utils.Logger;

public class SimpleDialogFragment extends DialogFragment{
        public static final String EXTRA_PARAMS = "extra_params";
        public static final String EXTRA_CALLBACK_CLASS_NAME = "extra_callback_class_name";
        /**
         * Button count at which getLayoutId switches to the scroll-view layout: three buttons use
         * the plain layout, four or more use the scrolling one.
         */
        public static final int COUNT_BUTTON_WITH_SCROLL_VIEW = 4;

        public SimpleDialogParams params;
        public SimpleDialogCallback callback;

        /**
         * Only builds and configures the fragment without showing it; no callback class name is
         * stored, so a callback must be set with setSimpleDialogCallback if one is needed.
         */
        public static SimpleDialogFragment createDialog(SimpleDialogParams params) {
            SimpleDialogFragment dialogFragment = new SimpleDialogFragment();
            Bundle  arguments = putDataToBundle(params, null);
            dialogFragment.setArguments(arguments);
            dialogFragment.setStyle(STYLE_NO_TITLE, R.style.dialog_fragment);
            return dialogFragment;
        }

        /**
         * The callback is stored only as its object's canonical class name; onCreate later turns
         * it into a ParentFragmentCallback that looks up the live parent fragment.
         */
        public static Bundle putDataToBundle(SimpleDialogParams params, Object callbackNamedObject) {
            Bundle arguments = new Bundle();
            arguments.putBundle(EXTRA_PARAMS, params.toBundle());
            if (callbackNamedObject != null) {
                arguments.putString(EXTRA_CALLBACK_CLASS_NAME, callbackNamedObject.getClass().getCanonicalName());
            }
            return arguments;
        }

        /**
         * Showing through the fragment's own child manager makes that fragment the dialog's
         * parent, which is what ParentFragmentCallback matches against the stored class name.
         */
        public static <F extends BaseFragment & SimpleDialogCallback> void  showDialog(SimpleDialogParams params, F callbackNamedFragment) {
            SimpleDialogFragment dialog = new SimpleDialogFragment();
            Bundle  arguments = putDataToBundle(params, callbackNamedFragment);
            dialog.setArguments(arguments);

            FragmentManager fm = callbackNamedFragment.getChildFragmentManager();
            dialog.setStyle(STYLE_NO_TITLE, R.style.dialog_fragment);
            dialog.show(fm, "dialog");
        }

        /**
         * The callback goes only into the field, not into the arguments, so onCreate has nothing
         * to rebuild it from when the fragment is recreated.
         */
        public static void showDialog(SimpleDialogParams params, FragmentActivity callbackActivity, SimpleDialogCallback callback) {
            SimpleDialogFragment dialog = new SimpleDialogFragment();
            Bundle  arguments = putDataToBundle(params, null);
            dialog.setArguments(arguments);

            FragmentManager fm = callbackActivity.getSupportFragmentManager();

            // Use the child fragment manager of the root of the first visible fragment, if any
            if (fm.getFragments() != null) {
                // Only the first added and visible fragment is used; with no such fragment the
                // activity's own manager stays in use.
                for (Fragment fragment : fm.getFragments()) {
                    if (fragment != null && fragment.isAdded() && fragment.isVisible()){
                        Fragment parrent = fragment;
                        while (parrent.getParentFragment() != null)
                            parrent = parrent.getParentFragment();
                        fm = parrent.getChildFragmentManager();
                        break;
                    }
                }
            }
            dialog.setSimpleDialogCallback(callback);

            dialog.setStyle(STYLE_NO_TITLE, R.style.dialog_fragment);

            try{
                FragmentTransaction transaction =  fm.beginTransaction();
                transaction.add(dialog,null);

                // Allowing state loss lets the commit go through even after the activity has saved
                // its state; any exception from the transaction is logged instead of thrown.
                transaction.commitAllowingStateLoss();

            } catch(Exception e) {
                Logger.e(e);
            }
        }

        public static SimpleDialogParams getParams(SimpleDialogFragment fragment) {
            return fragment.params;
        }

        /**
         * Returns whatever is in the field: a directly set callback, a ParentFragmentCallback
         * built in onCreate, or null.
         */
        public static SimpleDialogCallback getCallback2(SimpleDialogFragment fragment) {
            return fragment.callback;
        }

        /**
         * Inner (non-static) class, so getParentFragment refers to the enclosing dialog fragment's
         * parent.
         */
        public class ParentFragmentCallback implements SimpleDialogCallback {

            public String canonicalClassName;
            public SimpleDialogCallback callback;

            public ParentFragmentCallback(String canonicalClassName) {
                this.canonicalClassName = canonicalClassName;
            }

            @Override
            public void callback(Object key, Dialog dialog) {
                getCallback().callback(key, dialog);
            }

            /**
             * Returns the parent only when its canonical class name matches exactly; a parent of
             * any other class gives null.
             */
            public SimpleDialogCallback findFragmentWithCallback() {
                Fragment parent = getParentFragment();
                if (parent == null) return null;

                String parentName = parent.getClass().getCanonicalName();
                if (canonicalClassName.equals(parentName)) {
                    return (SimpleDialogCallback) parent;
                }

                return null;
            }

            /**
             * Resolves lazily and caches the result, since the parent fragment is only reachable
             * once the dialog is attached.
             */
            public SimpleDialogCallback getCallback() {
                if (callback == null) {
                    callback = findFragmentWithCallback();
                }
                return callback;
            }
        }

        @Override
        public void onConfigurationChanged(Configuration newConfig) {
            // Clearing the dismiss listener before the configuration change keeps the dialog's
            // dismiss handling from running during the change; it is set again afterwards.
            getDialog().setOnDismissListener(null);
            super.onConfigurationChanged(newConfig);
            getDialog().setOnDismissListener(this);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // On recreation from saved state the instance is marked retained across later
            // configuration changes.
            if (savedInstanceState != null) setRetainInstance(true);
            if (getArguments() != null) {
                if (getArguments().containsKey(EXTRA_PARAMS)) {
                    // If the arguments hold no params bundle, params stays null; onCreateDialog
                    // and onCreateView read its fields directly.
                    params = BaseParams.fromBundle(getArguments().getBundle(EXTRA_PARAMS), SimpleDialogParams.class);
                }
                if (getArguments().containsKey(EXTRA_CALLBACK_CLASS_NAME)) {
                    String namedObjectCanonicalName = getArguments().getString(EXTRA_CALLBACK_CLASS_NAME);
                    callback = new ParentFragmentCallback(namedObjectCanonicalName);
                }
            }
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Dialog dialog = new Dialog(getActivity(), R.style.dialog_fragment);
            dialog.setCancelable(params.cancelable);
            dialog.setCanceledOnTouchOutside(params.cancelable);

            /**
             * Consume the "BACK" button when the dialog is not cancelable
             */
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Returning true consumes the key, so BACK does nothing while the dialog is
                    // not cancelable; other keys and cancelable dialogs fall through to default
                    // handling.
                    return (!getParams(SimpleDialogFragment.this).cancelable && keyCode == KeyEvent.KEYCODE_BACK);
                }
            });
            return dialog;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Inflated without a parent, so the layout file's root layout parameters are not
            // applied here; the layout choice depends on the button count.
            View view = inflater.inflate(getLayoutId(), null, false);

            LinearLayout rootLayout = (LinearLayout) view.findViewById(R.id.ll_rootLayout);
            // The title row is shown when either a title or the feedback icon is needed, so the
            // icon can appear with an empty title.
            if (params.showFeedback || hasTitle()) {
                ((LinearLayout) view.findViewById(R.id.ll_title)).setVisibility(View.VISIBLE);
                if (hasTitle()) ((TextView) view.findViewById(R.id.tv_title)).setText(params.title);
                if (params.showFeedback) {
                    View feedbackView = view.findViewById(R.id.iv_feedback);
                    feedbackView.setVisibility(View.VISIBLE);
                    feedbackView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (getCallback2(SimpleDialogFragment.this) != null) {
                                // The feedback click passes the string resource id
                                // R.string.feedback as the key, unlike buttons, which pass their
                                // name.
                                getCallback2(SimpleDialogFragment.this).callback(R.string.feedback, getDialog());
                            }
                        }
                    });
                }
            }

            TextView messageView = ((TextView) view.findViewById(R.id.tv_message));
            // TextUtils.isEmpty treats both null and an empty message as absent and hides the
            // view.
            if (TextUtils.isEmpty(params.message)) messageView.setVisibility(View.GONE);
            else {
                if (params.isMessageHtml) messageView.setText(Html.fromHtml(params.message));
                else messageView.setText(params.message);
            }

            if (params.msgDelimiterLayoutResId > 0) {
                messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(params.msgTextSizeResId));
            }

            if (params.msgDelimiterLayoutResId > 0) addMessageDelimiter(rootLayout);
            // Buttons are appended to the root layout in list order, after the message and the
            // optional delimiter.
            for (final ButtonItem item: params.buttons) {
                addButtonView(item, rootLayout);
            }
            return view;
        }

        public final int getLayoutId() {
            return getButtonCount() >= COUNT_BUTTON_WITH_SCROLL_VIEW? R.layout.raltenor_maps_fragment_simpledialogwithsrollview : R.layout.raltenor_maps_fragment_simpledialog;
        }

        public boolean hasTitle() {
            return params != null && !TextUtils.isEmpty(params.title);
        }

        public final int getButtonCount() {
            return params != null &&  params.buttons != null ? params.buttons.size(): 0;
        }

        public final void addMessageDelimiter(LinearLayout rootLayout) {
            // Inflating with rootLayout as the root attaches the delimiter view as the next child
            // of that layout.
            if (params.msgDelimiterLayoutResId > 0) {
                View.inflate(getActivity(), params.msgDelimiterLayoutResId, rootLayout);
            }
        }

        public final void addButtonView(final ButtonItem item, LinearLayout rootLayout) {
            Button button = new Button(getActivity());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.BOTTOM;
            button.setLayoutParams(lp);
            // Clearing the transformation method shows the name as given, without any
            // transformation such as all-caps.
            button.setTransformationMethod(null);
            button.setMinHeight(dpToPx(48));
            button.setBackgroundResource(getButtonBackground(item));
            button.setTextColor(getButtonTextColor(item));
            button.setText(item.getName(getActivity()));
            // A disabled button gets no click listener and is turned off, so it never reaches the
            // callback.
            if (!item.disable)
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getCallback2(SimpleDialogFragment.this) != null) {
                        // The key passed is the item's no-argument getName() value, while the
                        // button text uses the Context-taking overload.
                        getCallback2(SimpleDialogFragment.this).callback(item.getName(), getDialog());
                    }
                }
            });
            else button.setEnabled(false);
            // Padding and gravity are set after the button is added; they apply to the button's
            // content either way.
            rootLayout.addView(button, lp);
            int paddingPx = dpToPx(8);
            button.setGravity(item.gravity);
            button.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
        }

        public final int dpToPx(int dp) {
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            // applyDimension multiplies by the screen density and the cast truncates: 48 dp at
            // density 2.0 gives 96 px, and 8 dp at density 1.5 gives 12 px.
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
        }

        /**
         * Checks run in order: disabled gives grey, then an explicit color resource, then white
         * for the only button (it sits on the green background), else orange.
         */
        public final int getButtonTextColor(ButtonItem item) {
            if (item.disable) return getResources().getColor(R.color.grey);
            if (item.textColorResId != 0){
                return getResources().getColor(item.textColorResId);
            }
            else if (params.isLast(item) && params.isSingleButtonDialog()) {
                return getResources().getColor(R.color.white);
            }
            return getResources().getColor(R.color.orange);
        }

        /**
         * With no explicit background, three buttons get white, white, then the white bottom
         * style; a single button gets the green bottom style.
         */
        public final int getButtonBackground(ButtonItem item) {
            if (item.backgroundResId != 0){
                return item.backgroundResId;
            }
            else if (params.isLast(item)) {
                if(params.isSingleButtonDialog()) {
                    return R.drawable.maps_bg_dialog_green_bottom_button;
                } else {
                    return R.drawable.maps_bg_dialog_white_bottom_button;
                }
            }
            return R.drawable.maps_bg_dialog_white_button;
        }

        public void setSimpleDialogCallback(SimpleDialogCallback callback) {
            this.callback = callback;
        }

        public String getTitle() {
            // Returns an empty string instead of null when params or the title is missing.
            return hasTitle()? params.title:"";

        }
    }
