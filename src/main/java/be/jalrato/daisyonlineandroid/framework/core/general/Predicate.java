/*
 * Tests one item of type T and reports whether it is accepted.
 */
package be.jalrato.daisyonlineandroid.framework.core.general;

public interface Predicate<T>
{
    boolean accept(T item);
}
