/*
 * Keeps the local discounts state in preferences as a schema version, which is expected to be 32.
 * When the stored version differs, a reset removes the saved update time and records 32, so the
 * next download is made without a time. initDiscounts reports the outcome as a ResultPair using
 * the codes LSMessageBox routes: 2 for finished and 3 for error. On error the ResultPair carries a
 * localized message.
 */
package ru.raltenor.discounts.service.local;

import android.content.Context;
import android.content.SharedPreferences;

import ru.raltenor.discounts.R;
import ru.raltenor.utils.Logger;

import unnamed.ResultPair;

public class LSDiscountsHelper {

    public static final String DISCOUNTS = "discounts.db";

    public Context context;
    public SharedPreferences prefs;

    public LSDiscountsHelper(Context context, SharedPreferences prefs) {
        this.context = context;
        this.prefs = prefs;
    }

    public final void resetDiscountsDb() {
        SharedPreferences.Editor e = prefs.edit();
        e.remove("discounts_update_time");
        // This must stay equal to the value isActualDiscountsDB compares against, or every init
        // will reset again.
        e.putInt("discounts_db_version", 32);
        // apply updates the in-memory values at once and writes them to disk in the background.
        e.apply();
    }

    public ResultPair initDiscounts() {

        // If the version was never stored, getInt returns -1, which is not 32, so a reset runs.
        if (!isActualDiscountsDB()) {
            try {
                resetDiscountsDb();
            } catch (Exception e) {
                Logger.e(e);

                ResultPair result = new ResultPair(3);
                String message;
                // The exception message is checked for the disk-full text to pick the more
                // specific localized message.
                if ("No space left on device".equalsIgnoreCase(e.getMessage())) {
                    message = context.getString(R.string.nedostatochno_mesta_dlya_inicializacii_bazi_skidok);
                } else {
                    message = context.getString(R.string.oshibka_inicializacii_skidok);
                }

                LSMessageBox.setMessageToData(result.data, message);
                return result;
            }
        }

        // Code 2 is returned both when the data was already current and after a successful reset.
        return new ResultPair(2);
    }


    public boolean isActualDiscountsDB() {
        int version = prefs.getInt("discounts_db_version", -1);
        return version == 32;
    }

}
