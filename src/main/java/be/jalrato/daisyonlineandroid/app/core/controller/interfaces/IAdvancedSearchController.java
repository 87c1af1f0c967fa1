package be.jalrato.daisyonlineandroid.app.core.controller.interfaces;

/**
 * Declares no methods yet; implementers gain nothing through it.
 */
public interface IAdvancedSearchController {
}
