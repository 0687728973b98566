package ru.raltenor.ux;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import ru.raltenor.R;

/**
 * Instructions on how to get a login and password for the internet bank.
 */
public class HowToGetLoginFragment extends Fragment {

    public static HowToGetLoginFragment newInstance() {
        return new HowToGetLoginFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_how_to_get_login, container, false);
        TextView text = view.findViewById(R.id.tv_how_to_get_login);
        text.setText(getString(R.string.how_to_get_login_text, getString(R.string.telefon_banka)));
        return view;
    }
}
