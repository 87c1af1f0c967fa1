package be.jalrato.daisyonlineandroid.app.core.controller.interfaces;

import com.telnetro.readingsystem.base.ReaderPublicationNavigationItem;

/**
 * Receives the Telnetro navigation item chosen as a page target.
 */
public interface ITelnetroPageController {
    void select(ReaderPublicationNavigationItem simpleItem);
}
