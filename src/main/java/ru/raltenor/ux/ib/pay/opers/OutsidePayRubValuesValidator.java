package ru.raltenor.ux.ib.pay.opers;

import java.io.Serializable;

/**
 * Serializable so implementations can be stored in Bundles.
 */
public interface OutsidePayRubValuesValidator extends Serializable {

    /**
     * Validate values for correct using.
     * @return null if all correct otherwise errorStringResId.
     */
    Integer validate();

}
