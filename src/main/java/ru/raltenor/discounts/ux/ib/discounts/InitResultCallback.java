/*
 * Receives the outcome of database initialisation started by DbCheckTask and, while the task's
 * fragment is still added, either shows an error dialog or the main fragments.
 */
package ru.raltenor.discounts.ux.ib.discounts;

import ru.raltenor.service.local.InitDiscountsResultCallback;
import ru.raltenor.discounts.utils.AlertDialogUtils;

public class InitResultCallback implements InitDiscountsResultCallback {
        private final DbCheckTask dbCheckTask;

        public InitResultCallback(DbCheckTask dbCheckTask) {
            this.dbCheckTask = dbCheckTask;
        }

        @Override
        public void onError(String errorMessage) {
            // The fragment may have been removed while initialisation ran; touching its UI then
            // would fail, so the result is dropped.
            if (!dbCheckTask.fragment.isAdded()) {
                return;
            }
            AlertDialogUtils.showError(DbCheckTask.getActivity(dbCheckTask), errorMessage);
        }

        @Override
        public void onSuccess() {
            if (!dbCheckTask.fragment.isAdded()) {
                return;
            }
            DiscountsTabletFragment.showMainFragmentsOf(dbCheckTask.fragment);
        }
    }
