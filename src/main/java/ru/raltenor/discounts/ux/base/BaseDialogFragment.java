package ru.raltenor.discounts.ux.base;

import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

import ru.raltenor.discounts.R;

public class BaseDialogFragment extends DialogFragment {
    /**
     * Вызывает установку минимума высоты на уровне доступной высоты экрана
     *
     * @param parent - view, которому задается минимальная высота
     */
    public final void applyScreenHeight(View parent) {
        if (getActivity() == null || parent == null)
            return;

        DisplayMetrics dimension = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dimension);

        parent.setMinimumHeight(dimension.heightPixels);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Screen height changes on rotation, so the minimum height is set again.
        applyScreenHeight(getView());
    }


    public void setRightSideDialogPosition(View parent) {
        setRightSideDialogPosition(parent, true);
    }

    /**
     * Вызывает позиционирование диалога в правой части экрана и установку минимума высоты на уровне доступной высоты экрана
     *
     * @param parent     - view, которому задается минимальная высота
     * @param isOpening  - Флаг для принятия решения об использовании анимации при открывании или закрывании диалога. true - при открывании, false - при закрывании
     */
    public void setRightSideDialogPosition(View parent, boolean isOpening) {
        if (parent == null)
            return;

        // The window gravity is set only when a dialog exists; the height is applied either way.
        if (getDialog() != null) {
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            // Copies the current attributes so that only gravity changes.
            params.copyFrom(getDialog().getWindow().getAttributes());
            params.gravity = Gravity.TOP | Gravity.RIGHT;

            getDialog().getWindow().setAttributes(params);

            if (isOpening)
                getDialog().getWindow().setWindowAnimations(R.style.tab_animate_dialog_fragment);
            else
                getDialog().getWindow().setWindowAnimations(R.style.tab_animate_close_dialog_fragment);
        }

        applyScreenHeight(parent);
    }
}
