/*
 * Binds each row of a payment-history Cursor into a list item. bindView reads the row's doc type,
 * recipient id, dates and a JSON "doc" column, then fills in the header, icon, date, from/to
 * columns, amount and a vertical list of name-value rows. Each piece is asked of the DocType
 * handler first; when the handler throws HandlerException or returns nothing, a lazily created
 * DefaultHistoryInfo supplies it instead. Phone and tablet output differ throughout: on a phone
 * most data becomes bold-prefixed single-line rows in ll_infoLayout, while a tablet uses separate
 * column views, a per-day date header and a status widget. addFormattedRow and addNameValueRow
 * append the extra rows, and the detail block is hidden when no row was added.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import com.androidquery.AQuery;
import com.google.gson.Gson;

import java.util.Locale;

import ru.raltenor.R;
import ru.raltenor.io.HandlerException;
import ru.raltenor.io.resp.RecLabel;
import ru.raltenor.io.resp.pay.doc.history.IbPayHistoryBaseFieldsDoc;
import ru.raltenor.io.resp.rec.IbPayProp;
import ru.raltenor.service.DocType;
import ru.raltenor.ui.PayStatusWidget;
import ru.raltenor.utils.project.AmountUtils;
import ru.raltenor.utils.project.DateUtils;
import ru.raltenor.utils.project.Logger;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.ux.ib.pay.history.BaseHistoryInfo;
import ru.raltenor.ux.ib.pay.history.DefaultHistoryInfo;
import ru.raltenor.ux.ib.pay.history.ExtraDocFields;
import ru.raltenor.ux.ib.pay.history.PayHistoryResultFragment;

/**
 * Адаптер для списка результатов фрагмента {@link PayHistoryResultFragment}, строится на Гугловом стандартном {@link SimpleCursorAdapter}
 *
 */
public class PayHistoryCursorAdapter extends SimpleCursorAdapter {
    /**
     * Marker searched for, in lowercase, in a value to decide whether addFormattedRow still has to
     * wrap it with the b_x_b format.
     */
    public static final String HTML_BOLD_TAG = "<b>";

    /**
     * Parses the JSON "doc" column into ExtraDocFields, once per bound row.
     */
    public Gson gson = ParserUtils.newGson();
    /**
     * Owning fragment; it supplies the device kind, strings, recipient labels, currency names and
     * number formatting. Only the fragment-taking constructor sets it, and only when the fragment
     * reports itself attached.
     */
    public PayHistoryResultFragment fragment;
    /**
     * Fallback source of image, header and amount when the DocType handler gives none. It is
     * created on the first getHistoryInfo call and reused for every later row.
     */
    public DefaultHistoryInfo historyInfo;
    /**
     * AQuery bound to the fragment's activity; bindView hands it the image strings for image_rec
     * and iv_payInfoIcon.
     */
    public AQuery query;

    /**
     * The fragment's activity is passed to SimpleCursorAdapter as the context. fragment and query
     * are stored only when the fragment is attached; otherwise both fields stay null.
     */
    public PayHistoryCursorAdapter(PayHistoryResultFragment fragment, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(fragment.getActivity(), layout, c, from, to, flags);
        if (fragment != null && fragment.isAttached()) {
            this.fragment = fragment;
            query = new AQuery(fragment.getActivity());
        }
    }

    /**
     * см. {@link #addNameValueRow(CharSequence, CharSequence, ViewGroup)}. Бывает, что в транзакции по карте есть название операции вида
     * <b>Выдача наличных</b>, это поле можно вызывать отсюда, удаляя тэги <b>, просто используя {@link TextView} с указанием Html.fromHtml
     */
    public final boolean addFormattedRow(CharSequence name, CharSequence value, ViewGroup parent) {
        // Both strings start empty, so a null or empty argument still gives a usable string for
        // the branches below.
        String stringName = "";
        String stringValue = "";

        boolean htmlName = false;
        htmlName = !TextUtils.isEmpty(name);
        if (htmlName) {
            stringName = name.toString();
        }

        boolean htmlValue = false;
        htmlValue = !TextUtils.isEmpty(value);
        if (htmlValue) {
            stringValue = value.toString();
        }

        Spanned stringSpanName = null;
        Spanned stringSpanValue = null;

        // On a phone, name and value are merged into the name slot. The value is wrapped with
        // b_x_b unless a "<b>" is found after its first character, and the value slot is then
        // cleared, so only one TextView shows.
        if (!fragment.isTablet()) {
            if (stringValue.toLowerCase().indexOf(HTML_BOLD_TAG) <= 0) {
                stringValue = fragment.getString(R.string.b_x_b, stringValue);
            }
            // With an empty value, the name still gains a space plus the formatted empty value, so
            // the name slot is never empty on a phone.
            stringName += " " + stringValue;
            // на телефоне всё выводится одной строкой в поле имени
            stringValue = null;
        } else {
            // On a tablet, each "<...>" tag is removed non-greedily from both strings, so
            // "<b>Cash</b>" becomes "Cash", and name and value go to separate TextViews.
            stringName = stringName.replaceAll("<(.*?)>", "");//убираем теги...
            stringValue = stringValue.replaceAll("<(.*?)>", "");
        }
        // Empty strings stay as null spans, which addNameValueRow hides with GONE.
        if (!TextUtils.isEmpty(stringName))
            stringSpanName = Html.fromHtml(stringName);
        if (!TextUtils.isEmpty(stringValue))
            stringSpanValue = Html.fromHtml(stringValue);

        // The result is whatever addNameValueRow returns, which is always true.
        return addNameValueRow(stringSpanName, stringSpanValue, parent);//добавляем данную информацию из задаваемых тут нами, см. строки выше
    }

    /**
     * Создание на лейауте отображения в виде строчек поле - значение
     *
     * @param name   параметр, имя
     * @param value  значение для параметра
     * @param parent лейаут
     * @return всегда true
     */
    public final boolean addNameValueRow(CharSequence name, CharSequence value, ViewGroup parent) {
        // Without an activity there is nothing to inflate from, so the row is skipped and true is
        // still returned.
        if (fragment.getActivity() == null)
            return true;
        // The row is inflated without a parent and attached explicitly below, so each call adds
        // exactly one new child to parent.
        View view = View.inflate(fragment.getActivity(), R.layout.list_history_namevalue, null);
        if (view != null) {
            TextView tvName = (TextView) view.findViewById(R.id.tv_name);
            TextView tvValue = (TextView) view.findViewById(R.id.tv_value);
            // Each half is shown only when non-empty, so a name-only row (value null) renders as a
            // single full-width text.
            if (!TextUtils.isEmpty(name)) {
                tvName.setText(name);
                tvName.setVisibility(View.VISIBLE);
            } else {
                tvName.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(value)) {

                tvValue.setText(value);
                tvValue.setVisibility(View.VISIBLE);
            } else {
                tvValue.setVisibility(View.GONE);
            }
        }
        parent.addView(view);
        return true;
    }

    @Override
    public void bindView(final View view, final Context context, Cursor cursor) {
        // super applies the from/to column mapping first; the steps below then overwrite or add to
        // those views.
        super.bindView(view, context, cursor);
        // A row bound after the fragment is detached keeps only the base mapping and no custom
        // content.
        if (!fragment.isAdded() || !fragment.isAttached())
            return;
        DefaultHistoryInfo historyInfo = getHistoryInfo();
        ImageView image_rec = (ImageView) view.findViewById(R.id.image_rec);
        ImageView iv_payInfoIcon = (ImageView) view.findViewById(R.id.iv_payInfoIcon);

        TextView textView_header = (TextView) view.findViewById(R.id.textView_header);
        TextView tv_date = (TextView) view.findViewById(R.id.tv_date);

        View ll_dateLayout = view.findViewById(R.id.ex_ll_dateLayout);
        View ex_delimiter_top = view.findViewById(R.id.ex_delimiter_top);
        View ex_ll_date = view.findViewById(R.id.ex_ll_date);
        TextView ex_tv_paydate = (TextView) view.findViewById(R.id.ex_tv_paydate);
        TextView ex_tv_fromColumnTitle = (TextView) view.findViewById(R.id.ex_tv_fromColumnTitle);
        TextView ex_tv_fromColumnValue = (TextView) view.findViewById(R.id.ex_tv_fromColumnValue);
        TextView ex_tv_toColumnTitle = (TextView) view.findViewById(R.id.ex_tv_toColumnTitle);
        TextView ex_tv_toColumnValue = (TextView) view.findViewById(R.id.ex_tv_toColumnValue);
        TextView ex_tv_sumColumnTitle = (TextView) view.findViewById(R.id.ex_tv_sumColumnTitle);
        TextView ex_tv_sumColumnValue = (TextView) view.findViewById(R.id.ex_tv_sumColumnValue);


        // Mapped only so that the tablet status widget near the end can read the status and its
        // description.
        final IbPayHistoryBaseFieldsDoc doc = ParserUtils.mapCursor(cursor, IbPayHistoryBaseFieldsDoc.class);
        String typeName = ParserUtils.getColumnStr(cursor, "docType");
        // The docType column must match a DocType constant name, ignoring case. An unknown name
        // makes valueOf throw IllegalArgumentException, and a null column throws before the
        // lookup.
        DocType type = DocType.valueOf(typeName.toUpperCase(Locale.ROOT));
        String recId = ParserUtils.getColumnStr(cursor, "recId");


        // layout для структурированной информации
        View ll_detailInfoBlock = view.findViewById(R.id.ex_ll_detailInfoBlock);

        // Item views are recycled, so rows appended during an earlier binding are removed before
        // new ones are added.
        LinearLayout ll_infoLayout = (LinearLayout) view.findViewById(R.id.ll_infoLayout);
        ll_infoLayout.removeAllViews();

		/*
         * На планшете скрываем иконки получателя
		 */
        if (fragment.isTablet() && iv_payInfoIcon != null) {
            // On a tablet, both icons are blanked to ic_empty and hidden, so a recycled view shows
            // no stale picture until the image is reloaded below.
            image_rec.setVisibility(View.INVISIBLE);
            iv_payInfoIcon.setVisibility(View.INVISIBLE);
            image_rec.setImageResource(R.drawable.ic_empty);
            iv_payInfoIcon.setImageResource(R.drawable.ic_empty);
        }

        //===============================================
        // Изображение для данной транзакции

        // сначала берём изображение из DocType, иначе из DefaultHistoryInfo

        String imageRec = null;

        // The doc-type specific image comes first; a HandlerException is treated the same as "no
        // image".
        try {
            imageRec = type.historyGetImageRec(fragment, fragment.aq, cursor);
        } catch (HandlerException e) {
            // ignore
        }

        // When the type gives no image, DefaultHistoryInfo picks one by type alone.
        if (imageRec == null) {
            imageRec = historyInfo.getImageRec(null, type);
        }

        // imageRec is also used later on a tablet for iv_payInfoIcon, so it must stay unchanged
        // after this point.
        image_rec.setVisibility(View.VISIBLE);
        query.id(image_rec).image(imageRec);

        //===============================================
        // Заголовок для данной транзакции


        boolean boolRec = false;
        // The header prefers the recipient's category, taken from fragment.recLabels by recId. Two
        // telecom category labels, matched case-insensitively against string resources, are
        // swapped for shorter resource texts before the first letter is uppercased.
        if (recId != null) {
            RecLabel rec = fragment.recLabels.getByRecId(recId);
            if (rec != null) {
                String recLabel = rec.catLabel;

                if (recLabel.equalsIgnoreCase(context.getString(R.string.uslugi_mobilnoy_svyazi))) {
                    recLabel = context.getString(R.string.mobilnaya_svyaz);
                } else if (recLabel.equalsIgnoreCase(context.getString(R.string.uslugi_stacionarnoy_svyazi))) {
                    recLabel = context.getString(R.string.stacionarnaya_svyaz);
                }

                // используем для заголовка категорию платежа
                recLabel = AmountUtils.firstLetterUpperCase(recLabel);
                textView_header.setText(recLabel);
                boolRec = true;
            }
        }

        // Without a known recipient, the header comes from the DocType handler, then from
        // DefaultHistoryInfo when that is empty, and finally "" so setText never receives null.
        if (!boolRec) {

            //===============================================
            // Заголовок для данной транзакции


            String header = null;

            try {
                header = type.historyGetHeader(fragment, fragment.aq, cursor);
            } catch (HandlerException e) {
                // ignore
            }

            if (TextUtils.isEmpty(header)) {
                header = historyInfo.getHeader(cursor);
            }

            if (header == null) {
                header = "";
            }

            textView_header.setText(header);
        }

        //Устанавливаем дату
        String date = ParserUtils.getColumnStr(cursor, "datComplete");
        // datComplete is preferred; a null or blank value falls back to docDatBnk.
        // isDateChangedFromPrevious uses the same order, so both compare the same kind of field.
        if (date == null || date.trim().length() == 0) {
            date = ParserUtils.getColumnStr(cursor, "docDatBnk");
        }

        // The default state is reset on every bind because views are recycled: the date header is
        // hidden and the top delimiter is shown.
        if (ll_dateLayout != null)
            ll_dateLayout.setVisibility(View.GONE);
        if (ex_delimiter_top != null)
            ex_delimiter_top.setVisibility(View.VISIBLE);
        if (date != null && date.trim().length() > 0) {
            if (ex_ll_date != null)
                ex_ll_date.setVisibility(View.VISIBLE);
            // The same formatted string feeds the row date and, on a tablet, the pay date column.
            String formattedDate = formatDate(date);
            tv_date.setText(formattedDate);

            if (fragment.isTablet() && ex_tv_paydate != null)
                ex_tv_paydate.setText(formattedDate);

            // A tablet groups rows by day. When this row's date differs from the previous row's,
            // the date header appears and the top delimiter is hidden in its place.
            if (fragment.isTablet() && isDateChangedFromPrevious(cursor, date)) {
                if (ll_dateLayout != null)
                    ll_dateLayout.setVisibility(View.VISIBLE);

                if (ex_delimiter_top != null)
                    ex_delimiter_top.setVisibility(View.GONE);
            }
        } else if (ex_ll_date != null) {
            ex_ll_date.setVisibility(View.GONE);
        }

        // -----------------------------------------------

        // из поля doc получаем весь набор исходных данных
        ExtraDocFields extraDocFields = gson.fromJson(ParserUtils.getColumnStr(cursor, "doc"), ExtraDocFields.class);
        //===============================================
        // Информация об отправителе/плательщике

        try {
            // The sender side is built from the parsed JSON fields only, with no
            // DefaultHistoryInfo fallback. A HandlerException is logged and the side is left out.
            BaseHistoryInfo.InfoKeyValue fromInfo = type.historyGetFromInfo(fragment, fragment.aq, extraDocFields);

            // The sender side is shown only when at least one of key or value is non-empty.
            if (fromInfo != null && (!TextUtils.isEmpty(fromInfo.key) || !TextUtils.isEmpty(fromInfo.value))) {
                if (fragment.isTablet() && ex_tv_fromColumnTitle != null && ex_tv_fromColumnValue != null) {

                    // In the tablet columns, each TextView is hidden when its part is null. This
                    // check is on null, not emptiness, so an empty string still shows as a blank
                    // visible view.
                    if (fromInfo.key != null) {
                        ex_tv_fromColumnTitle.setVisibility(View.VISIBLE);
                        ex_tv_fromColumnTitle.setText(fromInfo.key);
                    } else {
                        ex_tv_fromColumnTitle.setVisibility(View.GONE);
                    }
                    if (fromInfo.value != null) {
                        ex_tv_fromColumnValue.setVisibility(View.VISIBLE);
                        ex_tv_fromColumnValue.setText(fromInfo.value);
                    } else {
                        ex_tv_fromColumnValue.setVisibility(View.GONE);
                    }
                } else {
                    // On a phone, or when the tablet columns are absent, the sender becomes one
                    // HTML row: the key formatted with b_x_b, a space, then the value. For key
                    // "From" and value "Card", that is the formatted "From" followed by " Card".
                    Spanned fromInfoText = Html.fromHtml(fragment.getString(R.string.b_x_b, fromInfo.key) + " " + fromInfo.value);
                    addNameValueRow(fromInfoText, null, ll_infoLayout);
                }
            }
        } catch (HandlerException e) {
            Logger.e(e);
        }

        //===============================================
        // Информация о получателе

        try {
            // The receiving side follows the same pattern and the same rules as the sender side
            // above.
            BaseHistoryInfo.InfoKeyValue toInfo = type.historyGetToInfo(fragment, fragment.aq, extraDocFields);

            if (toInfo != null && (!TextUtils.isEmpty(toInfo.key) || !TextUtils.isEmpty(toInfo.value))) {
                if (fragment.isTablet() && ex_tv_toColumnTitle != null && ex_tv_toColumnValue != null) {
                    if (toInfo.key == null) {
                        ex_tv_toColumnTitle.setVisibility(View.GONE);
                    } else {
                        ex_tv_toColumnTitle.setVisibility(View.VISIBLE);
                        ex_tv_toColumnTitle.setText(toInfo.key);
                    }
                    if (toInfo.value == null) {
                        ex_tv_toColumnValue.setVisibility(View.GONE);
                    } else {
                        ex_tv_toColumnValue.setVisibility(View.VISIBLE);
                        ex_tv_toColumnValue.setText(toInfo.value);
                    }
                } else {
                    //Появится заголовок У кого
                    Spanned toInfoText = Html.fromHtml(fragment.getString(R.string.b_x_b, toInfo.key) + " " + toInfo.value);
                    addNameValueRow(toInfoText, null, ll_infoLayout);
                }
            }
        } catch (HandlerException e) {
            Logger.e(e);
        }
        //===============================================
        // Поля DocFields (расширенные данные по транзакции)

        // если конверсия, то выводим суммы списания, зачисления и курс
        if (DocType.IB_CONV_FIX_RATE.equals(type)) {

            // Сумма списания
            addFormattedRow(fragment.getString(R.string.summa_spisania), String.valueOf(fragment.cleanNumberDouble(extraDocFields.amountDeb) + " " + fragment.getCurrName(extraDocFields.currDeb)), ll_infoLayout);
            // Сумма зачисления
            addFormattedRow(fragment.getString(R.string.summa_zachislenia), String.valueOf(fragment.cleanNumberDouble(extraDocFields.amountCred) + " " + fragment.getCurrName(extraDocFields.currCred)), ll_infoLayout);
            // Курс
            addFormattedRow(fragment.getString(R.string.kurs), fragment.getString(R.string.b_x_b, fragment.cleanNumber4zeros(extraDocFields.curs)) + " " + extraDocFields.getLowerCurr() + " " + fragment.getString(R.string.za) + " " + extraDocFields.upperCurr, ll_infoLayout);

        } else {
            //===============================================
            // Услуга (поле docDesc)
            if (extraDocFields.docDesc != null) {
                // The service description becomes a single name-only row.
                addNameValueRow(extraDocFields.docDesc, null, ll_infoLayout);
            }

            //===============================================
            // Информация о получателе (полей recField)
            if (recId != null) {
                // A known recipient adds its label. On a phone this is a row of poluchatel plus
                // the bold label. On a tablet it fills the to-columns, overwriting anything set
                // from toInfo, and the icons are then swapped.
                RecLabel rec = fragment.recLabels.getByRecId(recId);
                if (rec != null) {
                    if (!fragment.isTablet()) {
                        Spanned recLabel = Html.fromHtml(fragment.getString(R.string.poluchatel) + " " + fragment.getString(R.string.b_x_b, rec.label));
                        addNameValueRow(recLabel, null, ll_infoLayout);
                    } else {
                        if (ex_tv_toColumnTitle != null && ex_tv_toColumnValue != null) {
                            ex_tv_toColumnTitle.setVisibility(View.VISIBLE);
                            ex_tv_toColumnTitle.setText(R.string.poluchatel);
                            ex_tv_toColumnValue.setVisibility(View.VISIBLE);
                            ex_tv_toColumnValue.setText(rec.label);
                        }
                        // On a tablet, the main icon becomes a per-type image whose address is a
                        // fixed base, the lowercase type name and the dot_png suffix. The image
                        // chosen earlier moves to iv_payInfoIcon.
                        String imageRechourm = "https://www.bank.example/ibMobile/images/docs/types/" + type.name().toLowerCase(Locale.ROOT) + fragment.getString(R.string.dot_png);
                        image_rec.setVisibility(View.VISIBLE);
                        query.id(image_rec).image(imageRechourm);
                        if (iv_payInfoIcon != null) {
                            iv_payInfoIcon.setVisibility(View.VISIBLE);
                            query.id(iv_payInfoIcon).image(imageRec);
                        }
                    }
                }
            }

            //===============================================
            // Прочие поля (динамические) extraDocFields.payProps
            if (extraDocFields.payProps != null) {

                // Each dynamic property becomes a formatted row. The label comes from the property
                // itself or is looked up by id through the fragment, and is "" when neither gives
                // one.
                for (int i = 0; i < extraDocFields.payProps.length; i++) {
                    IbPayProp payProp = extraDocFields.payProps[i];
                    if (payProp.label != null) {
                        addFormattedRow(payProp.label + "", payProp.value + "", ll_infoLayout);
                    } else {
                        String label = fragment.getLabelFromPayProps(extraDocFields.payProps[i].id);
                        if (label == null)
                            label = "";
                        addFormattedRow(label + "", payProp.value + "", ll_infoLayout);
                    }
                }
            }
        }

        //===============================================
        // Сумма транзакции, транзакция с кодовым словом Western Union также не содержит сумму

        BaseHistoryInfo.InfoKeyValue amountInfo = null;

        // The two transfer types listed here never get an amount. Every other type asks the
        // DocType handler first, then DefaultHistoryInfo when the handler throws or returns null.
        if (type != DocType.IB_WESTERN_UNION && type != DocType.IB_WESTERN_UNION_PAY) {
            try {
                amountInfo = type.historyGetAmount(fragment, fragment.aq, extraDocFields);
            } catch (HandlerException e) {
                // ignore
            }

            // если ошибка или null - используем DefaultHistoryInfo
            if (amountInfo == null) {
                amountInfo = historyInfo.getAmount(cursor);
            }
        }

        // On a phone, key plus bold value go into the title view, and the value view is kept
        // INVISIBLE so it still takes its space. On a tablet only the value view shows. With no
        // amount, both views are GONE.
        if (ex_tv_sumColumnTitle != null && ex_tv_sumColumnValue != null) {
            if (amountInfo != null) {
                if (!fragment.isTablet()) {
                    Spanned amount = Html.fromHtml(amountInfo.key + " " + fragment.getString(R.string.b_x_b, amountInfo.value));
                    // отображаем текст, value на уровне строки
                    ex_tv_sumColumnTitle.setVisibility(View.VISIBLE);
                    ex_tv_sumColumnTitle.setText(amount);
                    ex_tv_sumColumnValue.setVisibility(View.INVISIBLE);
                } else {
                    ex_tv_sumColumnTitle.setVisibility(View.INVISIBLE);
                    ex_tv_sumColumnValue.setVisibility(View.VISIBLE);
                    ex_tv_sumColumnValue.setText(amountInfo.value);
                }
            } else {
                // ничего не отображаем
                ex_tv_sumColumnTitle.setVisibility(View.GONE);
                ex_tv_sumColumnValue.setVisibility(View.GONE);
            }
        }

        // The recipient name row is added when at least one name part is non-empty. Null parts
        // become "" and only the outer spaces are trimmed, so first "Ivan", last null and middle
        // "P" give "Ivan  P", with two inner spaces.
        if (type == DocType.IB_WESTERN_UNION) {
            if (!(TextUtils.isEmpty(extraDocFields.receiverFirstName) && TextUtils.isEmpty(extraDocFields.receiverLastName) && TextUtils.isEmpty(extraDocFields.receiverMiddleName))) {
                addFormattedRow(fragment.getString(R.string.poluchatel), String.format("%s %s %s",
                    extraDocFields.receiverFirstName != null ? extraDocFields.receiverFirstName : "",
                    extraDocFields.receiverLastName != null ? extraDocFields.receiverLastName : "",
                    extraDocFields.receiverMiddleName != null ? extraDocFields.receiverMiddleName : "").trim(), ll_infoLayout);
            }
        }

        // A commission row is added when commDeb is non-null and non-zero. Its currency comes from
        // originatingCurrencyCode for the first transfer type and from currDeb for every other
        // type.
        if (extraDocFields.commDeb != null && extraDocFields.commDeb != 0.0) {
            addFormattedRow(fragment.getString(R.string.komissiya), type == DocType.IB_WESTERN_UNION ?
                            String.valueOf(fragment.cleanNumberDouble(extraDocFields.commDeb) + " " + fragment.getCurrName(extraDocFields.originatingCurrencyCode)) :
                            String.valueOf(fragment.cleanNumberDouble(extraDocFields.commDeb) + " " + fragment.getCurrName(extraDocFields.currDeb)),
                            ll_infoLayout);
        }
        // The second transfer type shows its mtcn when non-empty. It then shows the same receiver
        // name fields, built the same way, under the otpravitel label.
        if (type == DocType.IB_WESTERN_UNION_PAY) {
            if (!TextUtils.isEmpty(extraDocFields.mtcn)) {
                addFormattedRow(fragment.getString(R.string.mtcn), String.valueOf(extraDocFields.mtcn), ll_infoLayout);
            }
            if (!(TextUtils.isEmpty(extraDocFields.receiverFirstName) && TextUtils.isEmpty(extraDocFields.receiverLastName) && TextUtils.isEmpty(extraDocFields.receiverMiddleName))) {
                addFormattedRow(fragment.getString(R.string.otpravitel), String.format("%s %s %s",
                    extraDocFields.receiverFirstName != null ? extraDocFields.receiverFirstName : "",
                    extraDocFields.receiverLastName != null ? extraDocFields.receiverLastName : "",
                    extraDocFields.receiverMiddleName != null ? extraDocFields.receiverMiddleName : "").trim(), ll_infoLayout);
            }
        }

        // For both transfer types, the sent and paid-out amounts, each with its own currency, are
        // added only when both currency codes and both amounts are present.
        if (type == DocType.IB_WESTERN_UNION || type == DocType.IB_WESTERN_UNION_PAY) {
            if (extraDocFields.originatingCurrencyCode != null && extraDocFields.destinationCurrencyCode != null) {
                if (extraDocFields.expectedActualPayout != null && extraDocFields.principal != null) {
                    addFormattedRow(fragment.getString(R.string.otrpav_hist_western_union), String.valueOf(fragment.cleanNumberDouble(extraDocFields.principal) + " " + fragment.getCurrName(extraDocFields.originatingCurrencyCode)), ll_infoLayout);
                    addFormattedRow(fragment.getString(R.string.vyplaty_hist_western_union), String.valueOf(fragment.cleanNumberDouble(extraDocFields.expectedActualPayout) + " " + fragment.getCurrName(extraDocFields.destinationCurrencyCode)), ll_infoLayout);
                }
            }
        }

        // The status widget exists only in the tablet layout, so it is looked up and filled only
        // there.
        if (fragment.isTablet()) {
            PayStatusWidget payStatusWidget = (PayStatusWidget) view.findViewById(R.id.payStatusWidget);
            payStatusWidget.setStatus(doc.getDocStatus());
            payStatusWidget.setText(doc.docStatusDesc);
        }

        // The detail block and info layout are visible only when at least one row was appended
        // above.
        if (ll_infoLayout == null || ll_infoLayout.getChildCount() <= 0) {
            if (ll_detailInfoBlock != null) {
                ll_detailInfoBlock.setVisibility(View.GONE);
            }
            ll_infoLayout.setVisibility(View.GONE);
        } else {
            if (ll_detailInfoBlock != null) {
                ll_detailInfoBlock.setVisibility(View.VISIBLE);
            }
            ll_infoLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * @param date
     * @return отформатированною дату
     */
    public final String formatDate(String date) {
        // An empty or null input returns "" without calling DateUtils.
        String formattedDate = "";
        if (!TextUtils.isEmpty(date)) {
            // Both layouts parse the input from DateUtils.FORMAT. A phone gets the short numeric
            // DDMMYYYY format; a tablet gets the long DMMMMYYYY format followed by the g_ string.
            if (!fragment.isTablet()) {
                formattedDate = DateUtils.convert(date, DateUtils.FORMAT, DateUtils.DDMMYYYY_FORMAT);
            } else {
                formattedDate = DateUtils.convert(date, DateUtils.FORMAT, DateUtils.DMMMMYYYY_FORMAT) + " " + fragment.getString(R.string.g_);
            }
        }
        return formattedDate;
    }


    /**
     * Built on first use with the fragment's device kind at that moment; later calls return the
     * same instance.
     */
    public final DefaultHistoryInfo getHistoryInfo() {
        if (this.historyInfo == null) {
            this.historyInfo = new DefaultHistoryInfo(fragment.getActivity(), fragment.isTablet(), fragment.aq);
        }
        return historyInfo;
    }

    /**
     * Сравнивает поле даты текущего элемента с поле предыдущего
     * Необходимо для группировки и добавления заголовка в случае, если происходит перелистывание дня
     * (это нужно только для богатого UI)
     *
     * @param cursor
     * @return
     */
    public final boolean isDateChangedFromPrevious(Cursor cursor, String dateStr) {
        // The first row always starts a new day group, so it always gets a date header.
        if (cursor.getPosition() == 0)
            return true;

        // The cursor is moved temporarily to read the previous row. bindView reads the current
        // row's "doc" column afterwards, which is why the cursor is moved back before returning.
        boolean moved = cursor.moveToPrevious();
        // When the cursor cannot move back, false is returned and the position is left as it was.
        if (!moved)
            return false;

        String date = ParserUtils.getColumnStr(cursor, "datComplete");
        if (date == null || date.trim().length() == 0) {
            date = ParserUtils.getColumnStr(cursor, "docDatBnk");
        }

        boolean result = false;
        if (date != null) {
            // Only the first ten characters of the two date strings are compared, so rows
            // differing only after them fall in the same group. A previous date of null counts as
            // unchanged.
            result = !date.substring(0, 10).equals(dateStr.substring(0, 10));
        }
        // Restores the current row so that bindView's later column reads see this row again.
        cursor.moveToNext();
        return result;
    }

    /**
     * Sets only the base SimpleCursorAdapter state; fragment, query and historyInfo are left
     * unset.
     */
    public PayHistoryCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
        super(context, layout, c, from, to);
    }
}
