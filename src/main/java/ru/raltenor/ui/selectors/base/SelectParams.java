/*
 * Parameters for SelectFragment that can be carried in a Bundle. The model list and the
 * preselected model travel as JSON strings next to the model class name, and the getters decode
 * them with Gson into instances of that class. widgetId is the key the choice is stored under, and
 * resultReceiver gets the submit and dismiss codes.
 */
package ru.raltenor.ui.selectors.base;

import android.os.ResultReceiver;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import ru.raltenor.ux.base.BaseParams;

public class SelectParams<T extends SelectableModel> extends BaseParams {

    public String clazz;
    public String dataStr;

    public String selectedData;
    public String selectedText;
    public Integer widgetId;
    public ResultReceiver resultReceiver;

    public List<T> getData() {
        List<T> models = new ArrayList<>();
        Class claz;
        try {
            claz = Class.forName(clazz);
            // A parameterized ArrayList type makes Gson build instances of the named class; an
            // unknown class name is printed and an empty list returned.
            Type listType = TypeToken.getParameterized(ArrayList.class, claz).getType();
            Gson gson = new Gson();
            models.addAll((Collection<? extends T>) gson.fromJson(dataStr, listType));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        return models;
    }

    public T getSelectedData() {
        Class claz;
        Gson gson;
        T model = null;
        try {
            claz = Class.forName(clazz);
            Type listType = TypeToken.get(claz).getType();
            gson = new Gson();
            // When selectedData was never set, Gson returns null for the null string, so there is
            // no preselection.
            model = gson.fromJson(selectedData, listType);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        return model;
    }
}
