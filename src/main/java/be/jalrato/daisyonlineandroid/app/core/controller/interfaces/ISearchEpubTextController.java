/*
 * Single callback taking a SearchResultItem from the telnetro reading system library.
 */
package be.jalrato.daisyonlineandroid.app.core.controller.interfaces;

import com.telnetro.readingsystem.base.SearchResultItem;

public interface ISearchEpubTextController {
    void selected(SearchResultItem data);
}
