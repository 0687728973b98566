/*
 * Holds the payment number typed for an EditNumberWidget and checks it: validate returns a string
 * resource id for an error message, or null when the number parses as a long.
 */
package ru.raltenor.ux.ib.pay.opers;

import android.text.TextUtils;

import ru.raltenor.R;
import ru.raltenor.ui.widget.HasDataInterface;

public class EditNumberValues implements OutsidePayRubValuesValidator, HasDataInterface {
    public static final long serialVersionUID = 1L;

    public String number;

    @Override
    public boolean hasData() {
        return (number != null) && (!TextUtils.isEmpty(number));
    }

    @Override
    public Integer validate() {
        if (number == null || number.length() == 0) {
            return R.string.ne_zadan_nomer_plateja;
        }
        try {
            // Any text that Long.parseLong rejects, such as "12a" or a value beyond
            // Long.MAX_VALUE, gives the second message.
            Long.parseLong(number);
        }
        catch (Exception e) {
            return R.string.ne_verno_zadan_nomer_plateja;
        }
        return null;
    }
}
