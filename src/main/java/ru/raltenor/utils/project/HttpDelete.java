package ru.raltenor.utils.project;

import org.apache.http.client.methods.HttpPost;

/**
 * {@code DELETE} request that can carry an entity.
 */
public class HttpDelete extends HttpPost
{
    /**
     * Reusing HttpPost gives this request an entity body while sending the DELETE method.
     */
    public static final String METHOD_NAME = "DELETE";

    public HttpDelete( String uri )
    {
        super( uri );
    }

    @Override
    public String getMethod()
    {
        return METHOD_NAME;
    }
}
