/*
 * Fallback history info that takes the header from the row's "docTypeDesc" column and builds an
 * image address from a DocType name. All amount and account pairs come unchanged from
 * BaseHistoryInfo.
 */
package ru.raltenor.ux.ib.pay.history;

import android.content.Context;
import android.database.Cursor;

import com.androidquery.AQuery;

import java.util.Locale;

import ru.raltenor.R;
import ru.raltenor.service.DocType;
import ru.raltenor.utils.project.ParserUtils;

public class DefaultHistoryInfo extends BaseHistoryInfo {



    public DefaultHistoryInfo(Context context, Boolean isTablet, AQuery aq) {
        super(context, isTablet, aq);
    }

    @Override
    public String getHeader(Cursor cursor) {
        // A null cursor gives an empty header, not the null returned by the base class.
        if(cursor != null)
            return ParserUtils.getColumnStr(cursor, "docTypeDesc");
        else
            return "";
    }

    /**
     * Has an extra DocType parameter, so it overloads rather than overrides the base
     * getImageRec(Cursor). Calls with a cursor alone still return null.
     */
    public String getImageRec(Cursor cursor, DocType docType) {

        // Locale.ROOT keeps the lower-casing of the enum name independent of the device language.
        return "https://www.bank.example/ibMobile/images/docs/types/"
                + docType.name().toLowerCase(Locale.ROOT)
                + getContext().getString(R.string.dot_png);
    }
}
