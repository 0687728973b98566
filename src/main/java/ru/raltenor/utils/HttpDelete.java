/*
 * Issues DELETE requests that can carry a body, reusing HttpPost's entity handling under another
 * method name.
 */
package ru.raltenor.utils;

import org.apache.http.client.methods.HttpPost;

public class HttpDelete extends HttpPost {

    public final static String METHOD_NAME = "DELETE";

    public HttpDelete(String url) {
        super(url);
    }

    @Override
    public String getMethod() {
        return METHOD_NAME;
    }

}
