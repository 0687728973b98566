/*
 * Controls the search bar of the discounts screen: shows or hides its container, clears and reads
 * the edit text, and on showing can give the field focus with a shared focus listener. It keeps no
 * state beyond the views, the context and that listener.
 */
package ru.raltenor.discounts.ux.ib.discounts;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import ru.raltenor.discounts.ui.EditTextFocusChangeListener;

public class FilterEditTextController {

        public LinearLayout searchContainer;
        public EditText editText;
        public Context ctx;
        /**
         * Created lazily on first use and reused, so repeated showSearch calls attach the same
         * listener.
         */
        public View.OnFocusChangeListener lis; //only for optimization

        public FilterEditTextController(Context ctx, LinearLayout searchContainer, EditText editText) {
            this.searchContainer = searchContainer;
            this.editText = editText;
            this.ctx = ctx;
        }

        public final View.OnFocusChangeListener getFocusListener() {
            if (lis == null) {
                lis = new EditTextFocusChangeListener(ctx, editText);
            }
            return lis;
        }

        public void clearEditText() {
            editText.setText("");
        }

        /**
         * True as soon as the field holds any character, including spaces.
         */
        public boolean hasFilteredText() {
            return editText.getText().length() > 0;
        }

        /**
         * Returns whether anything changed, so a caller can tell that a visible search bar was
         * closed.
         */
        public boolean hideSearch() {
            if (searchContainer.getVisibility() == View.VISIBLE) {
                searchContainer.setVisibility(View.GONE);
                return true;
            }
            return false;
        }

        public boolean isVisible() {
            return searchContainer.getVisibility() == View.VISIBLE;
        }

        public void showSearch() {
            showSearch(true);
        }

        /**
         * Passing false only shows the container; the listener is attached and focus requested
         * only when asked.
         */
        public void showSearch(boolean focusRequest) {
            searchContainer.setVisibility(View.VISIBLE);
            if (focusRequest) {
                editText.setOnFocusChangeListener(getFocusListener());
                editText.requestFocus();
            }
        }
    }
