/*
 * Plain data for a payer: the name, account and inn strings. Gson turns it into JSON for the edit
 * screens and storage. hasData reports whether any of the three fields holds text. saveDataState
 * copies the non-empty fields into a Bundle. validate returns the string resource id for the first
 * missing required field, or null when the values are acceptable.
 */
package ru.raltenor.ux.ib.pay.opers;

import android.os.Bundle;
import android.text.TextUtils;

import ru.raltenor.R;
import ru.raltenor.ui.widget.DataStateInterface;
import ru.raltenor.ui.widget.HasDataInterface;

public class EditPlatelshikValues implements OutsidePayRubValuesValidator,HasDataInterface,DataStateInterface{
	
	public static final long serialVersionUID=1L;
	
	@Override
	public boolean hasData() {
		if (this.name!=null&&!TextUtils.isEmpty(this.name)) {
			return true;
		}
		if (this.account!=null&&!TextUtils.isEmpty(this.account)) {
			return true;
		}
		if (this.inn!=null&&!TextUtils.isEmpty(this.inn)) {
			return true;
		}
		return false;
	}
	
	public String name;
	public String account;
	public String inn;
	
	@Override
	public Bundle saveDataState() {
		Bundle bundle=new Bundle();
		// Empty or null fields are left out of the Bundle rather than stored as empty strings.
		if (!TextUtils.isEmpty(name)) {
			bundle.putString("name", name);
		}
		if (!TextUtils.isEmpty(account)) {
			bundle.putString("account", account);
		}
		if (!TextUtils.isEmpty(inn)) {
			bundle.putString("inn", inn);
		}
		return bundle;
	}
	
	@Override
	public Integer validate() {
		// name is checked before account, so when both are missing only the name message is
		// returned. inn is never required.
		if (this.name!=null) {
			if (this.name.length()==0) {
				return R.string.ne_zadano_naimenovanie_platelshika;
			}
		}else {
			return R.string.ne_zadano_naimenovanie_platelshika;
		}
		if (this.account!=null) {
			if (this.account.length()==0) {
				return R.string.ne_zadan_schet_spisaniya;
			}
		}else {
			return R.string.ne_zadan_schet_spisaniya;
		}
		// null means every required field is present.
		return null;
	}
	
}
