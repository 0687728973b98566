package ru.raltenor.discounts.ux.ib.discounts;

import ru.raltenor.discounts.ux.base.BaseLocationFragmentActivity;

/**
 * Base of the discounts screens reached from the app menu; the screens open the next ones of
 * the same kind. They listen to the location service for the map.
 */
public abstract class DiscountBaseMenuActivity extends BaseLocationFragmentActivity {
}
