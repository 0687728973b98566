/*
 * Lets a pager fragment store and report its page position.
 */
package ru.raltenor.base.adapter;

public interface FragmentPagerEntityInterface {
    int getPageNumber();

    void setPageNumber(int pageNumber);
}
