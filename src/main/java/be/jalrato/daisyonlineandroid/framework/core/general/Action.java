/*
 * An operation with no argument and no result, run through perform.
 */
package be.jalrato.daisyonlineandroid.framework.core.general;

public interface Action
{
    void perform();
}
