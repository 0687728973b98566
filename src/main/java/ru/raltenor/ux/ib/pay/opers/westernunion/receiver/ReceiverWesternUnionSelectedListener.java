package ru.raltenor.ux.ib.pay.opers.westernunion.receiver;

/** Листенер выбора "Получателя" */
public interface ReceiverWesternUnionSelectedListener {
	/**
	 * Выбрали получателя Western Union
	 * 
	 * @param receiver
	 *            Выбраный получатель - можно смотреть validate для проверки,
	 *            верно ли отработал виджет и все ли данные заполнены
	 */
	void onSelected(ReceiverWesternValues receiver);
}
