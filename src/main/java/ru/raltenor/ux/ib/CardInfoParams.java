/*
 * Card screen parameters passed through a Bundle between activities and fragments via BaseParams.
 */
package ru.raltenor.ux.ib;

import ru.raltenor.io.resp.AccsCardItem;
import ru.raltenor.ux.base.BaseParams;

public class CardInfoParams extends BaseParams {
    public int accountType;
    public boolean isAccAccountable;
    public int isAccCredit;
    public String curr;
    public boolean isFromSettings;
    public AccsCardItem accsCardItem;
}
