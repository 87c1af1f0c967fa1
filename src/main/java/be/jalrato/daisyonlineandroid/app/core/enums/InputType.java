/*
 * Two input kinds with no attached data: DEFAULT and NUMBER.
 */
package be.jalrato.daisyonlineandroid.app.core.enums;

public enum InputType {
    DEFAULT,
    NUMBER
}
