/*
 * Single-code reply for HasDataInterface. hasData is true only when code is non-null and
 * non-empty.
 */
package ru.raltenor.io.resp.pay;

import android.text.TextUtils;

import java.io.Serializable;

import ru.raltenor.ui.widget.HasDataInterface;

public class NoneAuthInit implements Serializable, HasDataInterface {
	
	public static final long serialVersionUID = 1L;

	public String code;
	
	@Override
	public boolean hasData() {
		return code != null && !TextUtils.isEmpty(code);
	}

}
