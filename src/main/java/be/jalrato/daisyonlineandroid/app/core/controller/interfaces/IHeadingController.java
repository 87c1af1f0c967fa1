/*
 * Single action that selects a Heading from the toc model.
 */
package be.jalrato.daisyonlineandroid.app.core.controller.interfaces;

import be.jalrato.daisyonlineandroid.app.core.model.toc.Heading;

public interface IHeadingController {
    void select(Heading data);

}
