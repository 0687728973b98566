/*
 * Parcelable QR display reply carrying type, pk and qrLink.
 */
package ru.raltenor.io.resp.pay;

import android.os.Parcel;
import android.os.Parcelable;

public class QrShowResponse extends BaseShowResponse implements Parcelable {

	public String type;

	public String pk;

	public String qrLink;

	/* End of Fields */

	public QrShowResponse() {
		/*Пока ничего*/
	}

	/**
	 * Reads in the order writeToParcel writes, and the Parcel constructor repeats that order.
	 * Changing one of the three means changing all of them.
	 */
	public void readFromParcel(Parcel parcel) {
		type = parcel.readString();
		pk = parcel.readString();
		qrLink = parcel.readString();
	}

	@Override
	public int describeContents() {
		// 0 means the parcel holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(type);
		dest.writeString(pk);
		dest.writeString(qrLink);
	}

	public QrShowResponse(Parcel source) {
		type = source.readString();
		pk = source.readString();
		qrLink = source.readString();
	}

	public static final Parcelable.Creator<QrShowResponse> CREATOR = new Parcelable.Creator<QrShowResponse>() {
		@Override
		public QrShowResponse createFromParcel(Parcel source) {
			return new QrShowResponse(source);
		}

		@Override
		public QrShowResponse[] newArray(int size) {
			return new QrShowResponse[size];
		}
	};

}
