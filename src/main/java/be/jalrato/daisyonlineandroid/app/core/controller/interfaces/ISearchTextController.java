/*
 * Single callback taking the selected SearchText model object.
 */
package be.jalrato.daisyonlineandroid.app.core.controller.interfaces;

import be.jalrato.daisyonlineandroid.app.core.model.searchtext.SearchText;

public interface ISearchTextController {
    void selected(SearchText data);
}
