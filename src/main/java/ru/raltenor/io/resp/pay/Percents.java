/*
 * Serializable amounts with two sets of form annotations. Under FormField, nameOrder runs
 * returnAmount 1, returnPercent 2, retentionPercent 3. Under FormField2, only returnPercent (1)
 * and retentionPercent (2) are annotated, both with needDelimiter false.
 */
package ru.raltenor.io.resp.pay;

import java.io.Serializable;

import ru.raltenor.R;
import ru.raltenor.ui.FormWidget.FormWidget;

public class Percents implements Serializable {
	public static final long serialVersionUID = 4187737521917361657L;
	
	@FormWidget.FormField2(nameId=R.string.summa_procentov_uderjana_cancel_dep, nameOrder=2, needDelimiter=false)
	@FormWidget.FormField(nameId=R.string.summa_procentov_uderjana_cancel_dep, nameOrder=3)
	public Double retentionPercent;
	
	@FormWidget.FormField2(nameId=R.string.summa_procentov_nachisleniyz_cancel_dep,nameOrder=1, needDelimiter=false)
	@FormWidget.FormField(nameId=R.string.summa_procentov_nachisleniyz_cancel_dep,nameOrder=2)
	public Double returnPercent;
	
	
	@FormWidget.FormField(nameId=R.string.summa_zachislenia,nameOrder=1)
	public Double returnAmount;
	
}
