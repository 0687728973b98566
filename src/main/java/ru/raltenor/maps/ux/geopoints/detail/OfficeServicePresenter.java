/*
 * Loads the services of one office through OfficeDetailStatusDataService and passes the response
 * to OfficeServiceView. Progress is shown when the load starts and hidden when the callback
 * finishes, and the response is then forwarded as is, with no check for emptiness.
 */
package ru.raltenor.maps.ux.geopoints.detail;

import ru.raltenor.base.mvp.Presenter;
import ru.raltenor.maps.base.OnFinishDataCallbacks;
import ru.raltenor.maps.ui.uiresponse.ServiceUIResponse;
import ru.raltenor.utils.Logger;

public class OfficeServicePresenter extends Presenter<OfficeServiceView, OfficeDetailStatusDataService> {
    public static final String TAG = OfficeServicePresenter.class.getSimpleName();

    public OfficeServicePresenter(OfficeDetailStatusDataService dataService, OfficeServiceView officeServiceView) {
        super(dataService, officeServiceView);
    }

    public void loadOfficeServices(Long officeId) {
        Logger.d(TAG, "loadOfficeServices");
        // Progress goes on before the request so that the callback's onStopProgress closes it.
        getMVPView().onStartProgress();
        dataService.loadOfficeServices(new OfficeServicesCallback(), officeId);
    }

    private class OfficeServicesCallback extends OnFinishDataCallbacks<ServiceUIResponse> {
        public OfficeServicesCallback() {
            super(getMVPView());
        }

        @Override
        public void onFinish(ServiceUIResponse serviceUIResponse) {
            Logger.d(TAG, "onLoadProcessUIResponse");
            // Progress stops before the view gets the result.
            getMVPView().onStopProgress();
            getMVPView().onOfficeServiceLoadFinished(serviceUIResponse);
        }
    }
}
