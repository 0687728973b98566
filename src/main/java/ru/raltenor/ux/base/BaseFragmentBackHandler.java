package ru.raltenor.ux.base;

import android.content.IntentFilter;

import ru.raltenor.base.receiver.BaseBroadcastReceiver;
import ru.raltenor.receiver.OnBackPressedBroadcastReceiver;

import unnamed.BaseActionBarActivity;

/**
 * Класс, в котором скрываются патерны корректной обработки нажатия кнопки Back во фрагменте.<br>
 * <br>
 * Предоставляется возможность обрабатывать нажатие на кнопку Back сразу во фрагментах. Это важно,
 * если фрагмент содержит произвольную иерархию.<br>
 * <br>
 * Работа осуществляется через {@link OnBackPressedBroadcastReceiver}. Установка callback'а
 * происходит только если {@link #setUseProxyOnBackPressedToFragment(boolean)}(
 * {@link BaseFragmentBackHandler} ) установлен в true. Для обработки, необходимо переопределить
 * метод {@link #onBackPressed()} ()}. Если фрагмент не содержит дочерних фрагментов, по умолчанию
 * вызовется метод {@link OnBackPressedBroadcastReceiver#onSuperBackPressed(Activity)}.
 * 
 */
public abstract class BaseFragmentBackHandler extends BaseActionBarMenuFragment {
  public boolean useProxyOnBackPressed = false;
  public OnBackPressedBroadcastReceiver backPressedReceiver;

  /**
   * Pops this fragment's child back stack first. It falls through to the activity's Back only when
   * there is nothing to pop or the fragment is detached.
   */
  public void onBackPressed() {
    if (!isAdded() || !getChildFragmentManager().popBackStackImmediate()) {
      superBackPressed();
    }
  }

  /**
   * Unregisters in onPause so only the resumed fragment receives Back broadcasts.
   */
  @Override
  public void onPause() {
    if (useProxyOnBackPressed) {
      if (getActivity() instanceof BaseActionBarActivity) {
        ((BaseActionBarActivity) getActivity()).setBackPressedProxyEnabled(false);
      }
      if (backPressedReceiver != null) {
        BaseBroadcastReceiver.unregisterReceiver(getActivity(), backPressedReceiver);
        backPressedReceiver = null;
      }
    }
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
    if (useProxyOnBackPressed) {
      if (getActivity() instanceof BaseActionBarActivity) {
        ((BaseActionBarActivity) getActivity()).setBackPressedProxyEnabled(true);
      }
      // At most one receiver is registered per resume, and only when hosted by a
      // BaseActionBarActivity.
      if (backPressedReceiver == null && getActivity() instanceof BaseActionBarActivity) {
        backPressedReceiver = new OnBackPressedBroadcastReceiver();
        backPressedReceiver.setCallbackBackPressed(new OnBackPressedBroadcastReceiver.BackPressedCallback() {
          @Override
          public void onBackPressed() {
            BaseFragmentBackHandler.this.onBackPressed();
          }

        });
        IntentFilter intentFilter = backPressedReceiver.createFilterActionBackPressed(
            getActivity());
        BaseBroadcastReceiver.registerReceiver(getActivity(), backPressedReceiver, intentFilter);
      }
    }
  }

  /**
   * Установить возможность перехвата OnBackPressed
   *
   * @param useProxyOnBackPressed
   *     Если true, то будет переопределиться метод {@link #onBackPressed()} ()}
   */
  public void setUseProxyOnBackPressedToFragment(boolean useProxyOnBackPressed) {
    this.useProxyOnBackPressed = useProxyOnBackPressed;
  }

  public void superBackPressed() {
    if (getActivity() != null) {
      OnBackPressedBroadcastReceiver.onSuperBackPressed(getActivity());
    }
  }

}
