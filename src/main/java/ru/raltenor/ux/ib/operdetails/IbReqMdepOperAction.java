/*
 * Displays a deposit request as IbRequestMdep on the operation details screen. A
 * FormDocumentWidget binder formats the amount, optional per-currency accounts and the term. The
 * widget goes into the first container while the second is hidden. On tablets, the schet_spisaniya
 * view is placed into the base class's two-column table under id 10, and the
 * schet_zachisleniya_procentov_* views under id 30. The two-column layout is shown when it exists.
 */
package ru.raltenor.ux.ib.operdetails;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.androidquery.AQuery;
import com.androidquery.AbstractAQuery;

import java.io.Serializable;

import ru.raltenor.R;
import ru.raltenor.io.resp.pay.doc.IbRequestMdep;
import ru.raltenor.ui.FormWidget.FormDocumentWidget;
import ru.raltenor.ui.FormWidget.FormWidget;
import ru.raltenor.ui.FormWidget.Params;
import ru.raltenor.ui.FormWidget.ParamsDocumentWidget;
import ru.raltenor.ux.base.BaseFragment;

public class IbReqMdepOperAction
		extends BaseOperAction
{
	public IbReqMdepOperAction(BaseFragment f, AQuery aq, OperDetailsFragment.Params p)
	{
		super(f, aq, p);
	}

	@Override
	public void mapViews(final Serializable doc)
	{
		// Round-trips the incoming object through JSON so that it can be read as IbRequestMdep
		// whatever its runtime class, as long as the field names match.
		String jsonReq = getGson().toJson(doc);
		IbRequestMdep typedDoc = getGson().fromJson(jsonReq, IbRequestMdep.class);
		ParamsDocumentWidget params = ParamsDocumentWidget.createDefaultParams();
		params.setAnnotationClass(FormWidget.FormField.class);
		params.setNeedDelimiter(false);
		// On tablets, fields are laid out as a horizontal grid of vertical confirm-style
		// name/value cells, with image delimiters between rows.
		if (getFragment().isTablet())
		{
			params.setNameValueLayoutId( R.layout.list_namevalue_vertical_confirm);
			params.setRowDelimiterId(R.layout.list_image_delimiter_confirm);
			params.setOrientation(Params.Orientation.HORIZONTAL);
			params.setLayoutType(Params.LayoutType.GRID);
			params.setNeedDelimiter(false);
			params.setTablet(true);
		}

		// делаем биндинг доктайпа
		FormDocumentWidget widget = new FormDocumentWidget(getFragment().getActivity(), typedDoc, params);
		widget.setFormBinder( new FormDocumentWidget.FormAnnotationBinder()
		{

			@Override
			public boolean bindValue(View view, Object value, int localId)
			{
				// Each case returns true once it has set text or placed the view. False is
				// returned for empty optional accounts, for the two-column cases on phones and for
				// any id not listed.
				IbRequestMdep doc = (IbRequestMdep) value;
				AbstractAQuery<?> q = aq(view).id( R.id.text2 );
				switch ( localId )
				{
					case  R.string.nachalnaya_summa:
						q.text( getFragment().cleanNumberDouble(doc.amount));
						return true;
					case  R.string.schet_na_kotoriy_budut_zachisliatsia_protsenti_v_eur:
						// A null or zero-length account string returns false instead of showing an
						// empty value. The same check is repeated for the rub and usd accounts
						// below.
						if (doc.accPrcEur != null && doc.accPrcEur.length() > 0) {
							q.text( doc.accPrcEur );
							return true;
						} else
							return false;
					case  R.string.schet_na_kotoriy_budut_zachisliatsia_protsenti_v_rub:
						if (doc.accPrcRur != null && doc.accPrcRur.length() > 0) {
							q.text( doc.accPrcRur );
							return true;
						} else
							return false;
					case  R.string.schet_na_kotoriy_budut_zachisliatsia_protsenti_v_usd:
						if (doc.accPrcUsd != null && doc.accPrcUsd.length() > 0) {
							q.text( doc.accPrcUsd );
							return true;
						} else
							return false;
					case  R.string.schet_spisaniya:
						// On a tablet this field's view is stretched to fill its parent and
						// centred vertically, then added under id 10 if the two-column table
						// exists. True is returned even when the table is absent. On phones false
						// is returned.
						if (getFragment().isTablet())
						{
							LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT
							);
							ll.gravity = Gravity.CENTER_VERTICAL;
							view.setLayoutParams(ll);
							if (tcOperDetailsTwoColumn != null)
							{
								int id = 10;
								tcOperDetailsTwoColumn.addTo(view, id);
							}
							return true;
						}else
							return false;
					case  R.string.schet_spisaniya_nachalnoy_summy_vklada:
						q.text( doc.accDeb);
						return true;
					case  R.string.schet_zachisleniya_procentov_eur:
					case  R.string.schet_zachisleniya_procentov_rur:
					case  R.string.schet_zachisleniya_procentov_usd:
						// The three per-currency cases share one body. On a tablet each view is
						// added under id 30, and on phones each returns false.
						if (getFragment().isTablet())
						{
							if (tcOperDetailsTwoColumn != null)
							{
								int id = 30;
								tcOperDetailsTwoColumn.addTo(view, id);
							}
							// Every variant except eur also gets a freshly inflated delimiter
							// added under the same id 30, right after its own view.
							if( localId != R.string.schet_zachisleniya_procentov_eur)
							{
								LayoutInflater layoutInflater = LayoutInflater.from(getFragment().getActivity());
								View delimiter = layoutInflater.inflate(R.layout.list_image_delimiter_confirm, null);
								if (tcOperDetailsTwoColumn != null)
								{
									int id = 30;
									tcOperDetailsTwoColumn.addTo(delimiter, id);
								}
							}
							return true;
						}else
							return false;
					case  R.string.srok_deystviya_vklada:
						// The period is truncated to an int and used both to pick the plural form
						// and as the number inside it. For example, 30 selects the quantity form
						// for 30 and formats 30 into the x_dney text.
						int paramNumInt = doc.period.intValue();
                        q.text(
                                getFragment().getResources().getQuantityString(
                                        R.plurals.x_dney,
                                        paramNumInt,
                                        paramNumInt
                                )
                        );
						return true;
				}
				return false;
			}
			});
		linear1Inner.addView(widget);
		linear2Inner.setVisibility(View.GONE);
		if (llTwoColumnLayout != null)
		llTwoColumnLayout.setVisibility( View.VISIBLE );
	}
}
