package ru.raltenor.utils.project

import android.view.View
import com.androidquery.AQuery
import ru.raltenor.ux.ib.pay.opers.GridImageElementWidget

object AQueryUtils {
    /**
     * Сокращенный вызов для получения GridImageElementWidget через метод getView().
     * При невозможности вернуть объект из-за исключения приложения
     * вернется null
     *
     * @param aq экземпляр объекта AQuery, из которого нужно получить объект виджета.
     * @return объект GridImageElementWidget или null
     */
    @JvmStatic
    fun getGridWidjet(aq: AQuery): GridImageElementWidget? {
        var widjet: GridImageElementWidget? = null
        try {
            // A view of another type throws ClassCastException, which is swallowed, so callers get
            // null.
            widjet = aq.getView() as GridImageElementWidget
        } catch (ignored: Exception) {
        }
        return widjet
    }

    /**
     * Сокращенный вызов для получения стандартного View через метод getView().
     * При невозможности вернуть объект из-за исключения приложения
     * вернется null
     *
     * @param aq экземпляр объекта AQuery, из которого нужно получить объект виджета.
     * @return объект View или null
     */
    @JvmStatic
    fun <T> getView(aq: AQuery): T? {
        // The cast to T is unchecked and is not verified here, so a wrong T fails later at the
        // caller's use site.
        var widjet: View? = null
        try {
            widjet = aq.getView()
        } catch (ignored: Exception) {
        }
        return widjet as T?
    }
}
