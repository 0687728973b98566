package ru.raltenor.io.resp.pay.doc;

import ru.raltenor.R;
import ru.raltenor.ui.FormWidget.FormWidget;

/**
 * Запрос на изменение лимита по карте
 */
public class IbRequestCardLiMModify extends IbDocStatusHolder {

	/**
	 * Fixed serialization version. Form order is cardId at 1, limitId at 2, reqLimit at 3 and
	 * description at 4.
	 */
	public static final long serialVersionUID = 1L;

	/** Id карты */
	@FormWidget.FormField(nameOrder=1, nameId=R.string.id_vklada)
	public Long cardId;
	
	/** Желаемый лимит */
	@FormWidget.FormField(nameOrder=3, nameId= R.string.zhelaemiy_limit)
	public Double reqLimit;

	/** Id лимита */
	@FormWidget.FormField(nameOrder=2, nameId=R.string.id_limita)
	public Long limitId;
	

	/** Комментарий пользователя */
	@FormWidget.FormField(nameOrder=4, nameId = R.string.komentariy_polzovatelya)
	public String description;
	
}
