package ru.raltenor.discounts.ui.widget;

import ru.raltenor.discounts.ux.base.RefreshAnimation;

/**
 * Activity that can host the discounts fragments: action bar state, location permission and the
 * refresh animation.
 */
public interface CompatibilityBridgeWithRefresh extends CompatibilityBridgeShort, RefreshAnimation {
}
