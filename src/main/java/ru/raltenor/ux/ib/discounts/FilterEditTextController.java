/*
 * Shows and hides the search-filter layout and manages its EditText. Showing can move focus into
 * the field through a shared focus listener, and hiding reports whether the layout was visible.
 */
package ru.raltenor.ux.ib.discounts;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import ru.raltenor.ui.EditTextFocusChangeListener;

public class FilterEditTextController {
    private Context context;

    private LinearLayout filterLayout;
    private EditText editText;
    private View.OnFocusChangeListener focusListener;

    public FilterEditTextController(Context context, LinearLayout llFilter, EditText editText) {
        this.filterLayout = llFilter;
        this.editText = editText;
        this.context = context;
    }

    public void showSearch() {
        showSearch(true);
    }

    /**
     * Show edit filter text layout
     */
    public void showSearch(boolean setFocus) {
        filterLayout.setVisibility(View.VISIBLE);
        if (setFocus) {
            editText.setOnFocusChangeListener(getFocusListener());
            editText.requestFocus();
        }
    }

    /**
     * The listener is created once and reused, so repeated showSearch calls attach the same
     * EditTextFocusChangeListener instance.
     */
    private View.OnFocusChangeListener getFocusListener() {
        if (focusListener == null) {
            focusListener = new EditTextFocusChangeListener(context, editText);

        }
        return focusListener;
    }

    /**
     * if visible => hide and return true;
     * else return false;
     */
    public boolean hideSearch() {
        // Only a visible layout is hidden, and the text is left in place; the result tells the
        // caller whether this call changed anything.
        if (filterLayout.getVisibility() == View.VISIBLE) {
            filterLayout.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    public void clearEditText() {
        editText.setText("");
    }

    public boolean isVisible() {
        return filterLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Any character counts, including spaces, because only the length is checked.
     */
    public boolean hasFilteredText() {
        return editText.getText().length() > 0;
    }

}
