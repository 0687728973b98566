/*
 * Response carrying an array of PublicNewsRow entries, declared in C-style array syntax.
 */
package ru.raltenor.io.resp;

public class PublicNewsResponse extends ErrorCodeHolder {
    public static final long serialVersionUID = 1L;
    public PublicNewsRow news[];
}
