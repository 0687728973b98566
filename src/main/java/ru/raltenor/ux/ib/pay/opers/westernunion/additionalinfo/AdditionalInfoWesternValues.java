/*
 * Holds the additional-info message and a showDoc flag that defaults to true; it is serializable
 * and can be exported to a Bundle.
 */
package ru.raltenor.ux.ib.pay.opers.westernunion.additionalinfo;

import android.os.Bundle;

import java.io.Serializable;

import ru.raltenor.ui.widget.DataStateInterface;
import ru.raltenor.ui.widget.HasDataInterface;

/**
 * Данный класс реализует функционал поля для ввода Дополнительной информации
 */

public class AdditionalInfoWesternValues implements HasDataInterface, DataStateInterface, Serializable {
    public String message;
    public boolean showDoc = true;

    public String getMessage() {
        return message;
    }

    public boolean isShowDoc() {
        return showDoc;
    }

    @Override
    public Bundle saveDataState() {
        // The keys are "showdoc" and "message"; a null message is stored as null.
        Bundle bnd = new Bundle();
        bnd.putBoolean("showdoc", showDoc);
        bnd.putString("message", message);
        return bnd;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setShowDoc(boolean showDoc) {
        this.showDoc = showDoc;
    }

    @Override
    public boolean hasData() {
        return true;
    }

    /**
     * Returns an error string resource id or null, which the widget treats as valid; as written,
     * every instance returns null.
     */
    public Integer validate() {
        return null;
    }
}
