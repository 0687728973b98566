package ru.raltenor.io.resp;

/**
 * Unlike the holder above, responseCode here is an int.
 */
public class ScratchBlockResponse extends ErrorCodeHolder {

    public int responseCode;

    public int nextCode;

    public boolean activeCardChanged;

    /**
     * установлено ли у клиента ActiveCard в качестве текущей
     */
    public boolean hasActiveCard;

}
