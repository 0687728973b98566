/*
 * Inputs of the region picker: preselected region, result receiver, widget id used as the storage
 * key, and a cancelable flag.
 */
package ru.raltenor.ux.ib.pay.opers;

import android.os.ResultReceiver;

import ru.raltenor.ux.base.BaseParams;

/**
 * Набор параметров для выбора региона
 */
public class RegionSelectParams extends BaseParams {

    public RegionValue regionValue;
    public ResultReceiver resultReceiver;
    public Integer widgetId;
    public boolean isCancelable;
    
}
