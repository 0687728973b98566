/*
 * Response carrying an array of PrivateNewsRow entries, declared in C-style array syntax.
 */
package ru.raltenor.io.resp;

public class PrivateNewsResponse extends ErrorCodeHolder {
    public static final long serialVersionUID = 1L;
    public PrivateNewsRow news[];
}
