/*
 * Adds nothing to SessionBaseFragmentActivity; all behavior is inherited.
 */
package ru.raltenor.ux.geopoints;

import ru.raltenor.ux.base.SessionBaseFragmentActivity;

public class GeoPointsOptionsMenuActivity extends SessionBaseFragmentActivity {

}
