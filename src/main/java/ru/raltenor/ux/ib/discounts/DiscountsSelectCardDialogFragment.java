/*
 * Card selection dialog. showDialog creates it without a title, in the dialog_fragment style, and
 * shows it through the activity's support fragment manager. onCreateView embeds a
 * DiscountsSelectCardFragment as a child fragment. The OK button closes the dialog and asks
 * DiscountsTabletFragment to refresh the selected cards in all fragments of the activity.
 */
package ru.raltenor.ux.ib.discounts;

import android.app.Dialog;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import ru.raltenor.R;
import ru.raltenor.utils.ParserUtils;

public class DiscountsSelectCardDialogFragment extends DialogFragment {

    public static DiscountsSelectCardDialogFragment newInstance() {
        DiscountsSelectCardDialogFragment fragment = new DiscountsSelectCardDialogFragment();
        Bundle args = new Bundle();
        ParserUtils.newGson();
        fragment.setArguments(args);
        // setStyle is called before the dialog exists, so STYLE_NO_TITLE and the dialog_fragment
        // theme apply when onCreateDialog builds it.
        fragment.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialog_fragment);
        return fragment;
    }


    public static void showDialog(FragmentActivity activity) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        DialogFragment mDialogFragment = newInstance();
        // The dialog is shown with a null tag, so it cannot be found by tag later.
        mDialogFragment.show(fragmentManager, null);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A touch outside the dialog cancels it like Back, without the refresh that OK triggers.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // устанавливаем, что диалог закрывается при прикосновении вне диалога
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_dialogdiscountoptions, container, false);

        Button buttonOk = (Button) v.findViewById(R.id.bt_ok);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                // обновляем инфу в текущем экране
                DiscountsTabletFragment.updateSelectedCardsInAllFragments(getActivity());
            }
        });

        // добавляем фрагмент выбора карты
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        // The child fragment manager ties the selection fragment to this dialog's lifecycle and
        // puts it into the dialog's own fragment_Content container.
        Fragment fragment = DiscountsSelectCardFragment.newInstance();
        ft.replace(R.id.fragment_Content, fragment);
        ft.commit();
        return v;
    }
}
