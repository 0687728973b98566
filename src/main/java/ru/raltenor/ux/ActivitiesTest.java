/*
 * Launches a fixed list of activity classes one after another: startAll starts a worker thread
 * that, for each class in list order, posts a startActivity call to the given activity's UI thread
 * and then sleeps for delay milliseconds. The list is a public static field shared by all callers,
 * and the worker only reads it. The worker holds the caller's activity until the whole list has
 * been posted. startAll returns at once without waiting for any launch.
 */
package ru.raltenor.ux;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import ru.raltenor.ui.CommitPaySystemActivity;
import ru.raltenor.ux.base.ProxyActivity;
import ru.raltenor.ux.ib.AccountDetailsActivity;
import ru.raltenor.ux.ib.CardInfoActivity;
import ru.raltenor.ux.ib.ChequeResultActivity;
import ru.raltenor.ux.ib.ChequeSelectDateActivity;
import ru.raltenor.ux.ib.ConversionActionActivity;
import ru.raltenor.ux.ib.ConversionSelectActivity;
import ru.raltenor.ux.ib.MyAccountsActivity;
import ru.raltenor.ux.ib.OperDetailsActivity;
import ru.raltenor.ux.ib.OperListResultActivity;
import ru.raltenor.ux.ib.OperListSelectDateActivity;
import ru.raltenor.ux.ib.ShowRequisitesActivity;
import ru.raltenor.ux.ib.card_blocking.CardBlockingActivity;
import ru.raltenor.ux.ib.card_blocking.CardBlockingBrokenActivity;
import ru.raltenor.ux.ib.card_blocking.CardBlockingIllegalAccessActivity;
import ru.raltenor.ux.ib.card_blocking.CardBlockingStolenActivity;
import ru.raltenor.ux.ib.card_blocking.CardBlockingTemporaryActivity;
import ru.raltenor.ux.ib.card_blocking.CauseWidgetActivity;
import ru.raltenor.ux.ib.card_blocking.ReissueWidgetActivity;
import ru.raltenor.ux.ib.card_blocking.TemporaryCauseWidgetActivity;
import ru.raltenor.ux.ib.card_blocking.UnauthorizedTransactionsWidgetActivity;
import ru.raltenor.ux.ib.debt.DebtActivity;
import ru.raltenor.ux.ib.debt.DebtByAccountActivity;
import ru.raltenor.ux.ib.dep.ConversionDepActivity;
import ru.raltenor.ux.ib.dep.DepAccountsActivity;
import ru.raltenor.ux.ib.dep.DepDetailsActivity;
import ru.raltenor.ux.ib.dep.DepHistoryActivity;
import ru.raltenor.ux.ib.dep.DepHistoryResultsActivity;
import ru.raltenor.ux.ib.dep.DepOfficeDetailsActivity;
import ru.raltenor.ux.ib.dep.DepTransactionsActivity;
import ru.raltenor.ux.ib.dep.DepTransactionsResultActivity;
import ru.raltenor.ux.ib.dep.DepTypesActivity;
import ru.raltenor.ux.ib.dep.DepsActivity;
import ru.raltenor.ux.ib.dep.DepsOfficeListActivity;
import ru.raltenor.ux.ib.dep.IdepRefuelActivity;
import ru.raltenor.ux.ib.dep.IdepReqActivity;
import ru.raltenor.ux.ib.limits.ChangeManyCardsLimitActivity;
import ru.raltenor.ux.ib.limits.ChangeOneCardLimitActivity;
import ru.raltenor.ux.ib.limits.ManyCardsLimitsActivity;
import ru.raltenor.ux.ib.limits.OneCardLimitsActivity;
import ru.raltenor.ux.ib.news.NewsActivity;
import ru.raltenor.ux.ib.news.NewsDetailsActivity;
import ru.raltenor.ux.ib.news.NewsSelectDateActivity;
import ru.raltenor.ux.ib.news.PublicNewsActivity;
import ru.raltenor.ux.ib.pay.AccountChooseActivity;
import ru.raltenor.ux.ib.pay.BicChooseActivity;
import ru.raltenor.ux.ib.pay.PayActivity;
import ru.raltenor.ux.ib.pay.PayHistoryActivity;
import ru.raltenor.ux.ib.pay.PayHistoryResultActivity;
import ru.raltenor.ux.ib.pay.PayInsideMenuActivity;
import ru.raltenor.ux.ib.pay.PayPatternsActivity;
import ru.raltenor.ux.ib.pay.confirmation.ConfirmationActivity;
import ru.raltenor.ux.ib.pay.opers.BasisChooseActivity;
import ru.raltenor.ux.ib.pay.opers.DateChooseWidgetActivity;
import ru.raltenor.ux.ib.pay.opers.EditNumberWidgetActivity;
import ru.raltenor.ux.ib.pay.opers.EditPlatelshikWidgetActivity;
import ru.raltenor.ux.ib.pay.opers.EditPoluchatelWidgetActivity;
import ru.raltenor.ux.ib.pay.opers.EditSumAndTargetWidgetActivity;
import ru.raltenor.ux.ib.pay.opers.InsidePayRubActivity;
import ru.raltenor.ux.ib.pay.opers.InsidePayRubEditPoluchatelActivity;
import ru.raltenor.ux.ib.pay.opers.KbkChooseActivity;
import ru.raltenor.ux.ib.pay.opers.OurAccTransferActivity;
import ru.raltenor.ux.ib.pay.opers.OutsidePayRubActivity;
import ru.raltenor.ux.ib.pay.opers.OutsidePayRubStatusWidgetActivity;
import ru.raltenor.ux.ib.pay.opers.PeriodChooseActivity;
import ru.raltenor.ux.ib.pay.opers.TypePayActivity;
import ru.raltenor.ux.ib.pay.opers.TypePayCatActivity;
import ru.raltenor.ux.ib.pay.opers.TypePayRecActivity;
import ru.raltenor.ux.ib.pay.opers.card2card.CardToCardActivity;
import ru.raltenor.ux.ib.pay.opers.card2card.EnterCardNumberActivity;
import ru.raltenor.ux.ib.pay.opers.card2card.SelectOurCardActivity;
import ru.raltenor.ux.ib.pay.opers.card2card.SelectSourceActivity;
import ru.raltenor.ux.ib.settings.ChangeLoginActivity;
import ru.raltenor.ux.ib.settings.ChangePasswordActivity;
import ru.raltenor.ux.ib.settings.DurationOfSessionActivity;
import ru.raltenor.ux.ib.settings.SettingsActivity;
import ru.raltenor.ux.ib.sms.SmsDetailsActivity;
import ru.raltenor.ux.ib.sms.SmsListActivity;
import ru.raltenor.ux.ib.sms.SmsSelectDateActivity;
import ru.raltenor.ux.travel.TravelDashboardActivity;
import ru.raltenor.ux.travel.TravelMenuActivity;

public class ActivitiesTest {
	
	/**
	 * Built as an anonymous ArrayList subclass whose instance initializer adds the classes, so
	 * list order is launch order. It holds 86 entries with no class repeated, so one run starts 86
	 * screens; with delay 500 that takes about 43 seconds to post them all. startAll iterates it
	 * on another thread, so the list must not be modified while a run is in progress.
	 */
	public static List<Class> activities = new ArrayList<Class>() {
		{
			// This entry and the next three, through MenuActivity, are used without an import, so
			// they live in this package.
			add(DashboardActivity.class);
			add(LoginActivity.class);
			add(HowToGetLoginActivity.class);
			
			add(MenuActivity.class);
			
			// Comes from the base package and is started plainly like the rest, with no extras.
			add(ProxyActivity.class);
			
			add(MyAccountsActivity.class);
			add(AccountDetailsActivity.class);
			add(ChequeSelectDateActivity.class);
			add(ChequeResultActivity.class);
			
			add(OperListSelectDateActivity.class);
			add(OperListResultActivity.class);
			add(OperDetailsActivity.class);
			
			add(CardInfoActivity.class);
			
			add(CardBlockingActivity.class);
			add(CardBlockingStolenActivity.class);
			add(CardBlockingBrokenActivity.class);
			add(CardBlockingTemporaryActivity.class);
			add(CardBlockingIllegalAccessActivity.class);
			add(CauseWidgetActivity.class);
			add(TemporaryCauseWidgetActivity.class);
			add(ReissueWidgetActivity.class);
			add(UnauthorizedTransactionsWidgetActivity.class);
			
			add(DebtActivity.class);
			add(DebtByAccountActivity.class);
			
			add(DepsActivity.class);
			add(DepsOfficeListActivity.class);
			add(DepOfficeDetailsActivity.class);
			add(DepAccountsActivity.class);
			add(DepDetailsActivity.class);
			add(DepTransactionsActivity.class);
			add(DepTransactionsResultActivity.class);
			add(DepHistoryActivity.class);
			add(DepHistoryResultsActivity.class);
			add(IdepRefuelActivity.class);
			add(DepTypesActivity.class);
			add(IdepReqActivity.class);
			
			add(PayActivity.class);
			add(PayInsideMenuActivity.class);
			add(OurAccTransferActivity.class);
			add(TypePayCatActivity.class);
			add(OutsidePayRubActivity.class);
			add(TypePayRecActivity.class);
			add(TypePayActivity.class);
			add(InsidePayRubActivity.class);
			add(ConversionSelectActivity.class);
			add(ConversionDepActivity.class);
			add(ConversionActionActivity.class);
			add(AccountChooseActivity.class);
			add(BicChooseActivity.class);
			add(ConfirmationActivity.class);
			add(PayHistoryActivity.class);
			add(PayHistoryResultActivity.class);
			add(PayPatternsActivity.class);
			add(EditPlatelshikWidgetActivity.class);
			add(EditPoluchatelWidgetActivity.class);
			add(EditSumAndTargetWidgetActivity.class);
			add(EditNumberWidgetActivity.class);
			add(OutsidePayRubStatusWidgetActivity.class);
			add(KbkChooseActivity.class);
			add(BasisChooseActivity.class);
			add(PeriodChooseActivity.class);
			add(DateChooseWidgetActivity.class);
			add(InsidePayRubEditPoluchatelActivity.class);
			
			add(NewsActivity.class);
			add(PublicNewsActivity.class);
			add(NewsDetailsActivity.class);
			add(NewsSelectDateActivity.class);
			
			add(SmsListActivity.class);
			add(SmsSelectDateActivity.class);
			add(SmsDetailsActivity.class);

			add(CardToCardActivity.class);
			// The only entry taken from ru.raltenor.ui; every other entry comes from
			// ru.raltenor.ux or its subpackages.
			add(CommitPaySystemActivity.class);
			add(SelectOurCardActivity.class);
			add(SelectSourceActivity.class);
			add(EnterCardNumberActivity.class);

			add(TravelDashboardActivity.class);
			add(TravelMenuActivity.class);
			
			add(ShowRequisitesActivity.class);
			
			add(SettingsActivity.class);
			add(ChangeLoginActivity.class);
			add(ManyCardsLimitsActivity.class);
			add(OneCardLimitsActivity.class);
			add(ChangeOneCardLimitActivity.class);
			add(ChangeManyCardsLimitActivity.class);
			add(ChangePasswordActivity.class);
			// Last entry; after posting it the worker still sleeps for one more delay before the
			// thread ends.
			add(DurationOfSessionActivity.class);
		}
	};
	
	/**
	 * activity is both the Context for every Intent and the owner of the UI thread that launches
	 * run on; delay is the pause in milliseconds between posts.
	 */
	public static void startAll(final Activity activity, final int delay) {
		// The sleeps run on this worker so they never block the UI thread; no reference to it is
		// returned, so callers cannot join or interrupt it.
		Thread thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Iterates the ArrayList in insertion order, one launch per entry.
				for (final Class activityClass : activities) {
					// startActivity has to run on the UI thread, so it is posted there; the worker
					// does not wait for it, so the delay counts from posting, not from the screen
					// appearing.
					activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							// Explicit Intent naming only the target class; no extras or flags are
							// set.
							final Intent intent = new Intent(activity, activityClass);
							activity.startActivity(intent);
						}
					});
					
					try {
						// A zero or negative delay makes sleep return at once, so all entries are
						// then posted back to back.
						TimeUnit.MILLISECONDS.sleep(delay);
					} catch (InterruptedException e) {
						// Interruption is only logged and the loop goes on; the throw clears the
						// interrupt status, so later sleeps run normally.
						e.printStackTrace();
					}
				}
			}
		});
		// Returns immediately; launches go on after the caller of startAll has moved on.
		thread.start();
	}
}
