/*
 * Adds a nullable template id to the Western Union document fields.
 */
package ru.raltenor.io.resp;

public class WesternUnionDocTemplate extends WesternUnionDoc{

    /** Id шаблона */
    public Long patternId;
}
