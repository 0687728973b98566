/*
 * Shows a list of strings in a dialog and reports the tapped position to a caller-supplied
 * listener. newInstance stores the title, items and the listener, wrapped in a ResultReceiver, in
 * the fragment arguments. onCreate unpacks them, and onViewCreated binds the list. A tap sends the
 * position through the receiver, which calls the listener on the handler thread, and then
 * dismisses the dialog.
 */
package ru.raltenor.discounts.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.raltenor.discounts.R;

/**
 * Dialog with simple list display with possibility to select items
 */
public class ListDialogFragment extends DialogFragment {

    /**
     * Bundle key shared by the sending click handler and onReceiveResult.
     */
    public static final String EXTRA_SELECT_POSITION = "extra_select_position";
    public static final String EXTRA_LISTENER = "extra_listener";
    public static final String EXTRA_TITLE = "extra_title";
    public static final String EXTRA_ITEMS = "extra_items";

    public String title;
    public List<String> items;
    public ItemSelectResultReceiver resultReceiver;


    /**
     * The listener travels as a parcelable ResultReceiver inside the arguments, not as a field.
     * Null title or items are simply left out of the Bundle.
     */
    public static DialogFragment newInstance(OnItemSelectListener listener, String title, String[] items) {
        ListDialogFragment fragment = new ListDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_LISTENER, new ItemSelectResultReceiver(listener));
        if (title != null) {
            args.putString(EXTRA_TITLE, title);
        }
        if (items != null) {
            args.putStringArray(EXTRA_ITEMS, items);
        }
        fragment.setArguments(args);
        fragment.setStyle(STYLE_NO_TITLE, R.style.dialog_fragment_ib);
        return fragment;
    }

    public static void showDialog(FragmentActivity activity, OnItemSelectListener listener, String title, List<String> items) {
        // Converts the list to an array and delegates to the array overload.
        showDialog(activity, listener, title, items.toArray(new String[items.size()]));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey(EXTRA_TITLE)) {
                title = args.getString(EXTRA_TITLE);
            }
            if (args.containsKey(EXTRA_ITEMS)) {
                items = new ArrayList<String>();
                Collections.addAll(items, args.getStringArray(EXTRA_ITEMS));
            }
            // Both checks guard the cast, so a missing or foreign parcelable leaves resultReceiver
            // null and taps then only dismiss the dialog.
            if (args.containsKey(EXTRA_LISTENER) && args.getParcelable(EXTRA_LISTENER) instanceof ItemSelectResultReceiver) {
                resultReceiver = (ItemSelectResultReceiver) args.getParcelable(EXTRA_LISTENER);
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        // A touch outside the dialog cancels it without notifying the listener.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        // With no title, the title view is removed from the layout entirely instead of showing
        // empty text.
        if (title != null) {
            tvTitle.setText(title);
        } else {
            tvTitle.setVisibility(View.GONE);
        }

        // The adapter wraps the items list built in onCreate.
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, items);
        ListView listView = (ListView) view.findViewById(R.id.lv_items);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (resultReceiver != null) {
                    Bundle extras = new Bundle();
                    extras.putInt(EXTRA_SELECT_POSITION, position);
                    // Result code 0 is ignored by the receiver; only the position in the extras is
                    // read.
                    resultReceiver.send(0, extras);
                }

                // dismissAllowingStateLoss lets the dismissal proceed after the activity's state
                // has been saved.
                dismissAllowingStateLoss();
            }
        });
    }

    /**
     * The dialog is added as a tag-less fragment and committed allowing state loss, so showing it
     * after onSaveInstanceState does not throw.
     */
    public static void showDialog(FragmentActivity activity, OnItemSelectListener listener, String title, String[] items) {
        FragmentManager fm = activity.getSupportFragmentManager();
        final DialogFragment newFragment = ListDialogFragment.newInstance(listener, title, items);
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(newFragment, null);
        ft.commitAllowingStateLoss();
    }

    public interface OnItemSelectListener {
        void onItemSelect(int selectedPosition);
    }

    public static class ItemSelectResultReceiver extends ResultReceiver {
        public final OnItemSelectListener listener;

        public ItemSelectResultReceiver(OnItemSelectListener listener) {
            // The Handler binds to the constructing thread's Looper, so onReceiveResult runs on
            // that thread; it must be constructed on a thread that has one, such as the main
            // thread.
            super(new Handler());
            this.listener = listener;
        }

        @Override
        public void onReceiveResult(int resultCode, Bundle resultData) {
            int position = resultData.getInt(EXTRA_SELECT_POSITION);
            if (listener != null) {
                listener.onItemSelect(position);
            }
        }
    }
}
