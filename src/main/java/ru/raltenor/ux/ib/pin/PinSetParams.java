/*
 * Carries the card and two PIN strings for the PIN screen and extends BaseParams, which turns it
 * into a Bundle and back. The nested Builder gathers the fields, and the constructor copies them
 * from the builder through its static getters.
 */
package ru.raltenor.ux.ib.pin;

import ru.raltenor.io.resp.AccsCardItem;
import ru.raltenor.ux.base.BaseParams;

public class PinSetParams extends BaseParams {

    public AccsCardItem cardItem;
    public String pinFirst;
    public String pinSecond;

    /**
     * Returns true only when the first PIN is set and equals the second one, so two null PINs give
     * false.
     */
    public boolean correctPinFields() {
        return pinFirst != null && pinFirst.equals(pinSecond);
    }

    /**
     * The no-argument constructor leaves every field null.
     */
    public PinSetParams() {

    }

    public PinSetParams(Builder builder) {
        cardItem = Builder.getCardItem(builder);
        pinFirst = Builder.getPinFirst(builder);
        pinSecond = Builder.getPinSecond(builder);
    }


    public static class Builder {
        public AccsCardItem cardItem;
        public String pinFirst;
        public String pinSecond;

        /**
         * The builder is created with a card item; both PINs stay null until their setters are
         * called.
         */
        public Builder(AccsCardItem cardItem) {
            this.cardItem = cardItem;
        }

        public static AccsCardItem getCardItem(Builder builder) {
            return builder.cardItem;
        }

        public static String getPinFirst(Builder builder) {
            return builder.pinFirst;
        }

        public static String getPinSecond(Builder builder) {
            return builder.pinSecond;
        }

        public PinSetParams build() {
            return new PinSetParams(this);
        }

        /**
         * Each setter returns the same builder, so calls can be chained before build().
         */
        public Builder setCardItem(AccsCardItem cardItem) {
            this.cardItem = cardItem;
            return this;
        }

        public Builder setPinFirst(String pinFirst) {
            this.pinFirst = pinFirst;
            return this;
        }

        public Builder setPinSecond(String pinSecond) {
            this.pinSecond = pinSecond;
            return this;
        }
    }
}
