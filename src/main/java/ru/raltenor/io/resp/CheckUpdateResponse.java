/*
 * Result holding a nullable update size and a nullable Boolean check result.
 */
package ru.raltenor.io.resp;

public class CheckUpdateResponse extends ErrorCodeHolder {
    public Long updateSize;
    public Boolean checkResult;
}
