/*
 * How server selection is offered: not at all, as a toggle, or as a list.
 */
package be.jalrato.daisyonlineandroid.app.core.enums;

public enum ServerSelectMode {
    NONE, TOGGLE, LIST
}
