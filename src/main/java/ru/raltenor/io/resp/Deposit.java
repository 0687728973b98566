/*
 * Serializable deposit record whose fields also drive form display. Each annotated field declares,
 * for each form variant it appears in (FormField, FormField2, FormField3 or FormField4), a string
 * resource for its label and a position given by nameOrder. A field can appear in several variants
 * at different positions. Fields with no annotation, such as the RUR amounts, ids and most flags,
 * appear in none of these forms.
 */
package ru.raltenor.io.resp;

import java.io.Serializable;

import ru.raltenor.R;
import ru.raltenor.ui.FormWidget.FormWidget.FormField;
import ru.raltenor.ui.FormWidget.FormWidget.FormField2;
import ru.raltenor.ui.FormWidget.FormWidget.FormField3;
import ru.raltenor.ui.FormWidget.FormWidget.FormField4;

public class Deposit implements Serializable{


    public static final long serialVersionUID = 1L;

    public String accDep;
    /**
     * accPrc and accRest take the last two positions in FormField3 (6 and 7), FormField4 (13 and
     * 14) and FormField (14 and 15).
     */
    @FormField3(nameId = R.string.schet_zachisleniya_procentov, nameOrder = 6)
    @FormField4(nameId = R.string.schet_zachisleniya_procentov, nameOrder = 13, needDelimiter = false)
    @FormField(nameId = R.string.schet_zachisleniya_procentov, nameOrder = 14)
    public String accPrc;
    @FormField3(nameId = R.string.schet_dlia_vozvrata_summi_vklada, nameOrder = 7)
    @FormField4(nameId = R.string.schet_dlia_vozvrata_summi_vklada, nameOrder = 14, needDelimiter = false)
    @FormField(nameId = R.string.schet_dlia_vozvrata_summi_vklada, nameOrder = 15)
    public String accRest;
    /**
     * Within FormField3 the order runs initAmount 1, amount 2, rate 3, percentAmount 4 and
     * paidPercentAmount 5.
     */
    @FormField3(nameId = R.string.tekushiy_ostatok, nameOrder = 2)
    @FormField4(nameId = R.string.tekushiy_ostatok, nameOrder = 5, needDelimiter = false)
    @FormField(nameId = R.string.tekushiy_ostatok, nameOrder = 6)
    public Double amount;
    public Double amountInRUR;
    /**
     * nameOrder values are not contiguous. FormField starts at 2, and FormField4 skips 1, 3 and 9
     * through 12.
     */
    @FormField2(nameId = R.string.vid_nomer_vklada, nameOrder = 1)
    @FormField4(nameId = R.string.vid_nomer_vklada, nameOrder = 2, needDelimiter = false)
    @FormField(nameId = R.string.vid_nomer_vklada, nameOrder = 2)
    public String contractNumber;
    public Boolean credit;
    @FormField(nameId = R.string.valuta_vklada, nameOrder = 3)
    public String currency;
    public Boolean debit;
    @FormField2(nameId = R.string.data_okonchaniya, nameOrder = 4)
    @FormField4(nameId = R.string.data_okonchaniya, nameOrder = 8, needDelimiter = false)
    @FormField(nameId = R.string.data_okonchaniya, nameOrder = 9)
    public String dateClose;
    @FormField2(nameId = R.string.data_razmesheniya, nameOrder = 3)
    @FormField4(nameId = R.string.data_razmesheniya, nameOrder = 7, needDelimiter = false)
    @FormField(nameId = R.string.data_razmesheniya, nameOrder = 8)
    public String dateOpen;
    public String dateProlong;
    public Boolean fixed;
    public Long id;
    @FormField3(nameId = R.string.nachalnaya_summa, nameOrder = 1)
    @FormField4(nameId = R.string.nachalnaya_summa, nameOrder = 4, needDelimiter = false)
    @FormField(nameId = R.string.nachalnaya_summa, nameOrder = 4)
    public Double initAmount;
    public Double initAmountInRUR;
    public Boolean maybeRefuel;
    public String maybeRefuelTill;
    public Long multId;
    @FormField3(nameId = R.string.viplachennie_procenti, nameOrder = 5)
    @FormField(nameId = R.string.viplachennie_procenti, nameOrder = 12)
    public Double paidPercentAmount;
    public Double paidPercentAmountInRUR;
    @FormField3(nameId = R.string.nachislennie_procenti, nameOrder = 4)
    @FormField(nameId = R.string.nachislennie_procenti, nameOrder = 10)
    public Double percentAmount;
    public Double percentAmountInRUR;
    /**
     * In FormField2 this takes order 20, well past the other FormField2 positions 1 to 4.
     */
    @FormField2(nameId = R.string.viplata_procentov, nameOrder = 20)
    @FormField(nameId = R.string.viplata_procentov, nameOrder = 11)
    public Boolean percentAtTheEnd;
    public Integer period;
    @FormField(nameId = R.string.prolongatsiya, nameOrder = 13)
    public Boolean prolongational;
    /**
     * rate's FormField3 label uses stavka_percent, while its other two labels use
     * stavka_po_vkladu. Its FormField4 is the only FormField4 here that leaves needDelimiter at
     * its default.
     */
    @FormField3(nameId = R.string.stavka_percent, nameOrder = 3)
    @FormField4(nameId = R.string.stavka_po_vkladu, nameOrder = 6)
    @FormField(nameId = R.string.stavka_po_vkladu, nameOrder = 7)
    public Double rate;
    @FormField2(nameId = R.string.status, nameOrder = 2)
    @FormField(nameId = R.string.status, nameOrder = 5)
    public String status;
    public Integer typeId;
    
}
