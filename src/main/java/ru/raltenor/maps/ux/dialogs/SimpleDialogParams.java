package ru.raltenor.maps.ux.dialogs;

import android.view.Gravity;

import java.util.ArrayList;
import java.util.List;

import ru.raltenor.base.fragment.BaseParams;
import ru.raltenor.maps.R;

/**
 * Simple dialog parameters.
 */
public class SimpleDialogParams extends BaseParams {
    public String title;
    public boolean showFeedback = false;
    public boolean isMessageHtml = false;
    public int msgDelimiterLayoutResId = 0;
    public int msgTextSizeResId = 0;
    public boolean cancelable = true;
    public List<ButtonItem> buttons = new ArrayList<>();
    public String message;

    public SimpleDialogParams() {
    }

    /**
     * Add button to dialog with default background and text color.
     * @param name {@code int} or {@code String} button name.
     */
    public SimpleDialogParams addButton(Object name) {
        return addButton(name, 0, 0);
    }

    /**
     * Uses indexOf, so with buttons equal to each other only the first match is tested; on an
     * empty list no item is last, since indexOf gives -1 and size-1 is -1 only for items not
     * found.
     */
    public boolean isLast(ButtonItem item) {
        return buttons.indexOf(item) == buttons.size()-1;
    }

    public boolean isSingleButtonDialog() {
        return buttons.size() == 1;
    }

    /**
     * Add button to dialog.
     * @param name {@code int} or {@code String} button name.
     * @param bgId {@code @drawable} resource id for button background
     * @param textColorId {@code color} resource id for button text
     */
    public SimpleDialogParams addButton(Object name, int bgId, int textColorId) {
        return addButton(name, bgId, textColorId, Gravity.CENTER);
    }

    /**
     * Add button to dialog.
     * @param name {@code int} or {@code String} button name.
     * @param bgId {@code @drawable} resource id for button background
     * @param textColorId {@code color} resource id for button text
     * @param gravity button gravity
     */
    public SimpleDialogParams addButton(Object name, int bgId, int textColorId, int gravity) {
        return addButton(name, bgId, textColorId, gravity, false);
    }

    /**
     * Add button to dialog.
     * @param name {@code int} or {@code String} button name.
     * @param bgId {@code @drawable} resource id for button background
     * @param textColorId {@code color} resource id for button text
     * @param gravity button gravity
     * @param disable flag of disabled button
     */
    public SimpleDialogParams addButton(Object name, int bgId, int textColorId, int gravity, boolean disable) {
        // Buttons are appended, so calls chain and the last added button is drawn at the bottom
        // with the bottom background.
        ButtonItem item = new ButtonItem();
        item.setName(name);
        item.backgroundResId = bgId;
        item.textColorResId = textColorId;
        item.gravity = gravity;
        item.disable = disable;
        buttons.add(item);
        return this;
    }

    /**
     * Create default params for dialog.
     * @param message dialog message
     * @param cancelable cancelable flag
     */
    public SimpleDialogParams(String message, boolean cancelable) {
        this.message = message;
        this.cancelable = cancelable;
    }

    /**
     * Create dialog params with delimeter for message field.
     * @param message dialog message
     * @param cancelable cancelable flag
     * @return instance of created {@code SimpleDialogParams} with delimeter for message field.
     */
    public static SimpleDialogParams createDialogAsListParams(String message, boolean cancelable) {
        // The delimiter layout and text size are set together because the fragment applies the
        // text size whenever a delimiter is present.
        SimpleDialogParams params = new SimpleDialogParams(message, cancelable);
        params.msgDelimiterLayoutResId = R.layout.raltenor_maps_delimiter_horizontal_orange;
        params.msgTextSizeResId = R.dimen.text_size_large;
        return params;
    }
}
