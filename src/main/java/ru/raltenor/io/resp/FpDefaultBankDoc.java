/*
 * Document status holder that adds a docId read from the JSON key docId.
 */
package ru.raltenor.io.resp;

import com.google.gson.annotations.SerializedName;

import ru.raltenor.io.resp.pay.doc.IbDocStatusHolder;

public class FpDefaultBankDoc extends IbDocStatusHolder {

    @SerializedName("docId")
    public Long docId;

}
