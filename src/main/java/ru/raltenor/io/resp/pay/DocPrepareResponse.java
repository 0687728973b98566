/*
 * Response to preparing a payment document: it carries the document, payment info, one init block
 * per confirmation method, the authMethod string and several Percents values. CommitType maps each
 * confirmation kind to a BaseCommitType class. Its showWidgetByAuthMethod builds a fresh instance
 * by reflection on every call, bound to the given fragment and AQuery, and delegates to that
 * instance.
 */
package ru.raltenor.io.resp.pay;

import com.androidquery.AQuery;

import java.lang.reflect.Constructor;

import ru.raltenor.io.HandlerException;
import ru.raltenor.io.resp.ResponseErrorCodeHolder;
import ru.raltenor.utils.Logger;
import ru.raltenor.ux.ib.pay.confirmation.ConfirmationFragment;
import ru.raltenor.ux.ib.pay.confirmation.committype.BaseCommitType;
import ru.raltenor.ux.ib.pay.confirmation.committype.DcViaHttpCommitType;
import ru.raltenor.ux.ib.pay.confirmation.committype.DcViaSmsCommitType;
import ru.raltenor.ux.ib.pay.confirmation.committype.NoneCommitType;
import ru.raltenor.ux.ib.pay.confirmation.committype.OthersOtpCommitType;
import ru.raltenor.ux.ib.pay.confirmation.committype.OthersScretchCommitType;
import ru.raltenor.ux.ib.pay.confirmation.committype.OtpCommitType;
import ru.raltenor.ux.ib.pay.confirmation.committype.PaySystemCommitType;
import ru.raltenor.ux.ib.pay.confirmation.committype.PwdCommitType;
import ru.raltenor.ux.ib.pay.confirmation.committype.QrCommitType;
import ru.raltenor.ux.ib.pay.confirmation.committype.ScretchCommitType;
import ru.raltenor.ux.ib.pay.confirmation.committype.SmsCommitType;
import ru.raltenor.ux.ib.pay.confirmation.committype.SmsOrOtpCommitType;
import ru.raltenor.ux.ib.pay.confirmation.committype.SmsOrScretchCommitType;
import ru.raltenor.ux.ib.pay.confirmation.committype.SmsPwdOrDcHttpCommitType;
import ru.raltenor.ux.ib.pay.confirmation.committype.SmsPwdOrOtpCommitType;
import ru.raltenor.ux.ib.pay.confirmation.committype.SmsPwdOrScretchCommitType;

public class DocPrepareResponse<T> extends ResponseErrorCodeHolder {
	private static final long serialVersionUID = 1L;

	/**
	 * DC_VIA_HTTP and OTHERS_DC_VIA_HTTP share DcViaHttpCommitType, so getCommitClass cannot tell
	 * them apart, though name() still can.
	 */
	public static enum CommitType {
		SMSPWD_OR_OTP(SmsPwdOrOtpCommitType.class),
		SMSPWD_OR_SCRETCH(SmsPwdOrScretchCommitType.class),
		OTP(OtpCommitType.class),
		SCRETCH(ScretchCommitType.class),
		NONE(NoneCommitType.class),
		PAY_SYSTEM(PaySystemCommitType.class),
		OTHERS_SCRETCH(OthersScretchCommitType.class),
		OTHERS_OTP(OthersOtpCommitType.class),
		SMS(SmsCommitType.class),
		PWD(PwdCommitType.class),
        DC_VIA_HTTP(DcViaHttpCommitType.class),
        OTHERS_DC_VIA_HTTP(DcViaHttpCommitType.class),
        DC_VIA_SMS(DcViaSmsCommitType.class),
        SMSPWD_OR_DC_VIA_HTTP(SmsPwdOrDcHttpCommitType.class),
        SMS_OR_OTP(SmsOrOtpCommitType.class),
        SMS_OR_SCRETCH(SmsOrScretchCommitType.class),
        QR(QrCommitType.class);


		/**
		 * Equals NONE.name().
		 */
		public static String METHOD_NONE = "NONE";

		Class<? extends BaseCommitType> commitClass;

		private CommitType(Class<? extends BaseCommitType> commitClass) {
			this.commitClass = commitClass;
		}

		public Class<? extends BaseCommitType> getCommitClass() {
			return commitClass;
		}

		/**
		 * Returns whatever the new BaseCommitType's showWidgetByAuthMethod returns for authMethod.
		 * A failure to construct that object surfaces as UnsupportedOperationException from
		 * createCommitType, not as HandlerException.
		 */
		public Integer showWidgetByAuthMethod(ConfirmationFragment parentFragment, AQuery aq,
                                              String authMethod) throws HandlerException {
			BaseCommitType commitAction = createCommitType(parentFragment, aq);

			return commitAction.showWidgetByAuthMethod(authMethod);
		}

		/**
		 * Each mapped class needs a public constructor taking exactly (ConfirmationFragment,
		 * AQuery), since getConstructor finds no other. Any reflection failure, including an
		 * exception thrown inside that constructor, is logged and rethrown as
		 * UnsupportedOperationException naming the constant, e.g. "no such action doc_type=QR".
		 */
		private BaseCommitType createCommitType(ConfirmationFragment parentFragment, AQuery aq) throws HandlerException {
			try {
				Constructor<? extends BaseCommitType> commitTypeContructor = commitClass
                        .getConstructor(new Class[]{
                                ConfirmationFragment.class, AQuery.class});
				BaseCommitType commitAction = commitTypeContructor
                        .newInstance(new Object[]{
                                parentFragment, aq});
				return commitAction;
			} catch (Exception e) {
				Logger.e(e);
				throw new UnsupportedOperationException("no such action doc_type=" + CommitType.this.name());
			}
		}
	}

	/**
	 * The prepared document. GetDocPrepareHandler parses it with T erased, so it arrives as a map
	 * that callers write back to JSON and read as their own class.
	 */
	public T doc;

	/**
	 * There is one init block per confirmation method; this class fills none of them, so which
	 * ones are present depends entirely on the parsed response.
	 */
	public DocPayInfo payInfo;
	public OtpInit otpInit;
	public SmsInit smsInit;
	public ScratchInit scretchInit;
	public PaySystemAuthInit paySystemAuthInit;
	public NoneAuthInit noneAuthInit;
    public DcViaSmsInit dcViaSmsInit;
    public DcViaHttpInit dcViaHttpInit;
    public QrInit qrInit;

	/**
	 * Raw string; nothing here checks it against the CommitType names or METHOD_NONE.
	 */
	public String authMethod;

	/**
	 * The class sets no defaults, so each Percents value and mdepRetainedRateDiff stays null until
	 * assigned.
	 */
	public Percents idepPercents;

	public Percents mdepUSDPercents;

	public Percents mdepEURPercents;

	public Percents mdepRURPercents;

	public Double mdepRetainedRateDiff;
}
