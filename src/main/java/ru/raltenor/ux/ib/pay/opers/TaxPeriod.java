package ru.raltenor.ux.ib.pay.opers;

/**
 * Тип платежного периода
 */
public enum TaxPeriod {
    /**
     * Месяц
     */
    PERIOD_MC("МС"),
    /**
     * Квартал
     */
    PERIOD_KV("КВ"),
    /**
     * Полугодие
     */
    PERIOD_PL("ПЛ"),
    /**
     * Год
     */
    PERIOD_GD("ГД");
    
    /**
     * Значение периода
     */
    public String periodValue;

    private TaxPeriod(String periodValue) {
        // Stores the period code used for the value, for example "КВ" for a quarter.
        this.periodValue = periodValue;
    }
    
    /**
     * Получить значение 
     */
    public String getPeriodValue() {
        return periodValue;
    }
    
}
