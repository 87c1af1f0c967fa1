/*
 * Single action that selects a NavigationPageElement from the daisyparser package.
 */
package be.jalrato.daisyonlineandroid.app.core.controller.interfaces;

import be.jalrato.daisyonlineandroid.daisyparser.NavigationPageElement;

public interface IPageController {
    void select(NavigationPageElement data);
}
