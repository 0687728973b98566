package ru.raltenor.discounts.ux.base;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import ru.raltenor.discounts.R;

public class BaseDashbordActivity extends BaseFragmentActivity {

    public final int progressBarId = R.id.pb_actionBarProgress;

    @Override
    public void startRefreshAnimation(RefreshAnimation.AnimationType animationType) {
        // Starting twice is ignored; stop calls have no such guard.
        if (!isRefreshAnimationStarted(animationType)) //для избежания повторного запуска анимации
        {
            // On tablets a custom view animation is shown with the progress bar in the action bar
            // custom view; otherwise every controller handles it.
            if (isTablet() && animationType.equals(RefreshAnimation.AnimationType.CUSTOM_VIEW) //если планшет и пришел запуск/остановка анимации кастом вью
                    && hasCustomActionBarView() //если нет custom view, то его невозможно анимировать
                    && getSupportActionBar() != null)
            {
                View actionBarProgressBar = getSupportActionBar().getCustomView().findViewById(progressBarId);
                if (actionBarProgressBar != null) {
                    actionBarProgressBar.setVisibility(View.VISIBLE);
                }
            } else
            {
                for (RefreshAnimation refreshAnimation : getRefreshAnimationControllers()) {
                    refreshAnimation.startRefreshAnimation(animationType);
                }

                if (RefreshAnimation.AnimationType.PROGRESS_BAR == animationType) {
                    // A progress bar animation blocks the menu until stopRefreshAnimation.
                    isMenuBlocked = true;
                }
            }

            supportInvalidateOptionsMenu();
        }
    }

    @Override
    public void stopRefreshAnimation(RefreshAnimation.AnimationType animationType) {
        if (isTablet() && animationType.equals(RefreshAnimation.AnimationType.CUSTOM_VIEW) //если планшет и пришел запуск/остановка анимации кастом вью
                && hasCustomActionBarView() //если нет custom view, то его невозможно анимировать
                && getSupportActionBar() != null)
        {
            View actionBarProgressBar = getSupportActionBar().getCustomView().findViewById(progressBarId);
            if (actionBarProgressBar != null) {
                actionBarProgressBar.setVisibility(View.INVISIBLE);
            }
        }
        else {
            for (RefreshAnimation refreshAnimation : getRefreshAnimationControllers()) {
                refreshAnimation.stopRefreshAnimation(animationType);
            }

            if (RefreshAnimation.AnimationType.PROGRESS_BAR == animationType) {
                isMenuBlocked = false;
            }
        }

        supportInvalidateOptionsMenu();
    }

    @Override
    public void stopRefreshAnimationWithError(RefreshAnimation.AnimationType animationType, Object error) {
        if (isTablet() && animationType.equals(RefreshAnimation.AnimationType.CUSTOM_VIEW) //если планшет и пришел запуск/остановка анимации кастом вью
                && hasCustomActionBarView() //если нет custom view, то его невозможно анимировать
                && getSupportActionBar() != null)
        {
            View actionBarProgressBar = getSupportActionBar().getCustomView().findViewById(progressBarId);
            if (actionBarProgressBar != null) {
                actionBarProgressBar.setVisibility(View.INVISIBLE);
            }
        }
        else {
            for (RefreshAnimation refreshAnimation : getRefreshAnimationControllers()) {
                refreshAnimation.stopRefreshAnimationWithError(animationType, error);
            }

            if (RefreshAnimation.AnimationType.PROGRESS_BAR == animationType) {
                // After an error the menu is unblocked, as on a normal stop.
                isMenuBlocked = false;
            }
        }

        supportInvalidateOptionsMenu();
    }

    /**
     * Returns false if the activity is an AppCompatActivity without a support action bar.
     */
    public final boolean hasCustomActionBarView()
    {
        return getActivity() instanceof AppCompatActivity
                && ((AppCompatActivity) getActivity()).getSupportActionBar() != null
                && ((AppCompatActivity) getActivity()).getSupportActionBar().getCustomView() != null;
    }
}
