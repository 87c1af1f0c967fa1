/*
 * Produces a value of type T on demand, with no arguments.
 */
package be.jalrato.daisyonlineandroid.framework.core.general;

public interface Callable<T>
{
    T call();
}
