/*
 * Shows card-to-card transfer details: the response's doc is read as IbCard2Card and rendered with
 * a FormDocumentWidget in linear1Inner. The binder formats the amount with its currency and shows
 * the debit and credit cards masked, with a brand logo. On tablets each card row is rebuilt as a
 * new inflated view and placed into tcOperDetailsTwoColumn at index 10 or 30, while the form's own
 * row is hidden. When a card number is null, getFieldValueForHint reads the annotated field by
 * reflection as fallback text. After binding is set up, llTwoColumnLayout is made visible.
 */
package ru.raltenor.ux.ib.operdetails;

import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.AbstractAQuery;

import java.io.Serializable;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import ru.raltenor.R;
import ru.raltenor.io.resp.pay.doc.IbCard2Card;
import ru.raltenor.io.resp.pay.doc.IbTranDetailsResponse;
import ru.raltenor.ui.FormWidget.FormDocumentWidget;
import ru.raltenor.ui.FormWidget.FormWidget;
import ru.raltenor.ui.FormWidget.Params;
import ru.raltenor.ui.FormWidget.ParamsDocumentWidget;
import ru.raltenor.utils.project.CardUtils;
import ru.raltenor.utils.project.Logger;
import ru.raltenor.ux.base.BaseFragment;

public class IbCard2CardOperAction extends BaseOperAction{

	public IbCard2CardOperAction(BaseFragment fragment, AQuery aq, OperDetailsFragment.Params params) {
		super(fragment, aq, params);
	}

	@Override
	public void mapViews(Serializable jsonObject) {
		String json = getGson().toJson(jsonObject);
		IbTranDetailsResponse obj = getGson().fromJson(json, IbTranDetailsResponse.class);
		IbCard2Card data = getGson().fromJson(getGson().toJson(obj.doc), IbCard2Card.class);

		ParamsDocumentWidget params = ParamsDocumentWidget.createDefaultParams();
		params.setAnnotationClass(FormWidget.FormField.class);
		params.setNeedDelimiter(false);

		// Tablets use the confirm-style vertical name/value layout in a horizontal grid. The
		// binder inflates this same layout for the rows it rebuilds.
		if(getFragment().isTablet()){
			params.setNameValueLayoutId(R.layout.list_namevalue_vertical_confirm);
			params.setRowDelimiterId(R.layout.list_image_delimiter_confirm);
			params.setOrientation(Params.Orientation.HORIZONTAL);
			params.setLayoutType(Params.LayoutType.GRID);
			params.setNeedDelimiter(false);
			params.setTablet(getFragment().isTablet());
		}

		FormDocumentWidget form = new FormDocumentWidget(getFragment().getActivity(), data, params);
		form.setFormBinder(new FormDocumentWidget.FormAnnotationBinder(){
			// Returns the value of the annotated field whose name hint equals nameId, or an empty string
			public final String getFieldValueForHint(Object object, int nameId) {
				String value = "";
				if (object != null) {
					try {
						// Every declared field carrying the configured annotation is checked. The
						// first annotation method marked NameHint gives the field's name resource
						// id. A later matching field with a non-null value overwrites an earlier
						// one.
						for (Field field : object.getClass().getDeclaredFields()) {
							Annotation annotation = field.getAnnotation(params.getAnnotationClass());
							if (annotation != null) {
								Method nameHintMethod = null;
								for (Method method : annotation.annotationType().getMethods()) {
									if (nameHintMethod == null && method.getAnnotation(FormWidget.NameHint.class) != null)
										nameHintMethod = method;
								}
								if (((Integer) nameHintMethod.invoke(annotation)).intValue() == nameId) {
									Object fieldValue = field.get(object);
									if (fieldValue != null)
										value = String.valueOf(fieldValue);
								}
							}
						}
					} catch (IllegalAccessException e) {
						Logger.e(e);
					} catch (InvocationTargetException e) {
						Logger.e(e);
					}
				}
				return value;
			}

			@Override
			public boolean bindValue(View v, Object object, int nameId) {
				IbCard2Card data = (IbCard2Card) object;
				switch (nameId) {
				case R.string.spisanie:
					// On tablets the row is rebuilt from the configured layout instead of filling
					// v. If there is no card number, the label and reflected field value are
					// written in by hand.
					if (getFragment().isTablet()) {
						View row = LayoutInflater.from(getFragment().getActivity()).inflate(params.getNameValueLayoutId(), null);
						boolean bindMaskedCard = bindMaskedCard(nameId, data.cardDeb, row);
						if(!bindMaskedCard){
							AbstractAQuery<AQuery> aqw = aq(row);
							aqw.id(R.id.text1).text(nameId);
							aqw.id(R.id.text2).text(getFieldValueForHint(object, nameId));
						}
						// The rebuilt row is added only if the two-column container exists, but v
						// is hidden either way.
						if(tcOperDetailsTwoColumn != null){
							tcOperDetailsTwoColumn.addTo(row, 10);
						}
						// The original form row is hidden, and true is returned because the value
						// now lives in the two-column row.
						aq(v).gone();
						return true;
					} else
						return bindMaskedCard(nameId, data.cardDeb, v);
				case R.string.summa:
					// The amount string is the cleaned number, a space, then the currency name
					// resolved from amountCurr.
					String amount = getFragment().cleanNumberDouble(data.amount) + " " + getFragment().getCurrName(data.amountCurr);
					TextView value2 = (TextView) v.findViewById(R.id.text2);
					value2.setText(amount);
					return true;
				case R.string.zachislenie:
					if (getFragment().isTablet()) {
						View row = LayoutInflater.from(getFragment().getActivity()).inflate(params.getNameValueLayoutId(), null);
						boolean bindMaskedCard = bindMaskedCard(nameId, data.cardCred, row);
						if(!bindMaskedCard){
							AbstractAQuery<AQuery> aqw = aq(row);
							aqw.id(R.id.text1).text(nameId);
							aqw.id(R.id.text2).text(getFieldValueForHint(object, nameId));
						}
						if(tcOperDetailsTwoColumn != null){
							// Index 30 places the credit card row apart from the debit row at 10
							// in the two-column container.
							tcOperDetailsTwoColumn.addTo(row, 30);
						}
						aq(v).gone();
						return true;
					} else
						return bindMaskedCard(nameId, data.cardCred, v);
				default:
					return false;
				}
			}

			// Returns false without touching the view when cardNum is null, so callers can fall
			// back. Otherwise it shows the masked number, picks the MasterCard, Visa or Mir logo
			// in that order, and returns true.
			public final boolean bindMaskedCard(int nameId, String cardNum, View v) {
				if (cardNum != null) {
					TextView value2 = (TextView) v.findViewById(R.id.text2);
					value2.setText(CardUtils.maskedFormatNumberOfCard(cardNum));
					Drawable drawable = null;
					if (CardUtils.isMasterCard(cardNum)) {
						drawable = getFragment().getResources().getDrawable(R.drawable.ic_mastercard_logo);
					} else if (CardUtils.isVisa(cardNum)) {
						drawable = getFragment().getResources().getDrawable(R.drawable.ic_visa_logo);
					} else if (CardUtils.isMir(cardNum)) {
						drawable = getFragment().getResources().getDrawable(R.drawable.ic_mir_logo);
					}
					// When no brand matches, drawable stays null and any left-hand icon is
					// cleared.
					value2.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
					value2.setCompoundDrawablePadding((int) getFragment().getResources().getDimension(R.dimen.five_dip));
					value2.setGravity(Gravity.CENTER_VERTICAL);
					// On tablets the rebuilt row also needs its label and hidden delimiter. The
					// null checks allow layouts that lack text1 or delimeter1.
					if (getFragment().isTablet() && nameId > 0) {
						TextView value1 = (TextView) v.findViewById(R.id.text1);
						if (value1 != null)
							value1.setText(nameId);
						View delimeter = v.findViewById(R.id.delimeter1);
						if (delimeter != null)
							delimeter.setVisibility(View.GONE);
					}
					return true;
				}
				return false;
			}
		});
		linear1Inner.addView(form);
		linear2Inner.setVisibility(View.GONE);
		// The two-column area is shown only if the layout has it.
		if(llTwoColumnLayout != null)
			llTwoColumnLayout.setVisibility(View.VISIBLE);
	}
}
