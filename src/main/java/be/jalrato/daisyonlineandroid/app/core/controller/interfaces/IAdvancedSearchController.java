package be.jalrato.daisyonlineandroid.app.core.controller.interfaces;

/**
 * Actions of the advanced search dialog.
 */
public interface IAdvancedSearchController {
    void initialize();

    void done();

    void cancel();

    void reset();
}
