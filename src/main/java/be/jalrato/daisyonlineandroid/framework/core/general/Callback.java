/*
 * Receives a single value of type T and returns nothing.
 */
package be.jalrato.daisyonlineandroid.framework.core.general;

public interface Callback<T>
{
    void invoke(T param);
}
