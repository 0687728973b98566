package ru.raltenor.ux.ib.settings;

import android.os.Bundle;

import ru.raltenor.R;
import ru.raltenor.ui.AlertDialogFragment;
import ru.raltenor.utils.project.AlertDialogUtils;

/**
 * {@link Fragment wrap}, с помощью которого можно выполнить смену пароля у авторизованного
 * клиента по номеру
 *
 */
public class ChangePasswordPhoneFragment extends ChangePasswordFragment{


    /**
     * Creates a new {@link ChangePasswordPhoneFragment}.
     * <p>
     *     <b>Note:</b> You need supply a {@link Bundle} for the arguments with
     *     {@link ChangePasswordFragment#buildArgs()}
     *</p>
     * @return A new fragment instance of the {@link ChangePasswordPhoneFragment}.
     */
    public static ChangePasswordPhoneFragment newInstance() {
        ChangePasswordPhoneFragment fragment = new ChangePasswordPhoneFragment();
        Bundle args = ChangePasswordFragment.buildArgs();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Unlike the base screen, success here closes the activity once the user confirms the dialog.
     */
    @Override
    protected void onChangePasswordSuccess() {
        String tag = getString(R.string.nastroyki);
        String message = getString(R.string.parol_uspeshno_izmenen);
        AlertDialogFragment.OnSuccessListener onSuccessListener = new AlertDialogFragment.OnSuccessListener() {
            @Override
            public void onSuccess() {
                finishFragmentActivity();
            }
        };
        AlertDialogUtils.show(getActivity(), tag, message, onSuccessListener, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tells the host that this fragment adds options menu items.
        setHasOptionsMenu(true);
    }
}
