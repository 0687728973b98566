/*
 * Maps the lowercased key-value data of a payment barcode onto an IbPayRub payment document.
 * Recipient details are copied directly, and fields supplied by the sender are left null. A
 * description is assembled from the personal account, payment period and purpose, and the sum is
 * converted from kopecks. When any tax-related field is present, the tax status and default tax
 * values are filled in according to the recipient account prefix.
 */
package ru.raltenor.ux.ib.barcode;

import android.text.TextUtils;

import java.util.HashMap;

import ru.raltenor.io.resp.pay.doc.IbPayRub;
import ru.raltenor.utils.project.AmountUtils;
import ru.raltenor.utils.project.DateUtils;

public class BarcodeToIbPayRubParser extends BarcodeParser<IbPayRub> {

    public static final String TAG = BarcodeToIbPayRubParser.class.getSimpleName();

    /**
     * Placeholders written to tax number, date and payment type whenever a tax status is set.
     */
    public static final String TAX_DOC_NUM_DEFAULT = "0";
    public static final String TAX_DOC_DATE_DEFAULT = "0";
    public static final String TAX_PAY_TYPE_DEFAULT = "0";

    @Override
    public IbPayRub parseDataObject(HashMap<String, String> barcodeData) {
        IbPayRub result = new IbPayRub();
        result.RCliName = barcodeData.get(FIELD_NAME.toLowerCase());
        result.accCred = barcodeData.get(FIELD_PERSONALACC.toLowerCase());
        result.RBankName = barcodeData.get(FIELD_BANKNAME.toLowerCase()); // наименование банка получателя
        result.RBankBic = barcodeData.get(FIELD_BIC.toLowerCase()); // БИК
        result.RPayCorrAcc = barcodeData.get(FIELD_CORRESPACC.toLowerCase()); // к/с банка получателя

        result.docNum = null; // отсутствует в QR-коде
        result.SCliInn = null; // от отправителя
        result.SCliKpp = null; // от отправителя
        result.accDeb = null; // от отправителя

        result.RCliInn = barcodeData.get(FIELD_PAYEEINN.toLowerCase());
        result.RCliKpp = barcodeData.get(FIELD_KPP.toLowerCase());

        // лицевой счет + период платежа + назначение = описание платежа
        String accountPerson = barcodeData.get(PERS_ACC.toLowerCase());
        // With persacc "123", paymperiod "0124" and purpose "Rent", the description becomes "<123;
        // 01.24> Rent"; with only persacc and purpose it becomes "<123> Rent".
        String paymentPeriod = barcodeData.get(PAYMENT_PERIOD.toLowerCase());
        String purpose = barcodeData.get(FIELD_PURPOSE.toLowerCase());
        StringBuilder sb = new StringBuilder();
        if (null != accountPerson && !accountPerson.isEmpty()) {
            sb.append('<').append(accountPerson);
            if (null == paymentPeriod || paymentPeriod.isEmpty()) {
                sb.append("> ");
            } else {
                sb.append("; ");
            }
        }
        if (null != paymentPeriod && !paymentPeriod.isEmpty()) {
            if (null == paymentPeriod || paymentPeriod.isEmpty()) {
                sb.append('<');
            }
            // A period without a dot and longer than 2 characters gets a dot after its first two
            // characters, so "032024" becomes "03.2024", while "03.2024" is kept as it is.
            if (!paymentPeriod.contains(".") && paymentPeriod.length() > 2) {
                sb.append(paymentPeriod.substring(0, 2)).append('.').append(paymentPeriod.substring(2));
            } else {
                sb.append(paymentPeriod);
            }
            sb.append("> ");
        }
        if (null != purpose && !purpose.isEmpty()) {
            sb.append(purpose);
        }
        result.docDesc = sb.toString();

        String sum = barcodeData.get(FIELD_SUM.toLowerCase());
        try {
            // For example, Sum "150050" becomes 1500.5; if parsing throws, amountDeb stays null.
            result.amountDeb = AmountUtils.parseDouble(sum) / 100d; // сумма в QR-коде в копейках
        } catch (Exception ignored) {
            result.amountDeb = null;
        }

        result.ndKbk = barcodeData.get(FIELD_CBC.toLowerCase());
        result.ndOkato = barcodeData.get(FIELD_OKTMO.toLowerCase());
        result.ndBasis = barcodeData.get(FIELD_PAYTREASON.toLowerCase());
        result.ndPeriod = barcodeData.get(FIELD_TAXPERIOD.toLowerCase());
        if (!TextUtils.isEmpty(result.ndPeriod)) {
            try {
                // The result of parse is not used; the tax period is kept only if
                // DateUtils.DDMMYYYY_FORMAT accepts it and otherwise becomes null.
                DateUtils.DDMMYYYY_FORMAT.parse(result.ndPeriod);
            } catch (Exception ignored) {
                result.ndPeriod = null;
            }
        }
        result.uip = barcodeData.get(FIELD_UIN.toLowerCase());
        if (TextUtils.isEmpty(result.uip)) {
            // если УИН пуст, берем значение из поля DocIdx
            result.uip = barcodeData.get(FIELD_DOCIDX.toLowerCase());
        }
        // The document queue is never taken from the barcode.
        result.docQueue = null;

        // если все используемые налоговые поля пусты, статус не задается
        if (TextUtils.isEmpty(result.ndKbk)
                && TextUtils.isEmpty(result.ndOkato)
                && TextUtils.isEmpty(result.ndBasis)
                && TextUtils.isEmpty(result.ndPeriod)
                && TextUtils.isEmpty(result.uip)
                && null == result.docQueue) {
            // A payment without any tax fields therefore carries no tax status or tax defaults.
            result.ndStatus = null;
        }
        else {
            // проверка, относится ли счет получателя к счетам налоговых платежей
            if (!TextUtils.isEmpty(result.accCred)
                    && result.accCred.startsWith(PAY_TYPE_NALOGOVIY_PLATEJ_ACC_PREFIX)) {
                // A recipient account starting with 40101 gets status "13" and any other gets
                // "24"; both branches write the same three "0" defaults.
                result.ndStatus = "13";
                result.ndNum = TAX_DOC_NUM_DEFAULT;
                result.ndDate = TAX_DOC_DATE_DEFAULT;
                result.ndPaytype = TAX_PAY_TYPE_DEFAULT;
            } else {
                result.ndStatus = "24";
                result.ndNum = TAX_DOC_NUM_DEFAULT;
                result.ndDate = TAX_DOC_DATE_DEFAULT;
                result.ndPaytype = TAX_PAY_TYPE_DEFAULT;
            }
        }

        return result;
    }
}
