/*
 * Parsed result of a payment check. doc holds the check data and error holds a message text, both
 * read from the JSON keys named in SerializedName.
 */
package ru.raltenor.io.resp.pay.fastpayments;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import ru.raltenor.io.resp.pay.BaseShowResponse;

public class CheckPaymentResponse extends BaseShowResponse {

    @SerializedName("doc")
    public CheckPaymentDoc doc;

    @SerializedName("error")
    public ErrorTextDoc error;

    public class CheckPaymentDoc implements Serializable{
        @SerializedName("a02Id")
        public Integer a02Id;

        @SerializedName("c01Id")
        public Integer c01Id;

        @SerializedName("name")
        public String name;

        /**
         * The JSON key comm is read into this field under the longer name commission.
         */
        @SerializedName("comm")
        public Double commission;

        @SerializedName("loanComm")
        public Double loanComm;

        /**
         * Bank offered by default, parsed into a SelectedBank from its bankId and name keys.
         */
        @SerializedName("defaultBank")
        public SelectedBank defaultBank;

    }

    public class ErrorTextDoc implements Serializable{
        @SerializedName("text")
        public String text;
    }

}
