/*
 * A selectable state entry made of a code and a display name, with getName showing the name to the
 * selector framework. Instances are built with the nested builder or the no-arg constructor plus
 * direct field writes.
 */
package ru.raltenor.io.resp.pay.westernunion;

import ru.raltenor.ui.selectors.base.SelectableModel;

public class State implements SelectableModel {
    public String stateCode;
    public String stateName;

    /**
     * Returns stateName, not stateCode, so selectors show the name and code must be fetched
     * through getStateCode.
     */
    @Override
    public String getName() {
        return stateName;
    }

    public State() {
    }

    public String getStateCode() {
        return stateCode;
    }

    public String getStateName() {
        return stateName;
    }

    public static final class StateBuilder {
        public String stateCode;
        public String stateName;

        /**
         * Factory named like the outer class. Each call returns a fresh, empty builder.
         */
        public static StateBuilder State() {
            return new StateBuilder();
        }

        public StateBuilder setStateCode(String stateCode) {
            this.stateCode = stateCode;
            return this;
        }

        public StateBuilder setStateName(String stateName) {
            this.stateName = stateName;
            return this;
        }

        /**
         * Copies both values into a new State; any value not set stays null. Each call creates a
         * separate State, so one builder can produce several.
         */
        public State build() {
            State state = new State();
            state.stateName = this.stateName;
            state.stateCode = this.stateCode;
            return state;
        }
    }
}
