/*
 * Callback contract between the commit widgets and their host. It covers flow start, first click,
 * readiness to type a code, and the success or error of sending.
 */
package ru.raltenor.ui;

import android.os.Bundle;
import android.widget.EditText;

import ru.raltenor.io.resp.pay.DocSendResponse;

public interface CommitFlowListener {
	void onCommitFlowStart();
	
	String getDocument();
	String getDocumentType();
	
	void onSuccess(DocSendResponse docSendResponse);
	void onError(Bundle extras);
	
	void onPrepareToType(EditText tv);

	void onFirstClick();

	boolean isNull();

	/**
	 * Null object with no-op callbacks, empty document strings and isNull returning true.
	 */
	public static final CommitFlowListener NULL = new CommitFlowListener() {

		@Override
		public void onCommitFlowStart() {}

		@Override
		public String getDocument() {
			return "";
		}

		@Override
		public String getDocumentType() {
			return "";
		}

		@Override
		public void onSuccess(DocSendResponse docSendResponse) {}

		@Override
		public void onError(Bundle extras) {}

		@Override
		public void onPrepareToType(EditText tv) {}

		@Override
		public void onFirstClick() {}

		@Override
		public boolean isNull() {
			return true;
		}
	};
}
