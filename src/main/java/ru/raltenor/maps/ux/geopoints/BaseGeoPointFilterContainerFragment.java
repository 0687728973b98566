/*
 * Base fragment with four category toggles (cash-out ATMs, offices, cash-in ATMs, terminals) and a
 * content fragment that receives the chosen options. The shared options start with each category
 * switched off whose RaltenorMaps option disables it, and are reloaded from preferences on resume.
 * Every accepted toggle change writes the options back asynchronously, hands them to the content
 * fragment and re-syncs the toggles on the UI thread. A change that would leave no visible toggle
 * checked is undone by checking that button again.
 */
package ru.raltenor.maps.ux.geopoints;

import android.os.Bundle;
import android.view.View;
import android.widget.ToggleButton;

import ru.raltenor.maps.RaltenorMaps;
import ru.raltenor.maps.R;
import ru.raltenor.maps.base.fragment.LegalBaseFragment;
import ru.raltenor.utils.preferences.PrefsOptions;

public class BaseGeoPointFilterContainerFragment<Fragment extends FilterContentFragment> extends LegalBaseFragment {

    public Fragment contentFragment;
    public ToggleButton officeFilterButton;
    public ToggleButton atmCashOutButton;
    public ToggleButton atmCashInButton;
    public ToggleButton atmTermButton;

    /**
     * Replaced in setGeoPointOptions, which the asynchronous preference read in onResume reaches;
     * it is read again inside the UI-thread runnable of updateToggleStates.
     */
    public volatile PrefsOptions.GeoPointOptions geoPointOptions;

    {
        {

            // Starts from defaults, then clears each category whose option is disabled, matching
            // the buttons hidden in onViewCreated.
            geoPointOptions = new PrefsOptions.GeoPointOptions();

            if (RaltenorMaps.Options.cashOutDisabled) {
                geoPointOptions.atmCashOut = false;
            }

            if (RaltenorMaps.Options.officesDisabled) {
                geoPointOptions.offices = false;
            }

            if (RaltenorMaps.Options.terminalsDisabled) {
                geoPointOptions.atms = false;
            }

            if (RaltenorMaps.Options.cashInDisabled) {
                geoPointOptions.atmCashIn = false;
            }
        }
    }

    /**
     * Counts only toggles that are both visible and checked, so a hidden checked toggle never
     * counts. Until onViewCreated binds all four buttons it returns false. Example: with offices
     * hidden and only cash-out checked, the count is 1 and the result is true.
     */
    public final boolean hasCheckedFilters() {
        int checkedCount = 0;

        if (atmCashOutButton != null && officeFilterButton != null && atmCashInButton != null && atmTermButton != null) {
            {
                if (atmCashOutButton.getVisibility() == View.VISIBLE) {
                    if (atmCashOutButton.isChecked()) {
                        checkedCount += 1;
                    }
                }

                if (officeFilterButton.getVisibility() == View.VISIBLE) {
                    if (officeFilterButton.isChecked()) {
                        checkedCount += 1;
                    }
                }

                if (atmCashInButton.getVisibility() == View.VISIBLE) {
                    if (atmCashInButton.isChecked()) {
                        checkedCount += 1;
                    }
                }

                if (atmTermButton.getVisibility() == View.VISIBLE) {
                    if (atmTermButton.isChecked()) {
                        checkedCount += 1;
                    }
                }
            }
        }

        return checkedCount > 0;
    }

    public Fragment getContentFragment() {
        return contentFragment;
    }

    public PrefsOptions.GeoPointOptions getGeoPointOptions() {
        return geoPointOptions;
    }

    /**
     * True when the fragment in the activity's fl_mainContent container is any filter container,
     * not only this instance; false when detached.
     */
    public boolean isActiveFragment() {
        if (isAdded()) {
            androidx.fragment.app.Fragment activeFragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.fl_mainContent);

            if (activeFragment != null && activeFragment instanceof BaseGeoPointFilterContainerFragment) {
                return true;
            }
        }

        return false;
    }

    /**
     * Copies option values into the visible toggles. When a value differs, setChecked fires the
     * listeners set in onViewCreated, which save the options again.
     */
    public final void updateToggleStates() {

        if (getActivity() == null) return;

        getActivity().runOnUiThread(() -> {

            if (!isAdded()) return;

            PrefsOptions.GeoPointOptions geoPointOptions = getGeoPointOptions();

            // No toggle is synced until both the options and a content fragment are present.
            if (geoPointOptions == null || contentFragment == null) return;

            if (atmCashOutButton.getVisibility() == View.VISIBLE)
                atmCashOutButton.setChecked(geoPointOptions.atmCashOut);

            if (officeFilterButton.getVisibility() == View.VISIBLE)
                officeFilterButton.setChecked(geoPointOptions.offices);

            if (atmCashInButton.getVisibility() == View.VISIBLE)
                atmCashInButton.setChecked(geoPointOptions.atmCashIn);

            if (atmTermButton.getVisibility() == View.VISIBLE)
                atmTermButton.setChecked(geoPointOptions.atms);

        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        atmCashOutButton = (ToggleButton) view.findViewById(R.id.tb_atmCashOut);
        if (RaltenorMaps.Options.cashOutDisabled) {
            atmCashOutButton.setVisibility(View.GONE);
        }

        officeFilterButton = (ToggleButton) view.findViewById(R.id.tb_officeFilter);
        if (RaltenorMaps.Options.officesDisabled) {
            officeFilterButton.setVisibility(View.GONE);
        }

        atmCashInButton = (ToggleButton) view.findViewById(R.id.tb_atmCashIn);
        if (RaltenorMaps.Options.cashInDisabled) {
            atmCashInButton.setVisibility(View.GONE);
        }

        atmTermButton = (ToggleButton) view.findViewById(R.id.tb_atmTerm);
        if (RaltenorMaps.Options.terminalsDisabled) {
            atmTermButton.setVisibility(View.GONE);
        }

        // Visibility constants are summed here: GONE is 8 and VISIBLE is 0, so three hidden
        // toggles and one visible toggle give 24, which equals GONE * 3.
        View toggleLayout = view.findViewById(R.id.ll_geoPointFilter);
        // Hide the filter row when three of the four toggles are gone
        if (atmCashInButton.getVisibility() + officeFilterButton.getVisibility() + atmTermButton.getVisibility() + atmCashOutButton.getVisibility() == View.GONE * 3) {
            toggleLayout.setVisibility(View.GONE);
        } else {
            toggleLayout.setVisibility(View.VISIBLE);
        }

        // When a listener runs, the button already has its new state. Unchecking the last visible
        // checked toggle makes hasCheckedFilters false, so the button is checked again. That
        // re-enters the listener with isChecked true, which passes the check and stores true.
        atmTermButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (hasCheckedFilters()) {
                PrefsOptions.GeoPointOptions geoPointOptions = getGeoPointOptions();

                if (geoPointOptions == null) return;

                geoPointOptions.atms = isChecked;
                updateGeoPointOptions();
            } else {
                buttonView.setChecked(true);
            }
        });

        officeFilterButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (hasCheckedFilters()) {
                PrefsOptions.GeoPointOptions geoPointOptions = getGeoPointOptions();

                if (geoPointOptions == null) return;

                geoPointOptions.offices = isChecked;
                updateGeoPointOptions();
            } else {
                buttonView.setChecked(true);
            }
        });

        atmCashInButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (hasCheckedFilters()) {
                PrefsOptions.GeoPointOptions geoPointOptions = getGeoPointOptions();

                if (geoPointOptions == null) return;

                geoPointOptions.atmCashIn = isChecked;
                updateGeoPointOptions();
            } else {
                buttonView.setChecked(true);
            }
        });

        atmCashOutButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (hasCheckedFilters()) {
                PrefsOptions.GeoPointOptions geoPointOptions = getGeoPointOptions();

                if (geoPointOptions == null) return;

                geoPointOptions.atmCashOut = isChecked;
                updateGeoPointOptions();
            } else {
                buttonView.setChecked(true);
            }
        });
    }

    /**
     * Passes the shared options object itself, while setGeoPointOptions passes a newly constructed
     * object built from it.
     */
    public void setContentFragment(Fragment contentFragment) {
        this.contentFragment = contentFragment;

        if (contentFragment != null && geoPointOptions != null) {
            contentFragment.setGeoPointOptions(geoPointOptions);
        }
    }

    /**
     * Stores the options, forwards a new instance built from them to the content fragment if one
     * is set, then syncs the toggles.
     */
    public void setGeoPointOptions(PrefsOptions.GeoPointOptions geoPointOptions) {
        this.geoPointOptions = geoPointOptions;

        if (contentFragment != null) {
            contentFragment.setGeoPointOptions(new PrefsOptions.GeoPointOptions(geoPointOptions));
        }

        updateToggleStates();
    }

    /**
     * Persists the current options and reapplies them, so the content fragment and the toggles see
     * the change.
     */
    public void updateGeoPointOptions() {
        setGeoPointOptions(saveGeoPointOptions());
        updateToggleStates();
    }

    /**
     * Starts the asynchronous write and returns the same options object without waiting for it.
     */
    public final PrefsOptions.GeoPointOptions saveGeoPointOptions() {
        PrefsOptions.GeoPointOptions geoPointOptions = getGeoPointOptions();
        PrefsOptions.writeGeoPointOptionsAsync(getActivity(), geoPointOptions);
        return geoPointOptions;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The current options go in as the third argument; the result replaces them and is applied
        // to the content fragment and the toggles.
        PrefsOptions.readGeoPointOptionsAsync(getActivity(), options -> {
            setGeoPointOptions(options);
            updateToggleStates();
        }, geoPointOptions);
    }
}
