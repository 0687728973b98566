package ru.raltenor.maps.services.responses.geopoints;

import ru.raltenor.base.services.ErrorHolderResponse;

/**
 * Reply of office_status: the live states of the requested offices; states may be null.
 */
public class OfficeStatusResponse extends ErrorHolderResponse {
    public static final long serialVersionUID = 1L;

    public OfficeStatusItem[] states;
}
