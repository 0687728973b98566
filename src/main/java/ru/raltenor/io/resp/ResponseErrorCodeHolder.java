/*
 * Base for server responses that carry a responseCode string plus per-field check results, and
 * that turns a failed response into on-screen errors. The showError overloads all end in the
 * seven-argument version: the shortest ones fill in the default message from getErrorString, and
 * the canBack one passes its flag through backIfRestCount0, both overridable. For responseCode
 * "-1" with check items, each item's badItem key is looked up in the caller's map of view ids so
 * its message lands in the matching field, while unmatched messages are joined into the general
 * error text or a dialog.
 */
package ru.raltenor.io.resp;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.Map;

import ru.raltenor.R;
import ru.raltenor.io.resp.pay.DocCheckDescItem;
import ru.raltenor.utils.project.AlertDialogUtils;
import ru.raltenor.ux.base.BaseFragment;
import ru.raltenor.ux.base.BaseFragmentUtils;

/**
 * Уникальный идентификатор операции выберем: в IB должны быть в ответе коды:
 * 1-успешный, -1-код ошибки
 *
 */
public class ResponseErrorCodeHolder extends ErrorCodeHolder {

    /**
     * Compared case-insensitively with responseCode; any other value, including null, counts as
     * neither success nor failure.
     */
    public static final String RESPONSE_CODE_SUCCESS_STRING = "1";
    public static final String RESPONSE_CODE_FAIL_STRING = "-1";

    public String responseCode;

    public boolean isResponseCodeSuccess() {
        return RESPONSE_CODE_SUCCESS_STRING.equalsIgnoreCase(responseCode);
    }

    public boolean isResponseCodeFail() {
        return RESPONSE_CODE_FAIL_STRING.equalsIgnoreCase(responseCode);
    }

    public String warningMessage;

    public String resultCode;

    public String resultMessage;

    /**
     * Each item's badItem is a key into the view-id map given to showError, and its errorMessage
     * is the text shown.
     */
    public DocCheckDescItem[] checkResult;

    /*Признак наличия ошибок по контролю*/
    public final boolean hasCheckResult() {
        // False for both null and an empty array, which sends showError down the single-message
        // path.
        return checkResult != null && checkResult.length > 0;
    }

    /**
     * Default text for the general error: the internal server error string, whatever this response
     * holds; subclasses can override it.
     */
    public String getErrorString(BaseFragment fragment) {

        return fragment.getString(R.string.error_internal_server);
    }


    public static final int RESPONSE_SMS_NOT_ALLOWED = 0;
    public static final int RESPONSE_SMS_SUCCESS = 1;
    public static final int RESPONSE_SMS_ERROR = -1;
    public static final int RESPONSE_SMS_PHONE_CHANGED = 2;
    public static final int RESPONSE_SMS_JUST_ALLOWED = 3;
    public static final int RESPONSE_SMS_SWITCHED_OFF = 4;

    /* может переопределяться в наследниках */
    public Boolean backIfRestCount0(boolean inParam) {
        // Returns the flag unchanged here; the canBack overload of showError routes its flag
        // through this, so a subclass can force or suppress the back action.
        return inParam;
    }


    /**
     * Показать ошибку на основе кода.
     * <p>
     * Ключи view должны быть идентичны responseDesc
     * <p>
     * Ошибки, не связанные с идентификаторами на форме, собираются в общий текст ошибки
     *
     * @param fragment
     * @param formLayout   контейнер форма в котором идет проверка
     * @param mapKeyViewId  Идентификаторы формы
     * @param errorTextVew поле для общего текста ошибки
     */
    public void showError(BaseFragment fragment, View formLayout, Map<String, Integer> mapKeyViewId, TextView errorTextVew) {
        // No back navigation here, so a dialog shown from this call only dismisses.
        showError(fragment, formLayout, mapKeyViewId, errorTextVew, getErrorString(fragment), false);
    }

    public void showError(BaseFragment fragment, View formLayout, Map<String, Integer> mapKeyViewId, TextView errorTextVew, boolean canBack) {
        showError(fragment, formLayout, mapKeyViewId, errorTextVew, getErrorString(fragment), backIfRestCount0(canBack));
    }

    public void showError(BaseFragment fragment,
                          View formLayout,
                          Map<String, Integer> mapKeyViewId,
                          TextView errorTextVew,
                          String messageToDefaultDialog,
                          boolean canBack) {
        // The fragment is dereferenced to get its activity, so on this path it must not be null.
        showError(fragment, fragment.getActivity(), formLayout, mapKeyViewId, errorTextVew, messageToDefaultDialog, canBack);
    }

    /**
     * @param fragment
     * @param activity
     * @param formLayout
     * @param mapKeyViewId
     * @param errorTextVew
     * @param messageToDefaultDialog
     * @param canBack
     */
    public void showError(BaseFragment fragment,
                          FragmentActivity activity, View formLayout,
                          Map<String, Integer> mapKeyViewId,
                          TextView errorTextVew,
                          String messageToDefaultDialog,
                          boolean canBack) {

        // Success returns at once and leaves earlier error views as they were.
        if (isResponseCodeSuccess()) return;

        // Failure first clears the general text and hides every mapped field view, so messages
        // from an earlier attempt don't linger.
        if (isResponseCodeFail()) {

            if (errorTextVew != null) {
                errorTextVew.setVisibility(View.GONE);
                errorTextVew.setText("");
            }

            hideViews(formLayout, mapKeyViewId);

            if (hasCheckResult()) {
                StringBuilder resultMessage = new StringBuilder();

                View ourFocus = null;
                for (DocCheckDescItem item : checkResult) {

                    // No view id when DocCheckDescItem.isNull flags the item, when the map is
                    // null, or when badItem has no entry in the map.
                    Integer viewId = (DocCheckDescItem.isNull(item) || mapKeyViewId == null) ? null : mapKeyViewId.get(item.badItem);
                    //view будет определятся по коду
                    View view = viewId == null || formLayout == null ? null : formLayout.findViewById(viewId);

                    //рисуем во view
                    if (view != null) {

                        // The first matched field becomes the scroll target, so the earliest check
                        // item in array order that has a view gets focus.
                        if (ourFocus == null) ourFocus = view;

                        view.setVisibility(View.VISIBLE);
                        // Only TextViews receive the message; other views are just made visible.
                        if (view instanceof TextView) ((TextView) view).setText(item.errorMessage);
                    }

                    //сбрасываем в общий лог
                    else {
                        // Newline-separated; e.g. two unmatched items "A" and "B" give "A\nB".
                        if (resultMessage.length() > 0) resultMessage.append("\n");
                        resultMessage.append(item.errorMessage);
                    }
                }

                // Unmatched text goes to the general text view if one was passed, otherwise to a
                // dialog.
                if (resultMessage.length() > 0) {
                    if (errorTextVew != null) {
                        errorTextVew.setVisibility(View.VISIBLE);
                        errorTextVew.setText(resultMessage.toString());
                        // Field errors keep scroll priority; the general text is the target only
                        // when no field matched.
                        if (ourFocus == null) ourFocus = errorTextVew;

                    } else {
                        if (canBack) AlertDialogUtils.showError(activity, resultMessage.toString(), activity::onBackPressed);
                        else AlertDialogUtils.showError(activity, resultMessage.toString());
                    }

                } else {
                    // No unmatched text was gathered, for example because every item matched a
                    // field, so a dialog shows the default message alongside the field errors.
                    if (canBack) AlertDialogUtils.showError(activity, messageToDefaultDialog, activity::onBackPressed);
                    else AlertDialogUtils.showError(activity, messageToDefaultDialog);
                }

                // With a null fragment nothing scrolls, though fields and dialogs are still
                // updated.
                if (ourFocus != null && fragment != null) BaseFragmentUtils.scrollAndAnimate(ourFocus);

            } else {

                // Failure without check items: the default message goes to the general text view,
                // or to a dialog when none was passed.
                if (errorTextVew != null) {
                    errorTextVew.setVisibility(View.VISIBLE);
                    errorTextVew.setText(messageToDefaultDialog);
                    BaseFragmentUtils.scrollAndAnimate(errorTextVew);
                } else {

                    if (canBack) AlertDialogUtils.showError(activity, messageToDefaultDialog, activity::onBackPressed);
                    else AlertDialogUtils.showError(activity, messageToDefaultDialog);
                }

            }
        } else if (TextUtils.isEmpty(responseCode)) {// на основе errorCode мы "вылетели в исключения" и нужно показать хидер если он есть
            // Same handling as a failure without check items, except that mapped field views are
            // not hidden first.
            if (errorTextVew != null) {
                errorTextVew.setVisibility(View.VISIBLE);
                errorTextVew.setText(messageToDefaultDialog);
                BaseFragmentUtils.scrollAndAnimate(errorTextVew);
            } else {
                if (canBack) AlertDialogUtils.showError(activity, messageToDefaultDialog, activity::onBackPressed);
                else AlertDialogUtils.showError(activity, messageToDefaultDialog);
            }
        } else {
            // Any other non-empty code gets a dialog, even when a general text view was passed.
            if (canBack) AlertDialogUtils.showError(activity, messageToDefaultDialog, activity::onBackPressed);
            else AlertDialogUtils.showError(activity, messageToDefaultDialog);
        }
    }

    /**
     * Hides each mapped view found inside formLayout; a null map or layout, null ids and ids not
     * found are skipped.
     */
    public final void hideViews(View formLayout, Map<String, Integer> mapKeyViewId) {
        if (mapKeyViewId != null && formLayout != null) for (String key : mapKeyViewId.keySet()) {
            Integer id = mapKeyViewId.get(key);
            if (id != null) {
                View view = formLayout.findViewById(id);
                if (view != null) view.setVisibility(View.GONE);
            }
        }
    }
}
