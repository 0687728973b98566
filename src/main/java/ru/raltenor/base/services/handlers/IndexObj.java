/*
 * Key for one recorded response: the rewritten base URL, its body parameters and the file holding
 * the response. Only these three fields are stored in the JSON index, and the replacement list and
 * URL tables are left out. Gson fills the fields directly, so setBaseUrl's rewrite applies only to
 * objects built in code.
 */
package ru.raltenor.base.services.handlers;

import android.util.Pair;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class IndexObj {

    public transient List<Pair<String, String>> replacements;
    /**
     * containException matches any of these as a substring of the full request URL.
     */
    public static transient String[] exceptionUrls = {
            "Auth/ticket"
    };
    /**
     * A base URL containing one of these makes haveParams false, so its params are ignored both in
     * equals and in the content file name.
     */
    public static transient String[] paramlessUrls = {
            "Acc/cons_statement_group"
    };
    // serialized names keep the format of existing index files
    @SerializedName("a")
    public String baseUrl;
    @SerializedName("b")
    public List<ParamObj> params;
    @SerializedName("c")
    public String contentFileName;

    public IndexObj() {
        replacements = new ArrayList<>();
        replacements.add(new Pair<String, String>("clbMobile/", "clbMobileTest/"));
    }

    public boolean containException(String fullUrl) {
        for (String exception : exceptionUrls) {
            if (fullUrl.contains(exception)) return true;
        }
        return false;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof IndexObj)) return false;
        IndexObj otherIndexObj = (IndexObj) obj;
        boolean paramsEquals = false;

        // Paramless URLs compare on the URL alone. Otherwise both lists must be the same size and
        // match pairwise in order through ParamObj.equals, so the same params in a different order
        // do not match.
        if (!haveParams()) return baseUrl.equals(otherIndexObj.getBaseUrl());

        if (params.size() == otherIndexObj.getParams().size()) paramsEquals = true;
        if (paramsEquals)
            for (int index = 0; index < params.size(); index++) {
                if (!params.get(index).equals(otherIndexObj.getParams().get(index))) {
                    paramsEquals = false;
                    break;
                }
            }
        return (baseUrl.equals(otherIndexObj.getBaseUrl()) && paramsEquals);
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getContentFileName() {
        return contentFileName;
    }

    public List<ParamObj> getParams() {
        return params;
    }

    public boolean haveParams() {
        boolean result = true;
        for (String paramless : paramlessUrls) {
            if (baseUrl.contains(paramless)) result = false;
        }
        return result;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;

        // Each pair's first string is replaced by its second through a regex replaceAll; for
        // example, the pair ("X/", "Y/") turns ".../X/a" into ".../Y/a".
        for (Pair<String, String> replacePair : replacements) {
            if (this.baseUrl.contains(replacePair.first))
                this.baseUrl = this.baseUrl.replaceAll(replacePair.first, replacePair.second);
        }
    }

    public void setContentFileName(String contentFileName) {
        this.contentFileName = contentFileName;
    }

    public void setParams(List<ParamObj> params) {
        this.params = params;
    }

}
