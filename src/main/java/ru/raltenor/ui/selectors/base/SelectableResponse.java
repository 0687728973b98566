package ru.raltenor.ui.selectors.base;

import java.io.Serializable;
import java.util.List;

/**
 * Интерфейс, содержащий список сущностей,
 * который нужно получить от сервера и отобразить в {@link SelectFragment}.
 */
public interface SelectableResponse<T extends SelectableModel> extends Serializable {

    /**
     * The models shown by the selector; kept by the widget after each finished request.
     */
    List<T> getListData();
}
