/*
 * Callback contract telling a controller when an item is shown or hidden.
 */
package be.jalrato.daisyonlineandroid.app.core.controller.interfaces.base;

public interface INotifyVisibleController<T> {

    void processVisible(T item);
    void processHidden(T item);
}
