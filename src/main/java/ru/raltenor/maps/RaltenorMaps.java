package ru.raltenor.maps;

import android.content.Context;

import androidx.annotation.ColorRes;
import androidx.fragment.app.FragmentActivity;

import ru.raltenor.maps.providers.DbGeoPoints;
import ru.raltenor.maps.services.URLS;
import ru.raltenor.maps.utils.MapsConstants;
import ru.raltenor.maps.ux.geopoints.GeoPointDashboardActivity;
import ru.raltenor.utils.Logger;
import ru.raltenor.utils.preferences.PrefsOptions;

/**
 * Main class of the library
 */
public final class RaltenorMaps {
    /**
     * Initializes the library.
     * @param contentAuthority type of string containing unique id of application (include package name).
     */
    public static void init(String contentAuthority) {
        // showMaps does not call this, so the host app must call it itself.
        DbGeoPoints.setContentAuthority(contentAuthority);
    }

    /**
     * Himself initializes the library.
     * @param context type of {@link Context}
     * @param options type of {@link Options}
     */
    public static void initialize(Context context, Options options) {
        // Copies instance options into static fields, so the last call to initialize wins for
        // everything that reads the Options statics or URLS.URL_BASE.
        Logger.init(options.logToConsole ? Logger.ShowLogType.CONSOLE : Logger.ShowLogType.NONE);
        URLS.URL_BASE = options.baseUrl;
        Options.applicationUid = options.uid;
        Options.cashOutDisabled = options.cashOutDisabledOpt;
        Options.officesDisabled = options.officesDisabledOpt;
        Options.terminalsDisabled = options.terminalsDisabledOpt;
        Options.cashInDisabled = options.cashInDisabledOpt;
        Options.behaviourMode = options.mode;
        Options.menuIconColor = options.iconColor;

        // Stored as enabled flags, the negation of the disabled options: officesDisabledOpt true
        // gives offices false.
        PrefsOptions.GeoPointOptions geoPointOptions = new PrefsOptions.GeoPointOptions();

        geoPointOptions.offices = !options.officesDisabledOpt;
        geoPointOptions.atms = !options.terminalsDisabledOpt;
        geoPointOptions.atmCashIn = !options.cashInDisabledOpt;
        geoPointOptions.atmCashOut = !options.cashOutDisabledOpt;
        // Persisted alongside the static flags above, so stored preferences and the Options
        // statics hold the same choice.
        PrefsOptions.writeGeoPointOptionsAsync(context, geoPointOptions);
    }

    /**
     * Himself initializes the library , and shows geo points of the bank
     * @param activity destination activity
     * @param options type of {@link Options}
     */
    public static void showMaps(FragmentActivity activity, Options options) {
        // Statics are set before the activity starts, so anything it reads from Options already
        // has these values.
        initialize(activity, options);
        GeoPointDashboardActivity.start(activity);
    }

    /**
     * Flags of activating types geo points.
     */
    @SuppressWarnings("unused")
    public static class EnababilityOptions {
        /**
         * All four flags default to false in Builder, meaning nothing is disabled unless a setter
         * says so.
         */
        public static class Builder {
            public boolean cashInDisabled = false;
            public boolean cashOutDisabled = false;
            public boolean officesDisabled = false;
            public boolean terminalsDisabled = false;

            /**
             * Argument order is offices, cashIn, cashOut, terminals, matching the constructor
             * rather than the field order above.
             */
            public EnababilityOptions build() {
                return new EnababilityOptions(officesDisabled, cashInDisabled, cashOutDisabled, terminalsDisabled);
            }

            public Builder setCashInDisabled(boolean cashInDisabled) {
                this.cashInDisabled = cashInDisabled;
                return this;
            }

            public Builder setCashOutDisabled(boolean cashOutDisabled) {
                this.cashOutDisabled = cashOutDisabled;
                return this;
            }

            public Builder setOfficesDisabled(boolean officesDisabled) {
                this.officesDisabled = officesDisabled;
                return this;
            }

            public Builder setTerminalsDisabled(boolean terminalsDisabled) {
                this.terminalsDisabled = terminalsDisabled;
                return this;
            }
        }

        public final boolean officesDisabled;
        public final boolean cashInDisabled;
        public final boolean cashOutDisabled;
        public final boolean terminalsDisabled;

        /**
         * These static accessors dereference their argument, so passing null throws
         * NullPointerException.
         */
        public static boolean isOfficesDisabled(EnababilityOptions enababilityOptions) {
            return enababilityOptions.officesDisabled;
        }

        public static boolean isCashInDisabled(EnababilityOptions enababilityOptions) {
            return enababilityOptions.cashInDisabled;
        }

        public static boolean isCashOutDisabled(EnababilityOptions enababilityOptions) {
            return enababilityOptions.cashOutDisabled;
        }

        public static boolean isTerminalsDisabled(EnababilityOptions enababilityOptions) {
            return enababilityOptions.terminalsDisabled;
        }

        /**
         * Can use {@code Builder}
         */
        public EnababilityOptions(boolean officesDisabled, boolean cashInDisabled, boolean cashOutDisabled, boolean terminalsDisabled) {
            // The four booleans are easy to swap without a compile error; Builder names each one.
            this.officesDisabled = officesDisabled;
            this.cashInDisabled = cashInDisabled;
            this.cashOutDisabled = cashOutDisabled;
            this.terminalsDisabled = terminalsDisabled;
        }
    }

    /**
     * Options of initializing library
     */
    @SuppressWarnings("unused")
    public static class Options {
        /**
         * Instance of {@code Options}
         *
         * @param logToConsole         flag of logging to console
         * @param baseUrl              destination url
         * @param uid                  unique application id
         * @param enababilityOptions   including flags of activating types geo points {@link EnababilityOptions}
         */
        public Options(boolean logToConsole, String baseUrl, String uid, EnababilityOptions enababilityOptions) {
            // Defaults are VIEW_MODE and the library's default icon color. enababilityOptions must
            // not be null.
            this.logToConsole = logToConsole;
            this.uid = uid;
            this.baseUrl = baseUrl;
            this.mode = MapsConstants.Mode.VIEW_MODE;
            this.iconColor = R.color.icon_default_color;

            // The flags are read once here; EnababilityOptions fields are final, so they cannot
            // change afterwards.
            officesDisabledOpt = EnababilityOptions.isOfficesDisabled(enababilityOptions);
            cashInDisabledOpt = EnababilityOptions.isCashInDisabled(enababilityOptions);
            cashOutDisabledOpt = EnababilityOptions.isCashOutDisabled(enababilityOptions);
            terminalsDisabledOpt = EnababilityOptions.isTerminalsDisabled(enababilityOptions);
        }

        /**
         * Instance of {@code Options}
         *
         * @param logToConsole         flag of logging to console
         * @param baseUrl              destination url
         * @param prefixBefore         ignored
         * @param uid                  unique application id
         * @param enababilityOptions   including flags of activating types geo points {@link EnababilityOptions}
         */
        public Options(boolean logToConsole, String baseUrl, String prefixBefore, String uid, EnababilityOptions enababilityOptions) {
            // prefixBefore is accepted but never stored; otherwise identical to the four-argument
            // constructor.
            this.logToConsole = logToConsole;
            this.uid = uid;
            this.baseUrl = baseUrl;
            this.mode = MapsConstants.Mode.VIEW_MODE;
            this.iconColor = R.color.icon_default_color;

            officesDisabledOpt = EnababilityOptions.isOfficesDisabled(enababilityOptions);
            cashInDisabledOpt = EnababilityOptions.isCashInDisabled(enababilityOptions);
            cashOutDisabledOpt = EnababilityOptions.isCashOutDisabled(enababilityOptions);
            terminalsDisabledOpt = EnababilityOptions.isTerminalsDisabled(enababilityOptions);
        }

        /**
         * Instance of {@code Options}
         *
         * @param logToConsole         flag of logging to console
         * @param baseUrl              destination url
         * @param uid                  unique application id
         * @param enababilityOptions   including flags of activating types geo points {@link EnababilityOptions}
         * @param iconColor            icon color in toolbar
         */
        public Options(boolean logToConsole, String baseUrl, String uid, EnababilityOptions enababilityOptions, @ColorRes int iconColor) {
            // Same as the four-argument form, but with a caller-supplied color resource.
            this.logToConsole = logToConsole;
            this.uid = uid;
            this.baseUrl = baseUrl;
            this.mode = MapsConstants.Mode.VIEW_MODE;
            this.iconColor = iconColor;

            officesDisabledOpt = EnababilityOptions.isOfficesDisabled(enababilityOptions);
            cashInDisabledOpt = EnababilityOptions.isCashInDisabled(enababilityOptions);
            cashOutDisabledOpt = EnababilityOptions.isCashOutDisabled(enababilityOptions);
            terminalsDisabledOpt = EnababilityOptions.isTerminalsDisabled(enababilityOptions);
        }

        /**
         * Instance of {@code Options}
         *
         * @param logToConsole         flag of logging to console
         * @param baseUrl              destination url
         * @param prefixBefore         ignored
         * @param uid                  unique application id
         * @param enababilityOptions   including flags of activating types geo points {@link EnababilityOptions}
         * @param iconColor            icon color in toolbar
         */
        public Options(boolean logToConsole, String baseUrl, String prefixBefore, String uid, EnababilityOptions enababilityOptions, @ColorRes int iconColor) {
            // prefixBefore is ignored; same as the constructor that takes iconColor.
            this.logToConsole = logToConsole;
            this.uid = uid;
            this.baseUrl = baseUrl;
            this.mode = MapsConstants.Mode.VIEW_MODE;
            this.iconColor = iconColor;

            officesDisabledOpt = EnababilityOptions.isOfficesDisabled(enababilityOptions);
            cashInDisabledOpt = EnababilityOptions.isCashInDisabled(enababilityOptions);
            cashOutDisabledOpt = EnababilityOptions.isCashOutDisabled(enababilityOptions);
            terminalsDisabledOpt = EnababilityOptions.isTerminalsDisabled(enababilityOptions);
        }

        /**
         * Instance of {@code Options}
         *
         * @param logToConsole         flag of logging to console
         * @param baseUrl              destination url
         * @param uid                  unique application id
         * @param enababilityOptions   including flags of activating types geo points {@link EnababilityOptions}
         */
        public Options(boolean logToConsole, String baseUrl, String uid, EnababilityOptions enababilityOptions, MapsConstants.Mode mode) {
            // The caller chooses the mode; the icon color stays the default.
            this.logToConsole = logToConsole;
            this.baseUrl = baseUrl;
            this.uid = uid;
            this.mode = mode;
            this.iconColor = R.color.icon_default_color;

            officesDisabledOpt = EnababilityOptions.isOfficesDisabled(enababilityOptions);
            cashInDisabledOpt = EnababilityOptions.isCashInDisabled(enababilityOptions);
            cashOutDisabledOpt = EnababilityOptions.isCashOutDisabled(enababilityOptions);
            terminalsDisabledOpt = EnababilityOptions.isTerminalsDisabled(enababilityOptions);
        }

        /**
         * Instance of {@code Options}
         *
         * @param logToConsole         flag of logging to console
         * @param baseUrl              destination url
         * @param prefixBefore         ignored
         * @param uid                  unique application id
         * @param enababilityOptions   including flags of activating types geo points {@link EnababilityOptions}
         */
        public Options(boolean logToConsole, String baseUrl, String prefixBefore, String uid, EnababilityOptions enababilityOptions, MapsConstants.Mode mode) {
            // prefixBefore is ignored; same as the constructor that takes mode.
            this.logToConsole = logToConsole;
            this.baseUrl = baseUrl;
            this.uid = uid;
            this.mode = mode;
            this.iconColor = R.color.icon_default_color;

            officesDisabledOpt = EnababilityOptions.isOfficesDisabled(enababilityOptions);
            cashInDisabledOpt = EnababilityOptions.isCashInDisabled(enababilityOptions);
            cashOutDisabledOpt = EnababilityOptions.isCashOutDisabled(enababilityOptions);
            terminalsDisabledOpt = EnababilityOptions.isTerminalsDisabled(enababilityOptions);
        }

        /**
         * Instance of {@code Options}
         *
         * @param logToConsole         flag of logging to console
         * @param baseUrl              destination url
         * @param uid                  unique application id
         * @param enababilityOptions   including flags of activating types geo points {@link EnababilityOptions}
         * @param mode                 current mode
         * @param iconColor            icon color in toolbar
         */
        public Options(boolean logToConsole, String baseUrl, String uid, EnababilityOptions enababilityOptions, MapsConstants.Mode mode, @ColorRes int iconColor) {
            // Full form: both mode and icon color come from the caller.
            this.logToConsole = logToConsole;
            this.baseUrl = baseUrl;
            this.uid = uid;
            this.mode = mode;
            this.iconColor = iconColor;

            officesDisabledOpt = EnababilityOptions.isOfficesDisabled(enababilityOptions);
            cashInDisabledOpt = EnababilityOptions.isCashInDisabled(enababilityOptions);
            cashOutDisabledOpt = EnababilityOptions.isCashOutDisabled(enababilityOptions);
            terminalsDisabledOpt = EnababilityOptions.isTerminalsDisabled(enababilityOptions);
        }

        /**
         * Instance of {@code Options}
         *
         * @param logToConsole         flag of logging to console
         * @param baseUrl              destination url
         * @param prefixBefore         ignored
         * @param uid                  unique application id
         * @param enababilityOptions   including flags of activating types geo points {@link EnababilityOptions}
         * @param mode                 current mode
         * @param iconColor            icon color in toolbar
         */
        public Options(boolean logToConsole, String baseUrl, String prefixBefore, String uid, EnababilityOptions enababilityOptions, MapsConstants.Mode mode, @ColorRes int iconColor) {
            // prefixBefore is ignored; same as the full form above.
            this.logToConsole = logToConsole;
            this.baseUrl = baseUrl;
            this.uid = uid;
            this.mode = mode;
            this.iconColor = iconColor;

            officesDisabledOpt = EnababilityOptions.isOfficesDisabled(enababilityOptions);
            cashInDisabledOpt = EnababilityOptions.isCashInDisabled(enababilityOptions);
            cashOutDisabledOpt = EnababilityOptions.isCashOutDisabled(enababilityOptions);
            terminalsDisabledOpt = EnababilityOptions.isTerminalsDisabled(enababilityOptions);
        }

        /**
         * Set from uid by initialize. The static fields hold the last initialized values, while
         * the final fields belong to each instance.
         */
        public static String applicationUid;

        public final String uid;
        public final String baseUrl;
        public final boolean logToConsole;

        /**
         * No constructor writes this; the prefixBefore argument never reaches it.
         */
        public static String prefixBefore = "";

        public final MapsConstants.Mode mode;
        @ColorRes
        public final int iconColor;

        /**
         * Each static flag mirrors the matching *Opt field of the last Options passed to
         * initialize.
         */
        public static boolean officesDisabled;
        public final boolean officesDisabledOpt;
        public static boolean cashInDisabled;
        public final boolean cashInDisabledOpt;
        public static boolean cashOutDisabled;
        public final boolean cashOutDisabledOpt;
        public static boolean terminalsDisabled;
        public final boolean terminalsDisabledOpt;

        /**
         * These defaults apply until initialize runs.
         */
        @ColorRes
        public static int menuIconColor = R.color.icon_default_color;
        public static MapsConstants.Mode behaviourMode = MapsConstants.Mode.VIEW_MODE;
    }
}
