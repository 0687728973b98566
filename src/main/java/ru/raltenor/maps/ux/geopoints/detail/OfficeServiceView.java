package ru.raltenor.maps.ux.geopoints.detail;

import ru.raltenor.base.mvp.RequestCallbacks;
import ru.raltenor.base.mvp.SerializeState;
import ru.raltenor.maps.ui.uiresponse.ServiceUIResponse;

/**
 * Интерфейс из MVP, определяющий контракт для вьюхи загрузки доступных услуг в отделении
 */
public interface OfficeServiceView extends RequestCallbacks, SerializeState {
    /**
     * Called after progress is stopped, with the loaded services response.
     */
    void onOfficeServiceLoadFinished(ServiceUIResponse response);
}
