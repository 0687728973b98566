/*
 * Debounces text changes: each distinct new text cancels the pending action and schedules a fresh
 * one from the subclass after a delay, so only the last text typed within the delay is applied.
 * The Handler is created on the constructing thread and needs that thread's Looper, which means
 * constructing on the UI thread.
 */
package ru.raltenor.discounts.ux.ib.discounts;

import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;

public abstract class TextWatcherDiscountFilter implements TextWatcher {
        public static final int DEFAULT_REQUEST_DALEY_MS = 1000;
        public Runnable pendingRunnable;
        /**
         * Starts empty, so clearing the field to "" before any other change triggers nothing.
         */
        public String lastText = "";
        public Handler handler = new Handler();
        public int requestDelayMs = DEFAULT_REQUEST_DALEY_MS;

        public TextWatcherDiscountFilter() {

        }

        public TextWatcherDiscountFilter(int requestDelayMs) {
            this.requestDelayMs = requestDelayMs;
        }

        public abstract Runnable createLastApplyRunnable(String s);

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String text = s.toString();
            // Repeated callbacks with unchanged text, for example after restoring the same string,
            // do not reschedule the action.
            if (lastText.equals(text)) {
                return;
            }
            lastText = text;
            // Cancelling the old runnable restarts the wait: typing "ab" and then "abc" within
            // 1000 ms runs only the action for "abc", 1000 ms after the last change.
            if (pendingRunnable != null) {
                handler.removeCallbacks(pendingRunnable);
            }
            pendingRunnable = createLastApplyRunnable(text);
            handler.postDelayed(pendingRunnable, requestDelayMs);
        }

    }
