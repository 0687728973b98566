package ru.raltenor.ux.ib.card_blocking;

import ru.raltenor.io.resp.pay.doc.IbCardBlock;
import ru.raltenor.maps.services.responses.geopoints.GeoPoint;

/**
 * Block because of operations the client did not make: the unauthorized operation (date, amount,
 * whether the last operation was the client's) and the reissue wish go into the document.
 */
public abstract class CardBlockingIllegalAccessFragment extends CardBlockingDocFragment {

    public ReissueValues reissueValues;
    public UnauthorizedValues unauthorizedValues;

    public void setReissueValues(ReissueValues reissueValues) {
        this.reissueValues = reissueValues;
    }

    public void setUnauthorizedValues(UnauthorizedValues unauthorizedValues) {
        this.unauthorizedValues = unauthorizedValues;
    }

    @Override
    public void fillDoc(IbCardBlock doc) {
        if (reissueValues != null) {
            doc.needNewCard = reissueValues.needNewCard;
            doc.changeExpDate = reissueValues.changeExpDate;
            GeoPoint geoPoint = reissueValues.geoPoint;
            if (geoPoint != null) {
                doc.newCardOfficeId = geoPoint.office_id;
            }
        }
        if (unauthorizedValues != null) {
            doc.lastOperIsAuth = unauthorizedValues.lastOperIsAuth;
            doc.dateUnauthorized = unauthorizedValues.dateUnauthorized;
            doc.amountUnauthorized = unauthorizedValues.amountUnauthorized;
        }
    }
}
