/*
 * Full-screen dialog that shows an office's photos with a title bar and a close button, leaving
 * the paging to an embedded OfficeImagesFragment. show replaces any dialog already under TAG,
 * newInstance packs the office id, selected index, file names and title into the arguments, and
 * onCreate unpacks them. onViewCreated fills the header and then commits the child fragment into
 * ll_dialogContent with the same values but no title, so the title appears only once, in this
 * dialog's header.
 */
package ru.raltenor.maps.ux.geopoints.detail;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ru.raltenor.maps.R;

/**
 * Диалог, отображающий список изображений для офиса
 */
public class OfficeImagesDialogFragment extends DialogFragment {
    public static final String TAG = OfficeImagesDialogFragment.class.getSimpleName();

    /**
     * Argument keys read back in onCreate; missing numeric keys read as 0.
     */
    public static final String EXTRA_OFFICE_ID = "extra_office_id";
    public static final String EXTRA_IMAGES = "extra_images";
    public static final String EXTRA_SELECTED_IMAGES = "extra_selected_images";
    public static final String EXTRA_TITLE = "extra_title";

    private long officeId;
    private String[] images;
    private int selectedImage;
    private String title;

    public OfficeImagesDialogFragment() {
    }

    public static void show(FragmentManager fragmentManager, long officeId, int selectedImage, String[] images, String title) {
        OfficeImagesDialogFragment fragment = (OfficeImagesDialogFragment)fragmentManager.findFragmentByTag(TAG);

        // Drops a copy already shown under TAG, so a second call leaves one dialog.
        if (fragment != null) {
            fragmentManager.beginTransaction().remove(fragment).commit();
        }
        OfficeImagesDialogFragment officeImagesDialogFragment = newInstance(officeId, selectedImage, images, title);
        officeImagesDialogFragment.show(fragmentManager, TAG);
    }

    public static OfficeImagesDialogFragment newInstance(long officeId, int selectedImage, String[] images, String title) {
        OfficeImagesDialogFragment fragment = new OfficeImagesDialogFragment();
        Bundle args = new Bundle();
        args.putLong(EXTRA_OFFICE_ID, officeId);
        args.putInt(EXTRA_SELECTED_IMAGES, selectedImage);
        args.putStringArray(EXTRA_IMAGES, images);
        args.putString(EXTRA_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setStyle has to run before the dialog is built in onCreateDialog, which is why it sits
        // in onCreate.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialog_fragment_transparent_full_screen);

        Bundle args = getArguments();
        officeId = args.getLong(EXTRA_OFFICE_ID);
        images = args.getStringArray(EXTRA_IMAGES);
        selectedImage = args.getInt(EXTRA_SELECTED_IMAGES);
        title = args.getString(EXTRA_TITLE);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Tapping outside the dialog closes it.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.raltenor_maps_fragment_dialog_fragmentholder, container);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView tv = (TextView)view.findViewById(R.id.tv_fragmentDialogTitle);
        // An empty or null title hides the header text view.
        if (TextUtils.isEmpty(title)) {
            tv.setVisibility(View.GONE);
        } else {
            tv.setText(title);
        }

        View closeView = view.findViewById(R.id.tv_fragmentDialogClose);
        // Made visible explicitly, then wired to dismiss the dialog.
        closeView.setVisibility(View.VISIBLE);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // для отображения изображений используем встроаенный в диалог фрагмнет.
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        // The child gets a null title so its own header stays hidden and the title is not shown
        // twice.
        ft.replace(R.id.ll_dialogContent, OfficeImagesFragment.newInstance(officeId, selectedImage, images, null));
        ft.commit();
    }
}
