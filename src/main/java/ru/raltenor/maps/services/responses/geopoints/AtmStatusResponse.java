package ru.raltenor.maps.services.responses.geopoints;

import ru.raltenor.base.services.ErrorHolderResponse;

/**
 * Reply of atm_status: the live states of the requested ATMs.
 */
public class AtmStatusResponse extends ErrorHolderResponse {
    public static final long serialVersionUID = 1L;

    public AtmStatusItem[] states;
}
