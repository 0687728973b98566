/*
 * One name/value pair from a request body, stored under single-letter names, with a rewrite
 * applied to the value in setParamValue.
 */
package ru.raltenor.base.services.handlers;

import android.util.Pair;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ParamObj {

    public transient List<Pair<String, String>> replacements;
    public static transient String[] ignoreParams = {
        "ticket", "uid", "login", "dateFrom", "dateTo", "password"
    };
    // serialized names keep the format of existing index files
    @SerializedName("a")
    public String name;
    @SerializedName("b")
    public String value;

    public ParamObj() {
        replacements = new ArrayList<>();
        replacements.add(new Pair<String, String>("40702810100000004619", "40702810800000001111"));
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ParamObj)) return false;
        ParamObj otherParamObj = (ParamObj) obj;
        // If this object's name is in ignoreParams, it equals any ParamObj. So ticket=A equals
        // x=1, yet x=1 does not equal ticket=A.
        return (Arrays.asList(ignoreParams).contains(name) || (name.equals(otherParamObj.getParamName()) && value.equals(otherParamObj.getParamValue())));
    }

    public String getParamName() { return name; }
    public String getParamValue() { return value; }

    public void setParamName(String paramName) {
        name = paramName;

    }

    /**
     * Each pair's first string in the value is replaced by its second; names are stored unchanged.
     */
    public void setParamValue(String paramValue) {
        this.value = paramValue;

        for (Pair<String, String> replacePair : replacements) {
            if (this.value.contains(replacePair.first))
                this.value = this.value.replaceAll(replacePair.first, replacePair.second);
        }
    }

}
