/*
 * Deposit details for a form. Twelve fields carry FormField annotations, each pairing a string
 * resource label with a nameOrder. The last six fields have no annotation. Unlike most sibling
 * classes here, it does not implement Serializable.
 */
package ru.raltenor.io.resp;

import ru.raltenor.R;
import ru.raltenor.ui.FormWidget.FormWidget;

public class OfficeDeposit {

    /**
     * Declaration order differs from nameOrder. currentSum is declared first but carries 40, after
     * typeName 10, currency 15, accCode 20, percentAccCode 21 and period 25.
     */
    @FormWidget.FormField(nameId = R.string.terushaya_summa_vklada, nameOrder = 40)
    public Double currentSum;
    @FormWidget.FormField(nameId = R.string.vid_vklada, nameOrder = 10)
    public String typeName;
    @FormWidget.FormField(nameId = R.string.valuta_vklada, nameOrder = 15)
    public String currency;
    @FormWidget.FormField(nameId = R.string.schet, nameOrder = 20)
    public String accCode;
    @FormWidget.FormField(nameId = R.string.schet_zachisleniya_procentov, nameOrder = 21)
    public String percentAccCode;
    @FormWidget.FormField(nameId = R.string.period, nameOrder = 25)
    public Integer period;
    @FormWidget.FormField(nameId = R.string.data_razmesheniya, nameOrder = 50)
    public String dateStart;
    @FormWidget.FormField(nameId = R.string.data_okonchania, nameOrder = 60)
    public String dateEndNow;
    @FormWidget.FormField(nameId = R.string.stavka_po_vkladu, nameOrder = 70)
    public Double rate;
    @FormWidget.FormField(nameId = R.string.nachalnaya_summa, nameOrder = 80)
    public Double startSum;
    @FormWidget.FormField(nameId = R.string.viplata_procentov, nameOrder = 90)
    public Boolean percentAtTheEnd;
    /**
     * nameOrder 1000 is far above the others, whose highest value is 90.
     */
    @FormWidget.FormField(nameId = R.string.adres_ofisa, nameOrder = 1000)
    public String bankOfficeAddress;

    /**
     * None of these fields has a FormField annotation. dateEnd and dateStartNow stay unlabelled,
     * while dateEndNow and dateStart are labelled above.
     */
    public String typeId;
    public String chargedPercent;
    public String paidInMinSum;
    public String bankOfficeId;
    public String dateEnd;
    public String dateStartNow;

}
