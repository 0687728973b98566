/*
 * Dialog that shows an office's photos with an optional title and a close button. show replaces
 * any dialog already under the same tag with a new one built by newInstance. onCreate reads the
 * office id, image names and title from the arguments. onViewCreated fills the header and nests an
 * OfficeImagesFragment, which does the paging.
 */
package ru.raltenor.ux.geopoints;

import android.app.Dialog;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.raltenor.R;

public class OfficeImagesDialogFragment extends DialogFragment {

    private static final String TAG = OfficeImagesDialogFragment.class.getSimpleName();
    private static final String EXTRA_TITLE = "extra_title";
    private static final String EXTRA_OFFICE_ID = "extra_office_id";
    private static final String EXTRA_IMAGES = "extra_images";

    /**
     * Kept as a long here; the nested pager converts it to text for the image URL.
     */
    private long officeId;
    private String[] images;
    /**
     * Заглавие отображаемое в заголовке
     */
    private String title;

    public static OfficeImagesDialogFragment newInstance(long officeId, String[] images, String title) {
        OfficeImagesDialogFragment f = new OfficeImagesDialogFragment();

        Bundle args = new Bundle();
        args.putLong(EXTRA_OFFICE_ID, officeId);
        args.putStringArray(EXTRA_IMAGES, images);
        args.putString(EXTRA_TITLE, title);
        f.setArguments(args);
        return f;
    }

    /**
     * Removing the previous instance first stops repeated calls from stacking dialogs under one
     * tag. Both transactions go through the same manager, in order.
     */
    public static void show(FragmentManager fm, long officeId, String[] images, String title) {
        OfficeImagesDialogFragment dialogFragment =
                (OfficeImagesDialogFragment) fm.findFragmentByTag(TAG);
        if (dialogFragment != null) {
            fm.beginTransaction().remove(dialogFragment).commit();
        }
        dialogFragment = OfficeImagesDialogFragment.newInstance(officeId, images, title);
        dialogFragment.show(fm, TAG);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle only takes effect before the dialog is created, so it belongs in onCreate.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialog_fragment);
        Bundle args = getArguments();

        officeId = args.getLong(EXTRA_OFFICE_ID);
        images = args.getStringArray(EXTRA_IMAGES);
        title = args.getString(EXTRA_TITLE);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Tapping outside the dialog dismisses it.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dialog_fragmentholder, parent);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_fragmentDialogTitle);
        if (TextUtils.isEmpty(title)) {
            // INVISIBLE rather than GONE, so the title view still holds its space in the header.
            tvTitle.setVisibility(View.INVISIBLE);
        } else {
            tvTitle.setText(title);
        }
        View btClose = view.findViewById(R.id.tv_fragmentDialogClose);
        btClose.setVisibility(View.VISIBLE);
        btClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The child fragment manager nests the pager inside this dialog. The title is passed as
        // null so the inner fragment hides its own header, and the dialog shows the title instead.
        getChildFragmentManager().
                beginTransaction().
                replace(R.id.ll_dialogContent, OfficeImagesFragment.newInstance(officeId, images, null)).
                commit();
    }
}
