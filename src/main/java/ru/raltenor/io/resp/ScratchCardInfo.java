/*
 * Scratch card details: fields annotated with FormWidget.FormField carry a label resource and a
 * nameOrder from 1 to 5 that sets their display order, and getPhotoUri builds the card image
 * address from photo.
 */
package ru.raltenor.io.resp;

import android.text.TextUtils;

import java.io.Serializable;

import ru.raltenor.R;
import ru.raltenor.ui.FormWidget.FormWidget;

public class ScratchCardInfo implements Serializable {

    /**
     * A stateId equal to this marks the card as the current one.
     */
    public static final int ACTIVE_STATE = 1;

    /**
     * номер карты
     */
    @FormWidget.FormField(nameId = R.string.scratch_card_info_number, nameOrder = 1)
    public String card;

    /**
     * признак категории карты
     */
    @FormWidget.FormField(nameId = R.string.scratch_card_info_category, nameOrder = 2)
    public boolean hasClbId;

    /**
     * Лейбл из справочника
     */
    @FormWidget.FormField(nameId = R.string.scratch_card_info_state, nameOrder = 3)
    public String stateLabel;

    /**
     * номер фото для URL
     */
    public String photo;

    /**
     * дата выпуска или окончания действия
     */
    @FormWidget.FormField(nameId = R.string.scratch_card_info_issue_date, nameOrder = 4)
    public String givenDate;

    /**
     * 1-если текущая, остальные просто инфо
     */
    public int stateId;

    /**
     * дата закрытия
     */
    @FormWidget.FormField(nameId = R.string.scratch_card_info_block_date, nameOrder = 5)
    public String blockDate;

    /**
     * Порядок показа
     */
    public int sortIndex;

    public int restPasCounts;

    public int currentPas;
    public int badPasCount;

    /**
     * A null or empty photo gives a fixed default image address; otherwise photo is appended to
     * the big-card image path, e.g. photo "12.png" gives an address ending in "/big/12.png".
     */
    public String getPhotoUri() {

        if(TextUtils.isEmpty(photo)) {
          return "http://www.bank.example/ibWeb/images/card/VisaPlatinumCalc.png";
        }else {
           return "https://www.bank.example/ibMobile/images/card/big/" + photo;
        }

    }
}
