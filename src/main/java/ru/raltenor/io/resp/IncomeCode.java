/*
 * Parcelable pair of a code string and its description, so it can travel through Android Parcels.
 * The object is written with writeToParcel and rebuilt through CREATOR, which calls the Parcel
 * constructor.
 */
package ru.raltenor.io.resp;

import android.os.Parcel;
import android.os.Parcelable;

public class IncomeCode implements Parcelable {

    public String code;
    public String description;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor; reordering either
        // side swaps code and description after unparcelling.
        dest.writeString(code);
        dest.writeString(description);
    }

    public IncomeCode() {
    }

    public IncomeCode(String code, String description) {
        this.code = code;
        this.description = description;
    }

    public IncomeCode(Parcel in) {
        code = in.readString();
        description = in.readString();
    }

    /**
     * Android looks up this static CREATOR field to rebuild IncomeCode objects and arrays from a
     * Parcel.
     */
    public static final Parcelable.Creator<IncomeCode> CREATOR = new Parcelable.Creator<IncomeCode>() {
        @Override
        public IncomeCode createFromParcel(Parcel in) {
            return new IncomeCode(in);
        }

        @Override
        public IncomeCode[] newArray(int size) {
            return new IncomeCode[size];
        }
    };

}
