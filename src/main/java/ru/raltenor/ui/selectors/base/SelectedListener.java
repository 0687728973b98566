package ru.raltenor.ui.selectors.base;

/**
 * Слушатеть выбора значения
 */
public interface SelectedListener {
    /**
     * Called once a value has been selected.
     */
    void onSelected();
}
